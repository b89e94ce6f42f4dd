/*
 * Binds the same WuLiaoShelfStockListBean results as WuLiaoShelfStockDetailAdater and formats them
 * identically, but writes into the p560 row layout's view ids. Each row shows name, mnemonic,
 * spec, series, customer, quantity and two codes whose labels follow isNingXinT.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoShelfStockListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 物料信息适配器
 */
class WuLiaoShelfStockListAdater(layoutResId: Int, data: ArrayList<WuLiaoShelfStockListBean.ResultBean>) :
    BaseQuickAdapter<WuLiaoShelfStockListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Fixed at construction; rebuilding the adapter is the only way for rows to pick up a
     * different isNingXinT result.
     */
    private val ningXin = UIUtils.isNingXinT()
    override fun convert(holder: BaseViewHolder, item: WuLiaoShelfStockListBean.ResultBean) {
        val tip1: String
        val tip2: String
        // With isNingXinT true, fitemidhelpcode is labelled "品牌" and fitemidnumber "原厂料号";
        // otherwise "客户料号" and "物料代码".
        if (ningXin) {
            tip1 = "品牌"
            tip2 = "原厂料号"
        } else {
            tip1 = "客户料号"
            tip2 = "物料代码"
        }
        val xiLie =  "系列: " + UIUtils.nullClear(item.fVersion)
        val pinPai = "$tip1: " + UIUtils.nullClear(item.fitemidhelpcode)
        val wuLiaoBH = "$tip2: " + UIUtils.nullClear(item.fitemidnumber)
        val wuliao = "物料名称: " + UIUtils.nullClear(item.fitemidname)
        val zhuji = "助记码: " + UIUtils.nullClear(item.fitemidnote)
        val shape = "规格：" + UIUtils.nullClear(item.fmodel)
        val client = "客户：" + UIUtils.nullClear(item.fentrytext3)
        holder.setText(R.id.tv_p560_goods_name, wuliao)
            .setText(R.id.tv_p560_zhujima, zhuji)
            .setText(R.id.tv_p560_goods_size, shape)
            .setText(R.id.tv_p560_pinpai, pinPai)
            .setText(R.id.tv_p560_goods_num, wuLiaoBH)
            .setText(R.id.tv_p560_xilie, xiLie)
            .setText(R.id.tv_p560_client, client)
            .setText(R.id.tv_p560_goods_stock, "数量：" + UIUtils.getNumBigDecimal(item.fQty))
    }
}
