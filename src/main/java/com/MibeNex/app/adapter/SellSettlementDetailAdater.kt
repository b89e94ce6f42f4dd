/*
 * Binds sales settlement detail rows: convert writes seventeen labelled fields from one settlement
 * record into a recycled holder, passing text through UIUtils.nullClear, amounts through
 * getTotalBigDecimal and settlement days through getNumBigDecimal. No state is kept between calls,
 * so each row depends only on its own item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellSettlementDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellSettlementDetailAdater(layoutResId: Int, data: ArrayList<SellSettlementDetailBean.ResultBean>) :
    BaseQuickAdapter<SellSettlementDetailBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellSettlementDetailBean.ResultBean) {
        holder.setText(R.id.tv_fbillno_p619, "系统单号：${UIUtils.nullClear(item.fBillNo)}")
            .setText(R.id.tv_clientnumber_p619, "客户代码：${UIUtils.nullClear(item.fTranNumber)}")
            .setText(R.id.tv_clientname_p619, "客户名称：${UIUtils.nullClear(item.fTranName)}")
            .setText(R.id.tv_settlement_type_p619, "结算方式：${UIUtils.nullClear(item.fsettleidname)}")
            .setText(R.id.tv_settlement_tian_p619, "结算天数：${UIUtils.getNumBigDecimal(item.fJSTS)}")
            .setText(R.id.tv_fbillno_date_p619, "单据日期：${UIUtils.nullClear(item.fdate)}")
            .setText(R.id.tv_fbillnogs_p619, "公司单号：${UIUtils.nullClear(item.fbillnogs)}")
            .setText(R.id.tv_ping_p619, "凭证：${UIUtils.nullClear(item.fvoucheridnumber)}")
            .setText(R.id.tv_fempname_p619, "业务员：${UIUtils.nullClear(item.fempname)}")
            .setText(R.id.tv_should_date_p619, "应结日期：${UIUtils.nullClear(item.fdatejs)}")
            .setText(R.id.tv_shouled_date_p619, "已结日期：${UIUtils.nullClear(item.fJSRQ)}")
            .setText(R.id.tv_guo_tian_p619, "过期天数：${UIUtils.nullClear("${item.fgqdaycnt}")}")
            .setText(R.id.tv_fbillsumamount_p619, "单据金额：${UIUtils.getTotalBigDecimal(item.fbillsumamount)}")
            .setText(R.id.tv_fyjsamount_p619, "已结算：${UIUtils.getTotalBigDecimal(item.fyjsamount)}")
            .setText(R.id.tv_fwjsamount_p619, "未结算：${UIUtils.getTotalBigDecimal(item.fwjsamount)}")
            .setText(R.id.tv_fskph_p619, "发票：${UIUtils.nullClear(item.fskph)}")
            .setText(R.id.tv_forderbillno_p619, "订单号：${UIUtils.nullClear(item.fOrderBillNo)}")
    }
}
