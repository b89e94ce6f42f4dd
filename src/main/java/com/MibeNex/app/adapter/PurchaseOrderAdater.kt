/*
 * Binds each purchase order to one list row. The header fields are set as labelled text, then the
 * order's extra parameters are filtered and shown in a nested two-column grid inside the same row.
 * The price-visibility flag is read once when the adapter is built, so a later change to that
 * setting only shows in a newly created adapter. LoadMoreModule adds the library's load-more
 * paging to the list.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseOrder02Bean.ResultBean.OrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseOrderAdater(layoutResId: Int, data: MutableList<OrderBean>) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * Read once per adapter. When false, the amount row keeps its label but shows no figure after
     * it.
     */
    private val booValue: Boolean = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE")

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // Only a status of exactly 1 reads as 审核. A null status or any other value gives 未审.
        val statue = if (item.fStatus != null && 1 == item.fStatus!!) "审核" else "未审"
        val priceValue = if (booValue)
            "含税金额：" + UIUtils.getTotalBigDecimal(item.fAllAmount)
        else
            "含税金额："

        holder.setText(R.id.tv_sell_order_item_time, UIUtils.nullClear(item.ftime))
            .setText(R.id.tv_sell_order_item_name, UIUtils.nullClear(item.fSupplierName))
            .setText(R.id.tv_sell_order_item_num, "系统单号：" + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_sell_order_item_fqty, "订单数量：" + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_sell_order_item_fallamount, priceValue)
            .setText(R.id.tv_sell_order_item_state, statue)

        val temp = item.temp
        // A recycled row can still hold the grid of an earlier order. Clearing its adapter here
        // keeps stale parameters from showing for an order with no extra fields.
        if (temp.isNullOrEmpty()) {
            holder.getView<RecyclerView>(R.id.rv_other_params).adapter = null
            return
        }
        // Entries whose fRepHide is 1 are removed from the order's own list through the iterator.
        // The list is changed in place, so those entries stay gone from the item on later binds.
        val iterator = temp.iterator()
        while (iterator.hasNext()) {
            val tempBean = iterator.next()
            if (tempBean.fRepHide != null && 1 == tempBean.fRepHide!!) {
                iterator.remove()
            }
        }
        val rvOtherParams = holder.getView<RecyclerView>(R.id.rv_other_params)
        // A new layout manager and nested adapter are made on every bind, so each row shows its
        // remaining parameters two per line.
        rvOtherParams.layoutManager = GridLayoutManager(context, 2)
        val adapter = PurchaseOrderAdapterAdapter(R.layout.sell_order_item_item_layout, temp)
        rvOtherParams.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
