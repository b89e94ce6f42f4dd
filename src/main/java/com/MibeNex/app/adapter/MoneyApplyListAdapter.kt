/*
 * Binds each expense-application order to a row and builds a nested two-column grid of its extra
 * parameters. The row's own fields are set first. Then the hidden entries are filtered out of the
 * order's temp list, and the list is handed to a new MoneyApplyListAdapterAdapter on the row's
 * inner RecyclerView.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyApplyListBean.ResultBean.OrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoneyApplyListAdapter(layoutResId: Int, data: ArrayList<OrderBean>) : BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // Only an fStatus of exactly 1 shows 审核; null or any other number shows 未审.
        val state = if (item.fStatus != null && 1 == item.fStatus) "审核" else "未审"

        holder.setText(R.id.tv_p106_xt_num, "系统单号: " + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_p106_time, UIUtils.nullClear(item.fDate?.date?.substring(0, 10)))
            .setText(R.id.tv_fauxqty_p106, "数量: " + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_famount_p106, "金额: " + UIUtils.getTotalBigDecimal(item.fAmountFor))
            .setText(R.id.tv_p106_state, state)
        // With a null or empty temp list the parameter grid is cleared and not built for this row.
        val temp = item.temp
        if (temp == null || temp.isEmpty()) {
            holder.getView<RecyclerView>(R.id.rv_p106_params).adapter = null
            return
        }
        val iterator = temp.iterator()
        // Entries whose fRepHide equals 1 are removed from the bean's own list through the
        // iterator, so they leave the data itself and are not just hidden from the grid.
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.fRepHide != null && 1 == next.fRepHide) {
                iterator.remove()
            }
        }
        val rvList = holder.getView<RecyclerView>(R.id.rv_p106_params)
        //设置布局管理器
        rvList.layoutManager = GridLayoutManager(context,2)
        //创建Adapter对象
        val menuGridAdapter =
            MoneyApplyListAdapterAdapter(
                R.layout.sell_order_item_item_layout,
                temp
            )
        //设置Adapter
        rvList.adapter = menuGridAdapter
        // A new layout manager and adapter are created on every bind because a recycled holder may
        // still carry another order's grid.
        menuGridAdapter.notifyDataSetChanged()
    }
}
