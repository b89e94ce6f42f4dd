/*
 * Shows each ProcessStartSecondEditBean as a start record: started quantity, employee, transfer
 * document number and boat number.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SecondGXAdapter(layoutResId: Int, data: ArrayList<ProcessStartSecondEditBean>) :
    BaseQuickAdapter<ProcessStartSecondEditBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ProcessStartSecondEditBean){
        // The bean is the same one the completion list uses, but fQtyLP is labelled 启动数量 here and
        // no defect fields are shown.
        holder
            .setText(R.id.tv_p362_num, "启动数量：${UIUtils.getNumBigDecimal(item.fQtyLP)}")
            .setText(R.id.tv_p362_name, "职员：${UIUtils.nullClear(item.fEmpName)}")
            .setText(R.id.tv_zhuanyi_p362, "转移单号：${UIUtils.nullClear(item.fEntryText3)}")
            .setText(R.id.tv_zhouhao_p362, "舟号：${UIUtils.nullClear(item.fSubGroup)}")
    }

}
