/*
 * Fills one row per purchase order entry line with quantities, prices, tax, warehouse and item
 * fields, all set as labelled text in one chained call on the view holder. Three flags are read
 * once at construction. One picks the label of the help-code field, one shows or hides an extra
 * block of fields, and one decides whether the unit price and line amount values appear. The
 * fields inside the extra block are still written when that block is hidden.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseOrderDetailBean.ResultBean.EntryBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The LoadMoreModule mixin lets the hosting list page in more entries through the library's
 * load-more support.
 */
class PurchaseOrderDetailAdapter(layoutResId: Int, data: ArrayList<EntryBean>) :
    BaseQuickAdapter<EntryBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * When true, the ll_single_xingyiteng block is visible. setGone receives the negation, so
     * false hides the whole block.
     */
    private val xingYiTeng: Boolean = UIUtils.isXingYiTeng()
    private val ningXin: Boolean = UIUtils.isNingXinT()
    /**
     * Controls only the unit price and the line amount. The tax rate and tax amount are shown
     * whatever this value is.
     */
    private val booValue: Boolean = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE")

    override fun convert(holder: BaseViewHolder, item: EntryBean) {
        // Label for the fitemidhelpcode value in tv_fitemidhelpcode: 品牌 when ningXin is set,
        // otherwise 客户料号. The same value also appears under 参数 in tv_single_helpcode.
        val material = if (ningXin) "品牌" else "客户料号"
        // Quantities go through getNumBigDecimal, and prices and the tax rate go through
        // getPriceBigDecimal. Amounts use getTotalBigDecimal. The quantity and the unit name are
        // joined with nothing between them. With the price flag off, the unit price and amount
        // views keep their labels followed by an empty string. The five block fields (two texts,
        // the order quantity, the parameter and the marking) are set on every bind, visible or
        // not.
        holder.setText(R.id.tv_fupc, "料号：" + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_commited, "已交：" + UIUtils.getNumBigDecimal(item.fCommitQty))
            .setText(R.id.tv_commit_no, "未交：" + UIUtils.getNumBigDecimal(item.fCommitQtyUN))
            .setText(R.id.tv_goods_name, "物料名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(
                R.id.tv_num, "数量: " + UIUtils.getNumBigDecimal(item.fQty)
                        + UIUtils.nullClear(item.funitidname)
            )
            .setText(
                R.id.tv_single_price, "含税单价：" +
                        if (booValue) UIUtils.getPriceBigDecimal(item.fAuxTaxPrice) else ""
            )
            .setText(
                R.id.tv_total_price, "含税金额：" +
                        if (booValue) UIUtils.getTotalBigDecimal(item.fAllAmount) else ""
            )
            .setText(
                R.id.tv_warehouse, "仓库: " +
                        UIUtils.nullClear(item.fdcstockidname)
            )
            .setText(R.id.tv_single_fcess, "税率：" + UIUtils.getPriceBigDecimal(item.fCESS))//         当前行税率
            .setText(R.id.tv_single_fmodel, "规格：" + UIUtils.nullClear(item.fmodel))
            .setText(
                R.id.tv_fitemidhelpcode, material + "："
                        + UIUtils.nullClear(item.fitemidhelpcode)
            )
            .setText(
                R.id.tv_total_tax_amount, "税额：" + UIUtils.getTotalBigDecimal(
                    item.fTaxAmount
                )
            )
            .setGone(R.id.ll_single_xingyiteng, !xingYiTeng)
            .setText(
                R.id.tv_single_text1, "软件校验码："
                        + UIUtils.nullClear(item.fEntryText1)
            )
            .setText(
                R.id.tv_single_text2, "加工工序："
                        + UIUtils.nullClear(item.fEntryText2)
            )
            .setText(
                R.id.tv_single_fauxqty, "订单数量：" //订单数量
                        + UIUtils.getNumBigDecimal(item.fAuxQty)
            )
            .setText(
                R.id.tv_single_helpcode, "参数："
                        + UIUtils.nullClear(item.fitemidhelpcode)
            )
            .setText(
                R.id.tv_single_text3, "标记："
                        + UIUtils.nullClear(item.fEntryText3)
            )
            .setText(
                R.id.tv_single_text4, "包装方式："
                        + UIUtils.nullClear(item.fentryText4)
            )
            .setText(
                R.id.tv_single_fbakqty, "备品数量："
                        + UIUtils.getNumBigDecimal(item.fbakqty)
            )
    }
}
