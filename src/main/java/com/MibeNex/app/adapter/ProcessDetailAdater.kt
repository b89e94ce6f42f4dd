/*
 * Binds each process-detail record to a row. Ten labelled strings are built from the record:
 * process name and code, staff name and ID, machine number, received, good and defective
 * quantities, defect reason and remark. They are then written into the row's text views in one
 * chain. Quantities go through UIUtils.getNumBigDecimal and text fields go through
 * UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProcessDetailAdater(layoutResId: Int, data: ArrayList<ProcessDetailBean.ResultBean>) :
    BaseQuickAdapter<ProcessDetailBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ProcessDetailBean.ResultBean) {
        val strGXName: String = "工序名称：${UIUtils.nullClear(item.fitemidname)}"
        val strGXCode: String = "工序代码：${UIUtils.nullClear(item.fitemidnumber)}"
        // The staff name comes from fEntryText2, while the staff ID comes from a separate field,
        // fEmpID.
        val strStaffName: String = "职员：${UIUtils.nullClear(item.fEntryText2)}"
        val strStaffID: String = "职员ID：${UIUtils.nullClear(item.fEmpID)}"
        val strMachineNum: String = "机台号：${UIUtils.nullClear(item.fEntryText1)}"
        // Labelled as the received quantity, but the value is read from fQtyJH.
        val strOrderNum: String = "接收数量：${UIUtils.getNumBigDecimal(item.fQtyJH)}"
        val strGoodNum: String = "良品数量：${UIUtils.getNumBigDecimal(item.fQtyLP)}"
        val strBadNum: String = "不良品：${UIUtils.getNumBigDecimal(item.fQtyBLP)}"
        val strBadContent: String = "不良原因：${UIUtils.nullClear(item.fBLYY)}"
        val strRemark: String = "备注：${UIUtils.nullClear(item.fnote)}"

        // All strings are built before any view is touched, so the binding order here does not
        // matter.
        holder.setText(R.id.tv_gx_name_p305, strGXName)
            .setText(R.id.tv_gx_number_p305, strGXCode)
            .setText(R.id.tv_worker_name_p305, strStaffName)
            .setText(R.id.tv_worker_id_p305, strStaffID)
            .setText(R.id.tv_machine_num_p305, strMachineNum)
            .setText(R.id.tv_receiver_num_p305, strOrderNum)
            .setText(R.id.tv_succ_num_p305, strGoodNum)
            .setText(R.id.tv_error_num_p305, strBadNum)
            .setText(R.id.tv_error_name_p305, strBadContent)
            .setText(R.id.tv_other_p305, strRemark)

    }
}
