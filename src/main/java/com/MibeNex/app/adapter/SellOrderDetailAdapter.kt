/*
 * Binds one sales-order detail entry to a list row through a single chain of setText calls
 * covering material, quantities, warehouse, prices, tax and text fields. Three flags are read from
 * UIUtils once at construction and then steer every bind. One switches the caption of the
 * help-code field, one blanks the unit price and amount values, and one shows or hides the
 * ll_single_xingyiteng block. Numbers go through the UIUtils BigDecimal formatters and text
 * through nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrderDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellOrderDetailAdapter(layoutResId: Int, data: ArrayList<SellOrderDetailBean.ResultBean.EntryBean>) :
    BaseQuickAdapter<SellOrderDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data), LoadMoreModule,
    DraggableModule {
    /**
     * All three flags stay fixed for the adapter's lifetime, so a changed setting only shows in a
     * newly created adapter.
     */
    private val booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE")
    private val xingYiTeng = UIUtils.isXingYiTeng()
    private val ningXin = UIUtils.isNingXinT()

    override fun convert(holder: BaseViewHolder, item: SellOrderDetailBean.ResultBean.EntryBean) {
        // ningXin only picks the caption for tv_fitemidhelpcode; the value shown beneath it is
        // always fitemidhelpcode.
        val kh = if (ningXin) {
            "品牌"
        } else {
            "客户料号"
        }


        // When booValue is false, only the price and amount values are blanked while their labels
        // stay; tax rate and tax amount are shown either way. fitemidhelpcode is written twice,
        // once under the kh caption and once as the parameter field.
        holder.setText(R.id.tv_fupc,"料号：" + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_commited, "已交：" + UIUtils.getNumBigDecimal(item.fCommitQty).toString() + "")
            .setText(R.id.tv_commit_no, "未交：" + UIUtils.getNumBigDecimal(item.fCommitQtyUN).toString() + "")
            .setText(R.id.tv_goods_name, "物料名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(
                R.id.tv_fitemidhelpcode,
                kh + "：" + UIUtils.nullClear(item.fitemidhelpcode)
            )
            .setText(
                R.id.tv_num,
                String.format("数量: %s%s", UIUtils.getNumBigDecimal(item.fQty).toString(), UIUtils.nullClear(item.funitidname))
            )
            .setText(R.id.tv_warehouse, "仓库: " + UIUtils.nullClear(item.fdcstockidname))
            .setText(R.id.tv_single_price, "含税单价：" + if (booValue) UIUtils.getPriceBigDecimal(item.fAuxTaxPrice) else "")
            .setText(R.id.tv_total_price, "含税金额：" + if (booValue) UIUtils.getTotalBigDecimal(item.fAllAmount) else "")
            .setText(R.id.tv_single_fcess, "税率：" + UIUtils.getPriceBigDecimal(item.fCESS))
            .setText(R.id.tv_single_fmodel, "规格：" + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_total_tax_amount, "税额：" + UIUtils.getTotalBigDecimal(item.fTaxAmt))
            .setGone(R.id.ll_single_xingyiteng, !xingYiTeng)
            .setText(R.id.tv_single_text1, "软件校验码：" + UIUtils.nullClear(item.fEntryText1))
            .setText(R.id.tv_single_text2, "加工工序：" + UIUtils.nullClear(item.fEntryText2))
            .setText(
                R.id.tv_single_fauxqty, "订单数量：" + UIUtils.getNumBigDecimal(item.fAuxQty)
                    .toString()
            )
            .setText(R.id.tv_single_helpcode, "参数：" + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_single_text3, "标记：" + UIUtils.nullClear(item.fEntryText3))
            .setText(R.id.tv_single_text4, "包装方式：" + UIUtils.nullClear(item.fentryText4))
            .setText(
                R.id.tv_single_fbakqty, "备品数量：" + UIUtils.getNumBigDecimal(item.fbakqty)
                    .toString()
            )

    }
}
