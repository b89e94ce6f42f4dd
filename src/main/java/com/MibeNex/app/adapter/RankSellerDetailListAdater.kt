/*
 * Fills each row of a monthly list from the same RankClientDetailListBean.ResultBean used for the
 * client ranking, showing the salesperson name fempname in place of the supplier.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.RankClientDetailListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RankSellerDetailListAdater(layoutResId: Int, data: ArrayList<RankClientDetailListBean.ResultBean>) :
    BaseQuickAdapter<RankClientDetailListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: RankClientDetailListBean.ResultBean){
        // Apart from fempname and the p577 view ids, each line matches the client list: name
        // through UIUtils.nullClear, figures through UIUtils.getNumBigDecimal, month with a 月
        // suffix.
        holder
            .setText(R.id.tv_level_p577,"${item.fMonth} 月")
            .setText(R.id.tv_fempidname_p577, UIUtils.nullClear(item.fempname))
            .setText(R.id.tv_fauxqty_p577, "数量：${UIUtils.getNumBigDecimal(item.fAuxQty)}")
            .setText(R.id.tv_famount_p577,"金额：${UIUtils.getNumBigDecimal(item.fConsignAmount)}")
            .setText(R.id.tv_fentrynum2_p577,"毛利：${UIUtils.getNumBigDecimal(item.fEntryNum2)}")
    }

}
