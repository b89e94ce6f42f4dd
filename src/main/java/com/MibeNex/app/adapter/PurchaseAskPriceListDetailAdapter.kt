/*
 * Binds one price-inquiry detail line per recycled row, choosing some labels and hidden views from
 * two UIUtils flags. The flags are read once when the adapter is built, so every row bound by one
 * instance uses the same labels and visibility. With the ningXin flag set, the amount, warehouse
 * and purchase-cycle views are hidden although their text is still filled.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseAskPriceListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseAskPriceListDetailAdapter(layoutResId: Int, data: ArrayList<PurchaseAskPriceListDetailBean.ResultBean>) :
    BaseQuickAdapter<PurchaseAskPriceListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Read once per adapter instance, not on each bind, so a later change in UIUtils is not seen
     * by this adapter.
     */
    private val beiXiang = UIUtils.isBeiXiang()
    private val ningXin = UIUtils.isNingXinT()

    override fun convert(holder: BaseViewHolder, item: PurchaseAskPriceListDetailBean.ResultBean) {
        // With beiXiang set, the fmodel value is labelled as a storage location instead of a spec;
        // the value shown is the same either way.
        val s = if (beiXiang) {
            "库位："
        } else {
            "规格："
        }

        val noLabel = if (ningXin) {
            "原厂料号："
        } else {
            "物料代码："
        }

        holder.setText(R.id.tv_model_p317, "$s${UIUtils.nullClear(item.fmodel)}")
            .setText(R.id.tv_good_name_p317, "物料名称：${UIUtils.nullClear(item.fitemidname)}")
            .setText(R.id.tv_fhelpcode_p317, "品牌：${UIUtils.nullClear(item.fitemidhelpcode)}")
            .setText(
                R.id.tv_forderprice_p317, if (UIUtils.isNull(item.fOrderPrice)) {
                    ""
                } else {
                    "成本1：${UIUtils.getTotalBigDecimal(item.fOrderPrice, 6)}"
                }
            )
            .setText(R.id.tv_fplanprice_p317, "成本2：${UIUtils.getTotalBigDecimal(item.fplanprice, 6)}")
            .setText(R.id.tv_wuliao_no_p317, "$noLabel${UIUtils.nullClear(item.fitemidnumber)}")
            .setText(R.id.tv_order_num_p317, String.format("数量：%s", UIUtils.getNumBigDecimal(item.fAuxQty)))
            .setText(
                R.id.tv_fbegdate_p317, String.format(
                    "生效日期: %s", UIUtils.nullClear(item.fBegDate?.substring(0, 10))
                )
            )

            .setGone(R.id.tv_amount_p317, ningXin)
            .setText(R.id.tv_amount_p317, String.format("金额: %s", UIUtils.getTotalBigDecimal(item.fAllAmount, 5)))

            .setGone(R.id.tv_stock_p317, ningXin)
            .setText(R.id.tv_stock_p317, String.format("仓库: %s", UIUtils.nullClear(item.fdcstockidname)))

            .setGone(R.id.tv_purchase_cycle_p317, ningXin)
            .setText(R.id.tv_purchase_cycle_p317, String.format("采购周期: %s", UIUtils.nullClear(item.fFixLeadTime)))
    }
}
