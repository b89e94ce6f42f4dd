/*
 * Fills each row of the payables list from one OrderBean, with load-more paging supported through
 * LoadMoreModule; convert is the only per-row step and keeps no state between rows.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldPayedBean.ResultBean.OrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 应付账款 列表
class ShouldPayedListAdater(layoutResId: Int, data: ArrayList<OrderBean>) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // The header joins name and number as "name (number)", so a name A and a number 01 show as
        // "A (01)"; each part goes through nullClear first.
        holder.setText(R.id.tv_p13_supplier, String.format("%s (%s)",
            UIUtils.nullClear(item.ftranname),
            UIUtils.nullClear(item.ftrannumber)
        ))
            .setText(R.id.tv_p13_seller, "职员：" + UIUtils.nullClear(item.fempidname))
            .setText(R.id.tv_p13_contact, "联系人：" + UIUtils.nullClear(item.fContact))
            .setText(R.id.tv_p13_paytype, "结算方式：" + UIUtils.nullClear(item.fsetidname))
            .setText(R.id.tv_p13_total, "应付金额: " + UIUtils.getTotalBigDecimal(item.fbalamount))
    }
}
