/*
 * Fills one summary row of the receivables list for each order record: the customer shown as name
 * and number, then employee, contact, settlement type and amount due. Rows come from the list
 * passed in and can be extended page by page through LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceivedBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShouldReceivedListAdater(layoutResId: Int,datas:ArrayList<ShouldReceivedBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<ShouldReceivedBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId,datas),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ShouldReceivedBean.ResultBean.OrderBean) {
        // Builds the header as "name (number)", with each part run through nullClear before
        // formatting, so both parts always appear around the parentheses.
        holder.setText(R.id.tv_p12_supplier, String.format(
            "%s (%s)", UIUtils.nullClear(item.ftranname),
            UIUtils.nullClear(item.ftrannumber)
        ))
            .setText(R.id.tv_p12_seller, "职员："+ UIUtils.nullClear(item.fempidname))
            .setText(R.id.tv_p12_contact, "联系人："+ UIUtils.nullClear(item.fContact))
            .setText(R.id.tv_p12_paytype, "结算方式："+ UIUtils.nullClear(item.fsetidname))
            .setText(R.id.tv_p12_shouldreceived_total, "应收金额: "+UIUtils.getTotalBigDecimal(item.fbalamount))
    }
}
