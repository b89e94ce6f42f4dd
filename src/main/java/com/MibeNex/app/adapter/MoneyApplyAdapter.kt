/*
 * Shows each expense-application entry as one row of a load-more BaseQuickAdapter. Type, client,
 * department, person, supplier and remark pass through UIUtils.nullClear, while total, quantity
 * and unit price each use their own UIUtils BigDecimal formatter.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyApplyEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoneyApplyAdapter(layoutResId: Int, data: ArrayList<MoneyApplyEditBean>) :
    BaseQuickAdapter<MoneyApplyEditBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MoneyApplyEditBean) {
        // Total, quantity and unit price go through three different helpers (getTotalBigDecimal,
        // getNumBigDecimal and getPriceBigDecimal), so a change to how one kind of number is
        // displayed belongs in the matching helper.
        holder.setText(R.id.tv_p96_type, "费用类型：" + UIUtils.nullClear(item.type))
            .setText(R.id.tv_p96_total_price, "金额：" + UIUtils.getTotalBigDecimal(item.totalMoney))
            .setText(R.id.tv_p96_num, "数量：" + UIUtils.getNumBigDecimal(item.num))
            .setText(R.id.tv_p96_price, "单价：" + UIUtils.getPriceBigDecimal(item.money))
            .setText(R.id.tv_p96_client, "客户：" + UIUtils.nullClear(item.client))
            .setText(R.id.tv_p96_partment, "部门：" + UIUtils.nullClear(item.department))
            .setText(R.id.tv_p96_person, "职员：" + UIUtils.nullClear(item.person))
            .setText(R.id.tv_p96_supplier, "供应商：" + UIUtils.nullClear(item.supplier))
            .setText(R.id.tv_p96_other, "摘要：" + UIUtils.nullClear(item.other))
    }
}
