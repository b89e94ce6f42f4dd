/*
 * Fills each entry row of a detail list with labelled item fields, prices and quantities. The
 * wording of four labels comes from three flags that UIUtils reads once per adapter. The order and
 * actual quantity lines are coloured grey or red, depending on how their formatted texts compare.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getPriceBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getTotalBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseInListDetailAdapter(layoutResId: Int, data: ArrayList<SellOutListDetailBean.ResultBean.EntryBean>) :
    BaseQuickAdapter<SellOutListDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOutListDetailBean.ResultBean.EntryBean) {
        // luBing changes only the goods-name label.
        val goodsName = if (luBing) "品名" else "物料名称"

        // ningXin swaps three titles together: the stock number, the help-code field and the
        // customer number.
        val create02 = ningXin
        val stockNumTitle = if (create02) "原厂料号" else "物料代码"
        val customNameID = if (create02) {
            "品牌"
        } else {
            "客户料号"
        }
        val custNumTitle = if (create02) "客户料号" else "客户物料代码"

        // One chain sets every fixed field. tv_p169_note is made gone when xinYongLi is true, but
        // its text is still written.
        holder.setText(R.id.tv_p169_model, "规格: " + nullClear(item.fmodel))
                .setText(R.id.tv_p169_guding, "固定货位: " + nullClear(item.fEquipmentNum))
                .setText(R.id.tv_p169_good_name, goodsName + "：" + nullClear(item.fitemidname))
                .setText(R.id.tv_p169_house_name, "仓库: " + nullClear(item.fdcstockidname))
                .setText(R.id.tv_p169_itemfhelpcode, customNameID + ": " + nullClear(item.fitemidhelpcode))
                .setText(R.id.tv_p169_itemfnumber, stockNumTitle + ": " + nullClear(item.fitemidnumber))
                .setGone(R.id.tv_p169_note, xinYongLi)
                .setText(R.id.tv_p169_note, "助记码: " + nullClear(item.fitemidnote))
                .setText(R.id.tv_p169_custwl, custNumTitle + ": " + nullClear(item.fCustItemNumber))


                .setText(
                    R.id.tv_p169_no_tax_price,
                    "含税单价：%s".format(getPriceBigDecimal(item.fAuxTaxPrice))
                )
                .setText(R.id.tv_p169_no_tax_amount, "含税金额：%s".format(getTotalBigDecimal(item.fConsignAmount)))
                .setText(R.id.tv_p169_fbomqty, "供应商料号: " + nullClear(item.fversion))
        // orderMustNum and realNum are the strings that getNumBigDecimal returns, so the
        // comparison below works on text.
        val orderMustNum = getNumBigDecimal(item.fAuxQtyMust)
        val realNum = getNumBigDecimal(item.fAuxQty)


        // String.compareTo with ignoreCase true compares characters, not numeric size. For
        // example, "10" against "9" is negative because '1' sorts before '9', so that row takes
        // the red branch.
        if (orderMustNum.compareTo(realNum, true) >= 0) {
            holder.setText(R.id.tv_p169_order_num, "订单数：%s".format(orderMustNum))
            holder.setTextColor(R.id.tv_p169_order_num, UIUtils.getColor(R.color.color_666666))

            holder.setText(R.id.tv_p169_actual_num, "实发数: %s".format(realNum))
            holder.setTextColor(R.id.tv_p169_actual_num, UIUtils.getColor(R.color.color_666666))

        } else {
            // This branch writes the same texts as the one above, and only the colour differs.
            holder.setText(R.id.tv_p169_order_num, "订单数：%s".format(orderMustNum))
            holder.setTextColor(R.id.tv_p169_order_num, UIUtils.getColor(R.color.red))

            holder.setText(R.id.tv_p169_actual_num, "实发数: %s".format(realNum))
            holder.setTextColor(R.id.tv_p169_actual_num, UIUtils.getColor(R.color.red))
        }
    }

    /**
     * The three flags are read when the adapter is constructed and are never reassigned here, so a
     * change in UIUtils only shows in a new adapter.
     */
    private var luBing = UIUtils.isLuBing()
    private var ningXin = UIUtils.isNingXinT()
    private var xinYongLi = UIUtils.isXinYongLi()
}
