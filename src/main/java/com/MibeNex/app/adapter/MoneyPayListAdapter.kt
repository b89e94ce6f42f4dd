/*
 * Shows each payment record as one row of a load-more BaseQuickAdapter. Labelled text fields go
 * through nullClear, the amount goes through getTotalBigDecimal, and two flags become the
 * audit-state text and the red or blue mark.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyPayListBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoneyPayListAdapter(layoutResId: Int, data: ArrayList<ResultBean>) :
    BaseQuickAdapter<ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultBean) {
        // fStatus 1 gives 审核 and anything else gives 未审. fROB is compared as a string, so only "1"
        // gives 蓝字, and any other value, null included, gives 红字.
        val status = if (item.fStatus != null && 1 == item.fStatus) "审核" else "未审"
        val fRob = if ("1" == item.fROB) "蓝字" else "红字"
        // The date text is cut to its first 19 characters, so the row shows the full date and
        // time.
        holder.setText(R.id.tv_time_p381, UIUtils.nullClear(item.fDate?.date?.substring(0, 19)))
            .setText(R.id.tv_system_num_p381, "系统单号：" + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_state_p381, status)
            .setText(R.id.tv_amount_p381,"金额：" + UIUtils.getTotalBigDecimal(item.fAmountFor))
            .setText(R.id.tv_supplier_p381, "供应商：" + UIUtils.nullClear(item.fsupplyidname))
            .setText(R.id.tv_receive_type_p381, "付款类型：" + UIUtils.nullClear(item.freceivetypeidname))
            .setText(R.id.tv_receive_acct_p381, "付款账户：" + UIUtils.nullClear(item.facctidname))
            .setText(R.id.tv_rmb_p381, "币别：" + UIUtils.nullClear(item.fcurrencyidname))
            .setText(R.id.tv_seller_p381, "制单人：" + UIUtils.nullClear(item.fbilleridname))
            .setText(R.id.tv_blue_p381, fRob)
    }
}
