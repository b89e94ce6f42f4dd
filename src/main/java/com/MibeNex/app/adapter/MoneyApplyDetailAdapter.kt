/*
 * Renders the entry lines of an expense application's detail view, one row per result item. The
 * constructor accepts a null list and hands it straight to BaseQuickAdapter.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyApplyListDetailBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 费用申请单、列表，详情
 */
class MoneyApplyDetailAdapter(layoutResId: Int, data: ArrayList<ResultBean>?) : BaseQuickAdapter<ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultBean) {
        // Amount, exchange rate, quantity and unit price each use the UIUtils formatter for their
        // kind of number, while currency name and remark only pass nullClear before getting their
        // label.
        holder.setText(R.id.tv_famount_p386, "金额：" + UIUtils.getTotalBigDecimal(item.fBillAmountFor))
        holder.setText(R.id.tv_bibie_p386, "币别：" + UIUtils.nullClear(item.fCurrencyIDName))
        holder.setText(R.id.tv_other_p386, "摘要：" + UIUtils.nullClear(item.fBillNote))
        holder.setText(R.id.tv_rate_p386, "汇率：" + UIUtils.getPriceBigDecimal(item.fEntryExchangeRate))
        holder.setText(R.id.tv_fqty_p386, "数量：" + UIUtils.getNumBigDecimal(item.fQty))
        holder.setText(R.id.tv_fprice_p386, "单价：" + UIUtils.getPriceBigDecimal(item.fPrice))
    }
}
