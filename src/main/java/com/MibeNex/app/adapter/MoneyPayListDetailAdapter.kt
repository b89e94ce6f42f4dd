/*
 * Binds one settlement row of a payment detail list by writing each field of a
 * MoneyPayListDetailBean.ResultBean into its own TextView after a fixed Chinese label. Bill
 * numbers, the note, the currency name and the two dates pass through UIUtils.nullClear. Amounts,
 * the exchange rate and the tax rate pass through UIUtils.getTotalBigDecimal.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyPayListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Keeps its rows in the list given to the constructor. It implements LoadMoreModule, which lets
 * the BaseQuickAdapter library attach its load-more footer when the list is paged.
 */
class MoneyPayListDetailAdapter(
    layoutResId: Int,
    data: ArrayList<MoneyPayListDetailBean.ResultBean>
) : BaseQuickAdapter<MoneyPayListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    /**
     * BaseQuickAdapter calls this each time a row is bound or rebound, so all twelve TextViews it
     * touches are set again and no text from a recycled row remains.
     */
    override fun convert(holder: BaseViewHolder, item: MoneyPayListDetailBean.ResultBean) {
        // The setText calls can be chained because each one returns the holder. Both dates keep
        // only the first 10 characters of their date string, so a non-null string must have at
        // least 10 characters. A null bean or date string gives null, which is handed to
        // nullClear.
        holder
            .setText(
                R.id.tv_fbillno_p382,
                "源单单号: ${UIUtils.nullClear(item.fBillNo)}"
            )
            .setText(
                R.id.tv_fnote_p382,
                "备注：${UIUtils.nullClear(item.fBillNote)}"
            )
            .setText(
                R.id.tv_order_p382,
                "订单单号: ${UIUtils.nullClear(item.fBillNoDD)}"
            )
            .setText(
                R.id.tv_rmb_p382,
                "币别：${UIUtils.nullClear(item.fBillCurrencyIDName)}"
            )
            .setText(
                R.id.tv_date_dj_p382,
                "单据日期: ${UIUtils.nullClear(item.fBillDate?.date?.substring(0, 10))}"
            )
            .setText(
                R.id.tv_date_yj_p382,
                "应结日期: ${UIUtils.nullClear(item.fbilldatejs?.date?.substring(0, 10))}"
            )
            .setText(
                R.id.tv_yb_amount_p382,
                "原币单据金额: ${UIUtils.getTotalBigDecimal(item.fBillAmountFor)}"
            )
            .setText(
                R.id.tv_ybhx_amount_p382,
                "原币核销金额: ${UIUtils.getTotalBigDecimal(item.fBillSettleAmountFor)}"
            )
            .setText(
                R.id.tv_bbhx_amount_p382,
                "本币核销金额: ${UIUtils.getTotalBigDecimal(item.fBillSettleAmount)}"
            )
            .setText(
                R.id.tv_hl_p382,
                "汇率: ${UIUtils.getTotalBigDecimal(item.fEntryExchangeRate)}"
            )
            .setText(
                R.id.tv_ybwj_amount_p382,
                "原币未结金额: ${UIUtils.getTotalBigDecimal(item.fBillAmountForUn)}"
            )
            .setText(
                R.id.tv_sl_p382,
                "税率: ${UIUtils.getTotalBigDecimal(item.ftaxrate)}"
            )


    }

}
