/*
 * Fills each row of the client sales ranking list with the rank number, client name, quantity,
 * amount and gross margin, and offers load-more through the base adapter.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutRankClientBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *客户销售排名
 */
class SellOutRankClientListAdater(layoutResId: Int, data: ArrayList<SellOutRankClientBean.ResultBean>) :
    BaseQuickAdapter<SellOutRankClientBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Unlike the salesperson ranking, amount and margin here are formatted with getNumBigDecimal,
     * the same helper used for quantity.
     */
    override fun convert(holder: BaseViewHolder, item: SellOutRankClientBean.ResultBean) {
        holder.setText(R.id.tv_level_p570,UIUtils.nullClear(item.rownumber))
            .setText(R.id.tv_client_p570,UIUtils.nullClear(item.fsupplyidname))
            .setText(R.id.tv_fauxqty_p570,"数量："+item.fAuxQty.getNumBigDecimal())
            .setText(R.id.tv_famount_p570,"金额："+item.fConsignAmount.getNumBigDecimal())
            .setText(R.id.tv_fentrynum2_p570,"毛利："+item.fEntryNum2.getNumBigDecimal())
    }
}
