/*
 * Binds a worker's code and name into a row with no selection icon; the code comes from fSCEmpcode
 * when UIUtils.isYiXinYing() held at construction, otherwise from fNumber.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorkerAddCompleteAdapter(  layoutResId: Int,  data: MutableList<WorkerInfoBean.ResultBean>) :
BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Evaluated once per adapter instance, not per row, so switching the flag later does not
     * affect this adapter.
     */
    private val yiXinYing = UIUtils.isYiXinYing()

    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(
            R.id.tv_p35_num,
            if (yiXinYing) UIUtils.nullClear(item.fSCEmpcode) else UIUtils.nullClear(item.fNumber)
        )
            .setText(R.id.tv_p35_name, item.fName)

    }

}
