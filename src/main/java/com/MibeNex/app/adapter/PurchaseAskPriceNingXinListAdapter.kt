/*
 * Binds price-inquiry summary rows for the NingXin layout, using the same bean as
 * PurchaseAskPriceListAdapter but filling fewer views: no bill number, supplier or purchase
 * method. Cost 1 here comes from fAuxTaxPrice instead of an order price.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseAskPriceListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseAskPriceNingXinListAdapter(layoutResId: Int, data: ArrayList<PurchaseAskPriceListBean.ResultBean>) :
    BaseQuickAdapter<PurchaseAskPriceListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseAskPriceListBean.ResultBean) {

        // Null or any status other than 1 leaves the unreviewed label.
        var state = "未审"
        if (item.fStatus != null && item.fStatus == 1) {
            state = "审核"
        }
        // Only the first ten characters of the time are shown; a null time passes to nullClear as
        // null.
        holder.setText(R.id.tv_time_p596, UIUtils.nullClear(item.fTime?.substring(0, 10)))
            .setText(R.id.tv_explanation_p596, "摘要：" + UIUtils.nullClear(item.fExplanation))
            .setText(R.id.tv_fitemidnumber_p596, "原厂料号：" + UIUtils.nullClear(item.fItemIDNumber))
            .setText(R.id.tv_fmodel_p596, "规格：" + UIUtils.nullClear(item.fItemIDmodel))
            .setText(R.id.tv_fbegdate_p596, String.format("生效日期: %s", UIUtils.nullClear(item.fBegDate?.substring(0, 10))))
            .setText(R.id.tv_fplanprice_p596, "成本2：" + UIUtils.getTotalBigDecimal(item.fplanprice, 6))
            .setText(R.id.tv_state_p596, state)
            .setText(
                R.id.tv_forderprice_p596, if (UIUtils.isNull(item.fAuxTaxPrice)) {
                    ""
                } else {
                    "成本1：${UIUtils.getNumBigDecimal(item.fAuxTaxPrice, 6)}"
                }
            )
    }
}
