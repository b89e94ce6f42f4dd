/*
 * Fills each row of a monthly list from RankClientDetailListBean.ResultBean, showing the month
 * with a 月 suffix, the supplier name, and quantity, amount and gross margin under Chinese labels.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.RankClientDetailListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RankClientDetailListAdater(layoutResId: Int, data: ArrayList<RankClientDetailListBean.ResultBean>) :
    BaseQuickAdapter<RankClientDetailListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: RankClientDetailListBean.ResultBean){
        // The name goes through UIUtils.nullClear and each figure through
        // UIUtils.getNumBigDecimal, but fMonth is put into the template as it is, so a null month
        // would print as the word null.
        holder
            .setText(R.id.tv_level_p575,"${item.fMonth} 月")
            .setText(R.id.tv_client_p575, UIUtils.nullClear(item.fsupplyidname))
            .setText(R.id.tv_fauxqty_p575, "数量：${UIUtils.getNumBigDecimal(item.fAuxQty)}")
            .setText(R.id.tv_famount_p575,"金额：${UIUtils.getNumBigDecimal(item.fConsignAmount)}")
            .setText(R.id.tv_fentrynum2_p575,"毛利：${UIUtils.getNumBigDecimal(item.fEntryNum2)}")
    }

}
