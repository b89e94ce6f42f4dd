/*
 * Builds purchase summary rows from PurchaseInSummaryListBean.ResultBean. Text fields are passed
 * through UIUtils.nullClear, amounts through UIUtils.getTotalBigDecimal and the received quantity
 * through UIUtils.getNumBigDecimal, each after a Chinese label. Two labels switch on a flag read
 * once per adapter, so the same view ids show brand and original part number in the NingXin
 * variant, or customer part number and material code otherwise.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseInSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellAllFAmountListAdater(layoutResId: Int, data: ArrayList<PurchaseInSummaryListBean.ResultBean>) :
    BaseQuickAdapter<PurchaseInSummaryListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    /**
     * Read once when the adapter is created, so every row uses the same label set; a later change
     * in UIUtils.isNingXinT() does not affect an adapter that already exists.
     */
    private val ningXin = UIUtils.isNingXinT()
    override fun convert(holder: BaseViewHolder, item: PurchaseInSummaryListBean.ResultBean){
        // Field labels differ for the NingXin variant
        val pinpaiTitle = if(ningXin) "品牌" else "客户料号"
        // With the flag set, fItemIDNumber is labelled 原厂料号; otherwise it is labelled 物料代码.
        val numTitle = if(ningXin) "原厂料号" else "物料代码"
        val xilie = "系列: "+UIUtils.nullClear(item.fVersion)
        val pinpai = pinpaiTitle+": "+UIUtils.nullClear(item.fitemidhelpcode)
        val clientNum = numTitle+": "+UIUtils.nullClear(item.fItemIDNumber)
        val stock = "仓库: "+UIUtils.nullClear(item.fDCStockIDname)
        val goodname = "物料名称: "+UIUtils.nullClear(item.fItemIDName)
        val zhujima = "助记码: "+UIUtils.nullClear(item.fitemidnote)
        val goodsguige = "规格："+UIUtils.nullClear(item.fItemIDmodel)
        val client = "供应商："+UIUtils.nullClear(item.fsupplyidname)
        // The purchase price and the document amount use getTotalBigDecimal, while the received
        // quantity below uses getNumBigDecimal.
        val profit = "采购价："+UIUtils.getTotalBigDecimal(item.fAuxTaxPrice)
        holder
        .setText(R.id.tv_p562_goods_name,goodname)
            .setText(R.id.tv_p562_zhujima,zhujima)
            .setText(R.id.tv_p562_goods_size,goodsguige)
            .setText(R.id.tv_p562_goods_house,stock)
            .setText(R.id.tv_p562_pinpai,pinpai)
            .setText(R.id.tv_p562_goods_num,clientNum)
            .setText(R.id.tv_p562_xilie,xilie)
            .setText(R.id.tv_p562_client,client)
            .setText(R.id.tv_p562_profit,profit)
            .setText(R.id.tv_p562_goods_stock,"实收数量：${UIUtils.getNumBigDecimal(item.fAuxQty)}")
            .setText(R.id.tv_p562_goods_xstotal,"单据金额: "+UIUtils.getTotalBigDecimal(item.fConsignAmount))
    }

}
