/*
 * Fills one row per EntryBean with labelled item, warehouse, model, quantity, unit, type, result,
 * bill-number and note texts. Text fields pass through UIUtils.nullClear and quantities through
 * UIUtils.getNumBigDecimal before their labels are prefixed. The two flags kangBo and luBing are
 * read from UIUtils once, when the adapter is created. Together they decide, for every row,
 * whether the tax-inclusive price and amount lines appear.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.bean.GoodsWaitCheckListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsWaitCheckListDetailAdapter(
    layoutResId: Int, data: ArrayList<GoodsWaitCheckListDetailBean.ResultBean.EntryBean>
) : BaseQuickAdapter<GoodsWaitCheckListDetailBean.ResultBean.EntryBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {
    /**
     * Because these are captured at construction, a change in what isKangBo or isLuBing returns
     * only affects a newly built adapter.
     */
    private val kangBo = UIUtils.isKangBo()
    private val luBing = UIUtils.isLuBing()

    override fun convert(holder: BaseViewHolder, item: GoodsWaitCheckListDetailBean.ResultBean.EntryBean) {
        val name = "品名：" + UIUtils.nullClear(item.FItemIDName)
        val house = "仓库: " + UIUtils.nullClear(item.fdcstockidname)
        UIUtils.nullClear(item.fitemidhelpcode)
        val model = "物料型号: " + UIUtils.nullClear(item.FItemIDmodel)
        // FAuxQtyMust and FAuxQty use the same number formatter, so ordered and actual quantities
        // display alike.
        val fQtyMust = "订单数: " + UIUtils.getNumBigDecimal(item.FAuxQtyMust)
        val fQty = "数量: " + UIUtils.getNumBigDecimal(item.FAuxQty)
        val unit = "单位: " + UIUtils.nullClear(item.FUnitIDname)
        val entryType = "分录类型: " + UIUtils.nullClear(item.FEntryType)
        val result = "检验结果: " + UIUtils.nullClear(item.FResult)
        val orderBillNo = "订单单号: " + UIUtils.nullClear(item.FOrderBillNo)
        val fromOrderBillNo = "源单单号: " + UIUtils.nullClear(item.FSourceBillNo)
        val planOrderBillNo = "计划单号: " + UIUtils.nullClear(item.FMOBillNo)
        val gsOrderBillNo = "订单公司单号: " + UIUtils.nullClear(item.FOrderBillNoGS)
        val gsFromOrderBillNo = "源单公司单号: " + UIUtils.nullClear(item.FSourceBillNoGS)
        val note = "备注: " + UIUtils.nullClear(item.FNote)

        // All fourteen text views are rewritten on each bind, so recycled rows never keep an
        // earlier entry's values.
        holder.setText(R.id.tv_p295_model, model)
            .setText(R.id.tv_p295_good_name, name)
            .setText(R.id.tv_p295_house_name, house)
            .setText(R.id.tv_p295_unit, unit)
            .setText(R.id.tv_p295_order_fqty, fQtyMust)
            .setText(R.id.tv_p295_fqty, fQty)
            .setText(R.id.tv_p295_type, entryType)
            .setText(R.id.tv_p295_result, result)
            .setText(R.id.tv_p295_order, orderBillNo)
            .setText(R.id.tv_p295_order_from, fromOrderBillNo)
            .setText(R.id.tv_p295_order_plan, planOrderBillNo)
            .setText(R.id.tv_p295_order_gs, gsOrderBillNo)
            .setText(R.id.tv_p295_order_from_gs, gsFromOrderBillNo)
            .setText(R.id.tv_p295_other, note)
        //单价和金额
        val tv_taxPrice = holder.getView<TextView>(R.id.tv_p295_tax_price)
        val tv_taxTotal = holder.getView<TextView>(R.id.tv_p295_tax_total)
        // If either flag is set, both price views are hidden and their text is left as it was.
        // Otherwise both are shown and refilled, the unit price through getPriceBigDecimal and the
        // amount through getTotalBigDecimal. Visibility is set in both branches since a recycled
        // row may carry the other state.
        if (kangBo || luBing) {
            tv_taxPrice.visibility = View.GONE
            tv_taxTotal.visibility = View.GONE
        } else {
            tv_taxPrice.visibility = View.VISIBLE
            tv_taxTotal.visibility = View.VISIBLE
            val taxPrice = "含税单价: " + UIUtils.getPriceBigDecimal(item.FAuxTaxPrice)
            val taxTotal = "折后含税金额: " + UIUtils.getTotalBigDecimal(item.fconsignamount)
            tv_taxPrice.text = taxPrice
            tv_taxTotal.text = taxTotal
        }
    }
}
