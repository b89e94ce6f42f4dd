/*
 * Fills each list row with a worker's fNumber and fName through the tv_p36 views; unlike the other
 * worker adapters it always uses fNumber for the code and keeps no state.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Worker02SelectAdapter(layoutResId: Int, data: MutableList<WorkerInfoBean.ResultBean>) :
    BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(R.id.tv_p36_num, item.fNumber)
            .setText(R.id.tv_p36_name, item.fName)

    }
}
