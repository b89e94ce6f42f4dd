/*
 * Binds each pending-inspection order row. Header text fields come from an OrderBean, and a nested
 * two-column grid shows the order's temp parameter entries through WaitCheckListAdapterAdapter.
 * LoadMoreModule lets the host list add paging.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.WaitCheckListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 待检列表适配器
 */
class WaitCheckListAdapter(layoutResId: Int, data: MutableList<WaitCheckListBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<WaitCheckListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(baseViewHolder: BaseViewHolder, orderListBean: WaitCheckListBean.ResultBean.OrderBean) {
        val fstatus =orderListBean.Fstatus
        var state=" "
        // Fstatus 0 shows 未审 and 1 shows 审核. Any other value keeps the single-space placeholder,
        // so the status view is overwritten rather than showing a recycled row's text.
        when (fstatus) {
            0 -> {
                state="未审"
            }
            1 -> {
                state="审核"
            }
            else -> {
            }
        }
        baseViewHolder.setText(R.id.tv_p110_xt_num, "系统单号: " + UIUtils.nullClear(orderListBean.FBillNo))
            .setText(R.id.tv_p110_time, "时间: " + UIUtils.nullClear(orderListBean.FTime))
            .setText(R.id.tv_p110_state, state)
            .setText(R.id.tv_p110_liangpincang,"良品仓："+UIUtils.nullClear(orderListBean.fstockidokname))
            .setText(R.id.tv_p110_no_liangpincang,"不良品仓："+UIUtils.nullClear(orderListBean.fstockidngname))
            .setText(R.id.tv_tv_p110_intype,"入库类型："+UIUtils.nullClear(orderListBean.fbilltypeidname))
            .setText(R.id.tv_p110_supplier,"供应商："+UIUtils.nullClear(orderListBean.fsupplyidname))
            .setText(R.id.tv_p110_fbillnogs,"公司单号："+UIUtils.nullClear(orderListBean.FBillNoGS))
        val list = orderListBean.temp
        // Entries whose FRepHide is 1 are removed through the iterator, which allows removal
        // during the loop. This edits the bean's own temp list, so those entries stay gone on
        // every later bind of the same order.
        if (list != null && list.isNotEmpty()) {
            val it = list.iterator()
            while (it.hasNext()) {
                val tempBean = it.next()
                if (1==tempBean.FRepHide) {
                    //移除
                    it.remove()
                }
            }
            // Each bind sets a new two-span GridLayoutManager and a new child adapter. If every
            // entry was hidden, the grid receives an empty list.
            val recyclerView = baseViewHolder.getView<RecyclerView>(R.id.rv_p110_params)
            val manager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = manager
            val adapter = WaitCheckListAdapterAdapter(R.layout.wait_check_item_item_layout, list)
            recyclerView.adapter = adapter
            adapter.notifyDataSetChanged()
        } else {
            // With no temp entries the grid's adapter is cleared, so a recycled row cannot show
            // another order's parameters.
            baseViewHolder.getView<RecyclerView>(R.id.rv_p110_params).adapter = null
        }
    }
}
