/*
 * Binds purchase-receipt orders, each row showing bill number, time, supplier, received quantity
 * and status, plus a nested two-column grid of the order's sub-items in temp. The grid gets a
 * fresh PurchaseInListAdapterAdapter on each bind, after sub-items with FRepHide equal to 1 are
 * removed from the list.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseInListAdapter(layoutResId: Int, data: ArrayList<PurchaseInListBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<PurchaseInListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseInListBean.ResultBean.OrderBean) {
        holder.setText(R.id.tv_p112_xt_num, "系统单号: " + UIUtils.nullClear(item.FBillNo))
        holder.setText(R.id.tv_p112_time, "时间: " + UIUtils.nullClear(item.FTime))
        holder.setText(R.id.tv_fsupplyidname_p112, "供应商: " + UIUtils.nullClear(item.Fsupplyidname))
        holder.setText(R.id.tv_fauxqty_p112, "实收数量: " + UIUtils.getNumBigDecimal(item.FAuxQty))
        val tvState = holder.getView<TextView>(R.id.tv_p112_state)
        // Status 1 shows the reviewed label, 0 the unreviewed one, and -1 hides the view; other
        // values leave the view as it was.
        when (item.FStatus) {
            1 -> {
                tvState.visibility = View.VISIBLE
                tvState.text = "审核"
            }
            0 -> {
                tvState.visibility = View.VISIBLE
                tvState.text = "未审"
            }
            -1 -> {
                tvState.visibility = View.GONE
            }
        }
        // Rows without sub-items clear the nested grid and stop here, before it is set up.
        if (item.temp.isNullOrEmpty()) {
            holder.getView<RecyclerView>(R.id.rv_p112_params).adapter = null
            return
        }
        // Removal goes through the iterator so the list can shrink while it is walked; it edits
        // item.temp itself, so hidden sub-items are gone from the bean for later binds, and if all
        // are hidden the grid is built over an empty list.
        item.temp?.iterator()?.run {
            while (hasNext()) {
                if (next().FRepHide == 1) {
                    remove()
                }
            }
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_p112_params)
        // context is the base adapter's context; a new two-column layout manager is attached on
        // every bind.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val adapter =
            PurchaseInListAdapterAdapter(R.layout.purchase_in_item_item_layout, item.temp!!)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
