/*
 * Shows each worker as a row with a prefixed number, the name and a checkbox. The checkbox's
 * visibility follows an adapter-wide select mode, and its icon follows the item's isSelect.
 * Callers switch the mode with setSelectModel.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorkerListAdapter(layoutResId: Int, data: ArrayList<WorkerInfoBean.ResultBean>) :
    BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    private var isSelectModel = false
    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(R.id.tv_p85_item_num, "编号: " + item.fNumber)
            .setText(R.id.tv_p85_item_name, item.fName)
        val imageView = holder.getView<ImageView>(R.id.iv_select_p85)
        if (isSelectModel) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }
        // 1 is unchecked and 2 is checked; other values keep the previous image on a reused row.
        when (item.isSelect) {
            1 -> {
                imageView.setImageResource(R.mipmap.blue_checkbox_normal)
            }
            2 -> {
                imageView.setImageResource(R.mipmap.blue_checkbox_press)
            }
            else -> {
                //nothing
            }
        }
    }

    /**
     * Only stores the flag. Rows already on screen change once convert runs for them again, for
     * example after the caller notifies the adapter.
     */
    fun setSelectModel(selectModel: Boolean) {
        isSelectModel = selectModel
    }
}
