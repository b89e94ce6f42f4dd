/*
 * Binds one sales price-list report row per item for a list that BaseQuickAdapter pages through
 * with LoadMoreModule; convert fills each recycled holder with date, bill number, customer,
 * quantity and audit state.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellReportPriceListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellReportPriceListAdapter(layoutResId: Int, data: ArrayList<SellReportPriceListBean.ResultBean>) :
    BaseQuickAdapter<SellReportPriceListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellReportPriceListBean.ResultBean) {
        // Only the first ten characters of the date string are shown, and a status of 1 reads as
        // audited while any other value reads as unaudited.
        holder.setText(R.id.tv_time_p373, UIUtils.nullClear(item.fdate?.date?.substring(0, 10)))
            .setText(R.id.tv_system_num_p373, "系统单号：${UIUtils.nullClear(item.fBillNo)}")
            .setText(R.id.tv_supplier_name_p373, "客户：${UIUtils.nullClear(item.fcustidname)}")
            .setText(R.id.tv_qty_p373, "数量：${UIUtils.getNumBigDecimal(item.fQty)}")
            .setText(R.id.tv_state_p373, if (1 == item.fStatus) "审核" else "未审")
    }
}
