/*
 * Binds one detail line of a sell-out bill. Two flags, read from UIUtils when the adapter is
 * built, choose the wording. ningXin switches six labels, shows the profit lines and hides the
 * tax-inclusive amount. xinYongLi only changes the note label. Finally, the ordered and actual
 * quantities are compared, and both quantity lines turn red when more was shipped than ordered.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class SellOutListDetailAdapter(layoutResId: Int, data: ArrayList<SellOutListDetailBean.ResultBean.EntryBean>) : BaseQuickAdapter<SellOutListDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Both flags are read once per adapter instance. A change in the underlying condition only
     * takes effect in a new adapter.
     */
    private var ningXin = UIUtils.isNingXinT()
    private var xinYongLi = UIUtils.isXinYongLi()

    override fun convert(holder: BaseViewHolder, item: SellOutListDetailBean.ResultBean.EntryBean) {
        val fAuxTaxPrice1: String
        val fAuxPrice: String
        val helpCodeTitle: String
        val fentryNum4: String
        val wlkh: String
        val wlmc: String
        // All six label strings are vals assigned in both branches, so each is set exactly once
        // before the chained setText calls use it.
        if (ningXin) {
            fentryNum4 = "利润率：${UIUtils.getNumBigDecimal(item.fEntryNum4)}%"
            helpCodeTitle = "品牌"
            fAuxTaxPrice1 = String.format("客户价：%s", UIUtils.getTotalBigDecimal(item.fAuxTaxPrice, 4))
            fAuxPrice = String.format("成本单价：%s", UIUtils.getTotalBigDecimal(item.fAuxPrice, 4))
            wlkh = "原厂料号"
            wlmc = "客户料号"
        } else {
            fentryNum4 = "交货: ${UIUtils.nullClear(item.ffetchdate)}"
            helpCodeTitle = "客户料号"
            fAuxTaxPrice1 = String.format("含税单价：%s", UIUtils.getTotalBigDecimal(item.fAuxTaxPrice, 4))
            // Outside the ningXin case, the tv_p171_fauxprice view shows the package count
            // fBOSQty2 rather than a price.
            fAuxPrice = String.format("包数：%s", UIUtils.getNumBigDecimal(item.fBOSQty2))
            wlkh = "物料代码"
            wlmc = "客户物料代码"
        }
        holder.setText(R.id.tv_p171_model, "规格: ${UIUtils.nullClear(item.fmodel)}")
                .setText(R.id.tv_p171_good_name, "物料名称：${UIUtils.nullClear(item.fitemidname)}")
                .setText(R.id.tv_p171_itemfhelpcode, "${helpCodeTitle}: ${UIUtils.nullClear(item.fitemidhelpcode)}")
                .setText(R.id.tv_p171_itemfnumber, "${wlkh}: ${UIUtils.nullClear(item.fitemidnumber)}")
                .setText(R.id.tv_p171_note, "${if (!xinYongLi) "助记码" else "品牌"}: ${UIUtils.nullClear(item.fitemidnote)}")
                .setText(R.id.tv_p171_warehouse, "仓库: ${UIUtils.nullClear(item.fdcstockidname)}")
                .setText(R.id.tv_p171_custwl, "${wlmc}: ${UIUtils.nullClear(item.fCustItemNumber)}")
                .setText(R.id.tv_p171_price, "${fAuxTaxPrice1}")
                .setText(R.id.tv_p171_fconsignamount, "含税金额：${UIUtils.getTotalBigDecimal(item.fConsignAmount)}")
                .setText(R.id.tv_p171_fauxprice, "${fAuxPrice}")
                .setText(R.id.tv_p171_forderbillno, "订单: ${UIUtils.nullClear(item.fOrderBillNo)}")
                .setText(R.id.tv_p171_num4, "${fentryNum4}")
        //仅特定客户显示利润字段
        if (ningXin) {
            // The line labelled as profit is filled from fEntryNum2, not fEntryNum5. In this
            // branch the tax-inclusive amount set above is hidden.
            holder.setText(R.id.tv_p171_num6, "利润单价：${UIUtils.getTotalBigDecimal(item.fEntryNum6, 4)}")
                    .setText(R.id.tv_p171_num5, "利润：${UIUtils.getTotalBigDecimal(item.fEntryNum2, 4)}")
                    .setGone(R.id.tv_p171_fconsignamount, true)
        } else {
            // Without the profit fields, the two profit views are hidden. The tax-inclusive amount
            // keeps the text set in the chain above.
            holder.setGone(R.id.tv_p171_num6, true)
                    .setGone(R.id.tv_p171_num5, true)
        }
        val orderNum = UIUtils.getNumBigDecimal(item.fAuxQtyMust)
        val actualNum = UIUtils.getNumBigDecimal(item.fAuxQty)
        // BigDecimal.compareTo ignores scale, so "10" and "10.00" count as equal. Ordered 10 with
        // actual 8 or 10 gives grey text; ordered 10 with actual 12 gives red.
        if (BigDecimal(orderNum).compareTo(BigDecimal(actualNum)) >= 0) {
            // Both branches set the same texts and differ only in colour. The colour is always
            // set, so a recycled view never keeps the previous row's red.
            holder.setText(R.id.tv_p171_order_num, String.format("订单数：%s", orderNum))
            holder.setTextColor(R.id.tv_p171_order_num, UIUtils.getColor(R.color.color_666666))
            holder.setText(R.id.tv_p171_actual_num, String.format("实发数: %s", actualNum))
            holder.setTextColor(R.id.tv_p171_actual_num, UIUtils.getColor(R.color.color_666666))
        } else {
            holder.setText(R.id.tv_p171_order_num, String.format("订单数：%s", orderNum))
            holder.setTextColor(R.id.tv_p171_order_num, UIUtils.getColor(R.color.red))
            holder.setText(R.id.tv_p171_actual_num, String.format("实发数: %s", actualNum))
            holder.setTextColor(R.id.tv_p171_actual_num, UIUtils.getColor(R.color.red))
        }
    }
}
