/*
 * Binds sales price-list detail lines, one material per row, writing labelled fields into the
 * holder on each convert call. A flag read from UIUtils.isNingXinT switches the material-number
 * label and hides the amount line, so every row's labels and visible fields follow that flag for
 * the adapter's lifetime.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellReportPriceListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellReportPriceListDetailAdapter(
    layoutResId: Int,
    data: ArrayList<SellReportPriceListDetailBean.ResultBean>
) : BaseQuickAdapter<SellReportPriceListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Captured once when the adapter is built and not reassigned here, so rows keep this value
     * even if the setting behind it changes later.
     */
    private var ningXin = UIUtils.isNingXinT()

    override fun convert(holder: BaseViewHolder, item: SellReportPriceListDetailBean.ResultBean) {
        val noLabel: String = if (ningXin) "原厂料号：" else "物料代码："
        holder.setText(R.id.tv_model_p376, "规格: ${UIUtils.nullClear(item.fmodel)}")
            .setText(R.id.tv_good_name_p376, "物料名称：${UIUtils.nullClear(item.fitemidname)}")
            .setText(R.id.tv_wuliao_no_p376, "$noLabel${UIUtils.nullClear(item.fitemidnumber)}")
            .setText(R.id.tv_unit_p376, "单位: %s".format(UIUtils.nullClear(item.fUnitIDname)))
            .setText(
                R.id.tv_price_p376,
                "单价: %s".format(UIUtils.getPriceBigDecimal(item.fAuxTaxPrice, 10))
            )
            .setText(R.id.tv_order_num_p376, "数量：%s".format(UIUtils.getNumBigDecimal(item.fauxqty)))
            .setText(R.id.tv_fnote_p376, "备注: %s".format(UIUtils.nullClear(item.fNote)))
            .setText(R.id.tv_fhelpcode_p376, "品牌：${UIUtils.nullClear(item.fitemidhelpcode)}")
            .setText(R.id.tv_fitemidnote_p376, "助记码：${UIUtils.nullClear(item.fitemidnote)}")
            .setText(
                R.id.tv_forderprice_p376,
                "含税单价：${UIUtils.getPriceBigDecimal(item.fAuxTaxPrice, 6)}"
            )
            .setText(
                R.id.tv_fplanprice_p376,
                "成本2：${UIUtils.getPriceBigDecimal(item.fplanprice, 6)}"
            )
            .setText(R.id.tv_fchartnumber_p376, "封装: %s".format(UIUtils.nullClear(item.fChartNumber)))
            .setGone(R.id.tv_amount_p376, ningXin)
            .setText(
                R.id.tv_amount_p376,
                "金额: %s".format(UIUtils.getTotalBigDecimal(item.fAllAmount, 5))
            )

    }

}
