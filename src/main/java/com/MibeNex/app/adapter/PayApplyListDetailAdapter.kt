/*
 * Fills one row per detail line of a payment application, each a material entry with quantity,
 * amounts, rates and source and order bill numbers. convert writes fifteen labelled text views in
 * a single chain of setText calls on the holder. Text fields go through UIUtils.nullClear, the
 * quantity through getNumBigDecimal, the three money amounts through getTotalBigDecimal, and unit
 * price, exchange rate and tax rate through getPriceBigDecimal.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PayApplyListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The data list may be null; it is handed straight to BaseQuickAdapter.
 */
class PayApplyListDetailAdapter(layoutResId: Int, data: MutableList<PayApplyListDetailBean.ResultBean>?) :
    BaseQuickAdapter<PayApplyListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PayApplyListDetailBean.ResultBean) {
        // The quantity view joins the formatted fqty and the unit name with a single space, so
        // both share one text view. The bill date keeps only the first ten characters of
        // fBillDate.date, which must then be at least ten long or substring throws; a null
        // fBillDate or date reaches nullClear as null.
        holder
            .setText(
                R.id.tv_wuliao_name_p387,
                "物料名称：${UIUtils.nullClear(item.fitemidname)}"
            )
            .setText(
                R.id.tv_wuliao_no_p387,
                "物料代码：${UIUtils.nullClear(item.fitemidnumber)}"
            )
            .setText(
                R.id.tv_fmodel_p387,
                "物料型号：${UIUtils.nullClear(item.fmodel)}"
            )
            .setText(
                R.id.tv_fauxqty_p387,
                "数量：${UIUtils.getNumBigDecimal(item.fqty)} ${UIUtils.nullClear(item.funitidname)}"
            )
            .setText(
                R.id.tv_fnote_p387,
                "备注：${UIUtils.nullClear(item.fBillNote)}"
            )
            .setText(
                R.id.tv_fdatedh_p387,
                "单据日期：${UIUtils.nullClear(if (item.fBillDate?.date != null) item.fBillDate?.date?.substring(0, 10) else null)}"
            )
            .setText(
                R.id.tv_notax_p387,
                "不含税金额：${UIUtils.getTotalBigDecimal(item.fAmountNoTax)}"
            )
            .setText(
                R.id.tv_ydfbillno_p387,
                "源单单号：${UIUtils.nullClear(item.FBillNoGS)}"
            )
            .setText(
                R.id.tv_ddfbillno_p387,
                "订单编号：${UIUtils.nullClear(item.fBillNodd)}"
            )
            .setText(
                R.id.tv_bibie_p387,
                "币别：${UIUtils.nullClear(item.fbillcurrencyidname)}"
            )
            .setText(
                R.id.tv_ybfamount_p387,
                "原币单据金额：${UIUtils.getTotalBigDecimal(item.FBillAmountFor)}"
            )
            .setText(
                R.id.tv_bbfamount_p387,
                "本币核销金额：${UIUtils.getTotalBigDecimal(item.fBillSettleAmount)}"
            )
            .setText(
                R.id.tv_fprice_p387,
                "单价：${UIUtils.getPriceBigDecimal(item.fprice)}"
            )
            .setText(
                R.id.tv_rate_p387,
                "汇率：${UIUtils.getPriceBigDecimal(item.fEntryExchangeRate)}"
            )
            .setText(
                R.id.tv_ftaxrate_p387,
                "税率：${UIUtils.getPriceBigDecimal(item.ftaxrate)}"
            )
    }


}
