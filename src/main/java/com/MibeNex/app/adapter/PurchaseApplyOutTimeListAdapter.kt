/*
 * Binds each overdue purchase-application record to a load-more list row showing its bill number,
 * a fixed "未审核" status and its date.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseApplyOutTimeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseApplyOutTimeListAdapter(layoutResId: Int, data: ArrayList<PurchaseApplyOutTimeListBean.ResultBean>
) : BaseQuickAdapter<PurchaseApplyOutTimeListBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: PurchaseApplyOutTimeListBean.ResultBean) {
        // FDate is a plain string here. A null stays null through the safe call; otherwise it
        // needs at least ten characters, and the result is appended directly after the "单据时间"
        // label.
        val fdate = item.FDate?.substring(0, 10)
        helper
            .setText(R.id.tv_fbillno_p592, UIUtils.nullClear(item.FBillNo))
            .setText(R.id.tv_fstatus_p592, "未审核")
            .setText(R.id.tv_fdate_p592, "单据时间" + UIUtils.nullClear(fdate))
    }
}
