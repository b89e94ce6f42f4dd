/*
 * Binds a header row of the other-outbound order list and a two-column grid of that order's
 * parameter entries. Hidden entries are removed from the order's temp list in place before that
 * list goes to a new OtherOutListAdapterAdapter.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherOutListAdapter(layoutResId: Int, data: MutableList<OtherOutListBean.ResultBean.OrderBean>) : BaseQuickAdapter<OtherOutListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: OtherOutListBean.ResultBean.OrderBean) {
        // Only status 1 reads as reviewed (审核); 0, null and everything else read as unreviewed
        // (未审). Unlike the inbound list, fTime is shown whole, not cut to ten characters.
        val state = if (item.fStatus == 1) "审核" else if (item.fStatus == 0) "未审" else "未审"
        helper.setText(R.id.tv_p121_xt_num, "系统单号: " + UIUtils.nullClear(item.fBillNo)).setText(R.id.tv_p121_time, "时间: " + UIUtils.nullClear(item.fTime)).setText(R.id.tv_billtype_p121, "单据类型: " + UIUtils.nullClear(item.fBillTypeIDName)).setText(R.id.tv_fauxqty_p121, "数量: " + UIUtils.getNumBigDecimal(item.fAuxQty)).setText(R.id.tv_state_p121, state)
        // A null or empty temp list clears the nested grid.
        item.temp?.takeIf { it.isNotEmpty() }?.run {
            // Entries with fRepHide equal to 1 are dropped from the bean itself, so they stay gone
            // when the row is rebound. If all are dropped, the grid gets an adapter over an empty
            // list rather than null.
            val ii = iterator()
            while (ii.hasNext()) {
                val it = ii.next()
                if (it.fRepHide != null && 1 == it.fRepHide) {
                    ii.remove()
                }
            }
            // The inner block ends in Unit, so the elvis branch runs only for a null or empty temp
            // list. Rebuilding the layout manager and adapter on each bind stops a recycled holder
            // from keeping an earlier order's grid.
            helper.getView<RecyclerView>(R.id.rv_p121_params).run {
                layoutManager = GridLayoutManager(this@OtherOutListAdapter.context, 2)
                val adapter = OtherOutListAdapterAdapter(R.layout.other_out_item_item_layout, item.temp!!)
                this.adapter = adapter
                adapter.notifyDataSetChanged()
            }
        } ?: run { helper.getView<RecyclerView>(R.id.rv_p121_params).adapter = null }
    }

}
