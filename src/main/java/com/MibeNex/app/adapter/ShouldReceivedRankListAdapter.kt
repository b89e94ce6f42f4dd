/*
 * Fills one row of a seller ranking list for each SellOutRankSellerBean.ResultBean. Each row shows
 * the rank, the employee, the quantity, the amount and the fEntryNum2 figure. The adapter pages
 * through its constructor list with LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutRankSellerBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShouldReceivedRankListAdapter(layoutResId: Int, datas:ArrayList<SellOutRankSellerBean.ResultBean>) :
    BaseQuickAdapter<SellOutRankSellerBean.ResultBean, BaseViewHolder>(layoutResId,datas),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOutRankSellerBean.ResultBean) {
        // The rank text is the record's own rownumber, not the row position, so the order shown
        // comes from the data rather than from this adapter.
        holder.setText(R.id.tv_level_p606, UIUtils.nullClear(item.rownumber))
            .setText(R.id.tv_seller_p606, UIUtils.nullClear(item.fempname))
            .setText(R.id.tv_fauxqty_p606, "数量："+UIUtils.getNumBigDecimal(item.fAuxQty))
            .setText(R.id.tv_famount_p606, "金额："+UIUtils.getTotalBigDecimal(item.fConsignAmount))
            .setText(R.id.tv_fentrynum2_p606, "毛利："+UIUtils.getTotalBigDecimal(item.fEntryNum2))
    }
}
