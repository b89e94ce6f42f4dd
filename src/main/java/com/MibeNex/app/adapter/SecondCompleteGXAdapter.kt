/*
 * Shows each ProcessStartSecondEditBean as a completion record: good quantity, defect quantity,
 * employee, defect content, transfer document number and boat number, each under a Chinese label.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SecondCompleteGXAdapter(layoutResId: Int, data: ArrayList<ProcessStartSecondEditBean>) :
    BaseQuickAdapter<ProcessStartSecondEditBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ProcessStartSecondEditBean){
        // fQtyLP and fQtyBLP go through UIUtils.getNumBigDecimal, and the text fields go through
        // UIUtils.nullClear before their labels are added.
        holder
            .setText(R.id.tv_p363_numlp, "良品：${UIUtils.getNumBigDecimal(item.fQtyLP)}")
            .setText(R.id.tv_p363_numblp, "不良品：${UIUtils.getNumBigDecimal(item.fQtyBLP)}")
            .setText(R.id.tv_p363_name, "职员：${UIUtils.nullClear(item.fEmpName)}")
            .setText(R.id.tv_p363_errorname, "不良内容：${UIUtils.nullClear(item.fqtyblpnr)}")
            .setText(R.id.tv_zhuanyi_p363, "转移单号：${UIUtils.nullClear(item.fEntryText3)}")
            .setText(R.id.tv_zhouhao_p363, "舟号：${UIUtils.nullClear(item.fSubGroup)}")
    }

}
