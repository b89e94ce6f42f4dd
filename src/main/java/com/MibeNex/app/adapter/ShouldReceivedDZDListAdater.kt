/*
 * Fills each row of the receivable statement list from one ResultBean, with load-more paging
 * supported. convert is the only per-row step, and the adapter keeps no state of its own.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceivedDZDListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 应收对账单列表页面
 */
class ShouldReceivedDZDListAdater(
    layoutResId: Int,
    data: MutableList<ShouldReceivedDZDListBean.ResultBean>
) :
    BaseQuickAdapter<ShouldReceivedDZDListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShouldReceivedDZDListBean.ResultBean) {
        holder.setText(R.id.tv_p613_supplier, String.format("%s (%s)",
            UIUtils.nullClear(item.fTranName),
            UIUtils.nullClear(item.fTranNumber)
        ))
            .setText(R.id.tv_p613_seller, "结算方式：" + UIUtils.nullClear(item.fsettleidname))
            .setText(R.id.tv_p613_contact, "应结日期："+ UIUtils.nullClear(item.fdatejs?.substring(0, 10)))
            .setText(R.id.tv_p613_paytype, "过期天数：" + UIUtils.getNumBigDecimal(item.fgqdaycnt.toString()))
            .setText(R.id.tv_p613_totalpre, "业务员: " + UIUtils.nullClear(item.fempname))
            .setText(R.id.tv_p613_totalbill, "单据金额: " + UIUtils.getTotalBigDecimal(item.fbillsumamount))
            .setText(R.id.tv_p613_totalyj, "已结金额: " + UIUtils.getTotalBigDecimal(item.fyjsamount))
            .setText(R.id.tv_p613_totalwj, "未结金额: " + UIUtils.getTotalBigDecimal(item.fwjsamount))
    }
}
