/*
 * Binds one price-inquiry summary item per recycled row, filling the date, bill number, supplier,
 * purchase method, summary, part number, spec, effective date, cost and review state views with
 * labelled text. It also implements LoadMoreModule, so the base adapter can page in more rows.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseAskPriceListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseAskPriceListAdapter(layoutResId: Int, data: ArrayList<PurchaseAskPriceListBean.ResultBean>) :
    BaseQuickAdapter<PurchaseAskPriceListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseAskPriceListBean.ResultBean) {
        // Any status other than exactly 1, including null, keeps the unreviewed label; only 1
        // switches it to reviewed.
        var state = "未审"
        if (item.fStatus != null && item.fStatus == 1) {
            state = "审核"
        }
        // Only the first ten characters of the time are shown; a null time stays null through ?.
        // and is handed to nullClear.
        holder.setText(R.id.tv_time_p316, UIUtils.nullClear(item.fTime?.substring(0, 10)))
            .setText(R.id.tv_system_num_p316, "系统单号：" + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_supplier_name_p316, "供应商：" + UIUtils.nullClear(item.fsupplyidname))
            .setText(R.id.tv_purchase_style_p316, "采购方式：" + UIUtils.nullClear(item.fPOStylename))
            .setText(R.id.tv_explanation_p316, "摘要：" + UIUtils.nullClear(item.fExplanation))
            .setText(R.id.tv_fitemidnumber_p316, "原厂料号：" + UIUtils.nullClear(item.fItemIDNumber))
            .setText(R.id.tv_fmodel_p316, "规格：" + UIUtils.nullClear(item.fItemIDmodel))
            .setText(R.id.tv_fbegdate_p316, String.format("生效日期: %s", UIUtils.nullClear(item.fBegDate?.substring(0, 10))))
            .setText(R.id.tv_fplanprice_p316, "成本2：" + UIUtils.getTotalBigDecimal(item.fplanprice, 6))
            .setText(R.id.tv_state_p316, state)
    }
}
