/*
 * Binds the list of warehouse transfer documents. Each row shows the bill number, date, quantity,
 * amount and status, plus a two-column grid of the document's temp parameter entries rendered by
 * WareHouseChangeListAdapterAdapter.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.WareHouseChangeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 仓库调拨单列表适配器
 */
class WareHouseChangeListAdapter(
    layoutResId: Int,
    data: ArrayList<WareHouseChangeListBean.ResultBean.OrderBean>
) :
    BaseQuickAdapter<WareHouseChangeListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(
        baseViewHolder: BaseViewHolder,
        entry: WareHouseChangeListBean.ResultBean.OrderBean
    ) {
        // Only fStatus 1 shows 审核. Every other value, including 0, shows 未审, so the status view is
        // always overwritten.
        val state =
            if (entry.fStatus == 1) "审核" else "未审"

        // The time keeps its first ten characters. A null fTime stays null through the safe call
        // before reaching nullClear.
        baseViewHolder.setText(R.id.tv_fbillno_p123, "系统单号: " + UIUtils.nullClear(entry.fBillNo))
            .setText(R.id.tv_p123_time, "时间: " + UIUtils.nullClear(entry.fTime?.substring(0, 10)))
            .setText(R.id.tv_fauxqty_p123, "调拨数量: " + UIUtils.getNumBigDecimal(entry.fAuxQty))
            .setText(R.id.tv_famount_p123, "金额: " + UIUtils.getTotalBigDecimal(entry.fAmount))
            .setText(R.id.tv_state_p123, state)

        val list = entry.temp
        // Entries with fRepHide 1 are removed from the bean's own temp list through the iterator,
        // so they stay removed for later binds of this document.
        if (list != null && list.isNotEmpty()) {
            val it = list.iterator()
            while (it.hasNext()) {
                val tempBean = it.next()
                if (1== tempBean.fRepHide) {
                    //移除
                    it.remove()
                }
            }

            // A new two-span grid manager and child adapter are set each time the row is bound.
            val recyclerView = baseViewHolder.getView<RecyclerView>(R.id.rv_p123_params)
            val manager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = manager
            val adapter = WareHouseChangeListAdapterAdapter(R.layout.warehouse_change_item_item_layout, list)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            // An empty or null temp list clears the grid adapter, so recycled rows show no earlier
            // document's parameters.
            baseViewHolder.getView<RecyclerView>(R.id.rv_p123_params).adapter = null
        }
    }
}
