/*
 * Binds a header row of the other-inbound order list and a nested two-column grid of that order's
 * parameter entries. On each bind, entries flagged hidden are removed from the order's temp list
 * in place, and that same list is then handed to a new OtherInListAdapterAdapter.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherInListAdapter(layoutResId: Int, data: ArrayList<OtherInListBean.ResultBean.OrderBean>) : BaseQuickAdapter<OtherInListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: OtherInListBean.ResultBean.OrderBean) {
        // Status 1 reads as reviewed (审核); 0, null and any other value read as unreviewed (未审).
        val state = if (item.fStatus == 0) "未审" else if (item.fStatus == 1) "审核" else "未审"
        // This keeps the first ten characters of fTime, so a non-null fTime must be at least ten
        // characters long for substring to succeed.
        val time = item.fTime?.substring(0, 10)

        helper.setText(R.id.tv_p108_time, "时间: " + UIUtils.nullClear(time)).setText(R.id.tv_p108_xt_num, "系统单号: " + UIUtils.nullClear(item.fBillNo)).setText(R.id.tv_fsupplyidname_p108, "供应商: " + UIUtils.nullClear(item.fsupplyidname)).setText(R.id.tv_fauxqty_p108, "数量: " + UIUtils.getNumBigDecimal(item.fauxqty)).setText(R.id.tv_p108_state, state)
        // A null or empty temp list clears the nested grid.
        item.temp?.takeIf { it.isNotEmpty() }?.run {
            // Entries are removed from the bean's own list, so they stay gone on later binds. If
            // every entry is hidden, the grid still gets an adapter over an empty list.
            val ii = iterator()
            while (ii.hasNext()) {
                val it = ii.next()
                if (it.fRepHide != null && 1 == it.fRepHide) {
                    ii.remove()
                }
            }
            // This block ends in Unit, which is non-null, so the elvis branch below runs only when
            // temp was null or empty. The layout manager and adapter are rebuilt on every bind so
            // a recycled holder drops the previous order's grid.
            helper.getView<RecyclerView>(R.id.rv_p108_params).run {
                layoutManager = GridLayoutManager(this@OtherInListAdapter.context, 2)
                val adapter = OtherInListAdapterAdapter(R.layout.other_in_item_item_layout, item.temp!!)
                this.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        } ?: run { helper.getView<RecyclerView>(R.id.rv_p108_params).adapter = null }
    }

}
