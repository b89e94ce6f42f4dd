/*
 * Shows each worker's code and name with a checkbox icon chosen from the item's isSelect value.
 * The code comes from fSCEmpcode when UIUtils.isYiXinYing() held at construction, otherwise from
 * fNumber.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorkerAdapter(  layoutResId: Int,  data: MutableList<WorkerInfoBean.ResultBean>) :
    BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Captured once per adapter instance rather than on every bind.
     */
    private val yiXinYing = UIUtils.isYiXinYing()

    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(
            R.id.tv_p35_num,
            if (yiXinYing) UIUtils.nullClear(item.fSCEmpcode) else UIUtils.nullClear(item.fNumber)
        )
            .setText(R.id.tv_p35_name, item.fName)

        val imageView = holder.getView<ImageView>(R.id.iv_p35_select)
        // 1 shows the unchecked icon and 2 the checked one; any other value leaves the image
        // untouched, so a reused row keeps the icon of the item it last showed.
        when (item.isSelect) {
            1 -> {
                imageView.setImageResource(R.mipmap.blue_checkbox_normal)
            }
            2 -> {
                imageView.setImageResource(R.mipmap.blue_checkbox_press)
            }
            else -> {
                // Nothing
            }
        }
    }

}
