/*
 * Fills each row of the salesperson sales ranking list with rank, salesperson name, quantity,
 * amount and gross margin, with load-more support from the base adapter.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutRankSellerBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getTotalBigDecimal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *业务员销售排名
 */
class SellOutRankSellerListAdater(layoutResId: Int, data: ArrayList<SellOutRankSellerBean.ResultBean>) :
    BaseQuickAdapter<SellOutRankSellerBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Quantity goes through getNumBigDecimal while amount and margin use getTotalBigDecimal; the
     * rank and name text go through nullClear.
     */
    override fun convert(holder: BaseViewHolder, item: SellOutRankSellerBean.ResultBean) {
        holder.setText(R.id.tv_level_p571,UIUtils.nullClear(item.rownumber))
            .setText(R.id.tv_seller_p571,UIUtils.nullClear(item.fempname))
            .setText(R.id.tv_fauxqty_p571,"数量："+item.fAuxQty.getNumBigDecimal())
            .setText(R.id.tv_famount_p571,"金额："+item.fConsignAmount.getTotalBigDecimal())
            .setText(R.id.tv_fentrynum2_p571,"毛利："+item.fEntryNum2.getTotalBigDecimal())
    }
}
