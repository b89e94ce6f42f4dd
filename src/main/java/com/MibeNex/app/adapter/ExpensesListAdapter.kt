/*
 * Shows one expense bill per row with its number, date, account, department, creator, employee,
 * paid amount, linked source ID and an audit status line.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ExpensesListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 费用单列表
 */
class ExpensesListAdapter(layoutResId: Int, data: MutableList<ExpensesListBean.ResultBean>) : BaseQuickAdapter<ExpensesListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ExpensesListBean.ResultBean) {
        // The date keeps the first ten characters of FDate.date; the status reads 审核 only when
        // FStatus is exactly 1, and 未审 when it is null or any other value.
        holder.setText(R.id.tv_fbillno_p325, "系统单号: ${UIUtils.nullClear(item.FBillNo)}")
                .setText(R.id.tv_time_p325, "时间: ${UIUtils.nullClear(item.FDate?.date?.substring(0, 10))}")
                .setText(R.id.tv_client_p325, "科目: ${UIUtils.nullClear(item.facctidname)}")
                .setText(R.id.tv_department_p325, "部门: ${UIUtils.nullClear(item.fdepartmentidname)}")
                .setText(R.id.tv_billername_p325, "制单人: ${UIUtils.nullClear(item.fbilleridname)}")
                .setText(R.id.tv_fauxqty_p325, "付款金额: ${UIUtils.getTotalBigDecimal(item.FAmountFor)}")
                .setText(R.id.tv_fempidname_p325, "职员: ${UIUtils.nullClear(item.femployeeidname)}")
                .setText(R.id.tv_fbillnogl_p325, "关联: ${UIUtils.nullClear("" + item.FSourceInterID)}")
                .setText(R.id.tv_state_p325, if (null != item.FStatus && item.FStatus == 1) "审核" else "未审")
    }

}
