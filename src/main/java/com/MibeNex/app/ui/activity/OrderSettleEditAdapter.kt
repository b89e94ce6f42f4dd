/*
 * Binds each settlement-edit bean to a row showing its order number, its receivable amount and its
 * received amount. The adapter also implements LoadMoreModule, which gives it the library's paging
 * support.
 */
package com.MibeNex.app.ui.activity

import com.MibeNex.app.R
import com.MibeNex.app.bean.OrderSettleEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderSettleEditAdapter(layoutResId: Int, data: MutableList<OrderSettleEditBean>) :
    BaseQuickAdapter<OrderSettleEditBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderSettleEditBean) {
        // nullClear keeps a null bill number from appearing as text; the two amounts go through
        // different UIUtils formatting helpers.
        holder.setText(R.id.tv_p137_order_num, "订单编号："+UIUtils.nullClear(item.fbillno))
        holder.setText(R.id.tv_p137_should_money, "应收："+UIUtils.getTotalBigDecimal(item.shouldMoney) )
        holder.setText(R.id.tv_p137_money, "实收："+UIUtils.getNumBigDecimal(item.money))
    }
}
