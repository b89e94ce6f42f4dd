/*
 * Binds a worker's code and name into the tv_p36 views, taking the code from fSCEmpcode when
 * UIUtils.isYiXinYing() held at construction and from fNumber otherwise.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorkerSelectAdapter(layoutResId: Int, data: MutableList<WorkerInfoBean.ResultBean>) :
    BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Read once here, so every row bound by this adapter uses the same code field.
     */
    private val yiXinYing = UIUtils.isYiXinYing()

    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(
            R.id.tv_p36_num,
            if (yiXinYing) UIUtils.nullClear(item.fSCEmpcode) else UIUtils.nullClear(item.fNumber)
        )
            .setText(R.id.tv_p36_name, item.fName)
    }

}
