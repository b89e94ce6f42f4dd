/*
 * Lists workers for selection, each row showing the worker's name and number under Chinese labels,
 * both passed through UIUtils.nullClear. convert runs for every bound row and reads only fName and
 * fNumber from the item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PrintWorkerSelectAdapter(layoutResId: Int, data: ArrayList<WorkerInfoBean.ResultBean>) :
    BaseQuickAdapter<WorkerInfoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WorkerInfoBean.ResultBean) {
        holder.setText(R.id.tv_name_p335, "姓名：${UIUtils.nullClear(item.fName)}")
            .setText(R.id.tv_fnumber_p335, "编号：${UIUtils.nullClear(item.fNumber)}")

    }
}
