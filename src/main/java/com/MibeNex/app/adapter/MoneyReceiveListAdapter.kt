/*
 * Binds one row of the money-receipt list. It first turns two status codes into labels, then fills
 * the date-time, bill number, amount and unsettled amount, and the customer, receipt type,
 * account, currency and salesperson names. Amounts pass through UIUtils.getTotalBigDecimal, and
 * text fields through UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyReceiveListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Holds the rows passed in and implements LoadMoreModule so that the library's load-more paging
 * can be attached.
 */
class MoneyReceiveListAdapter(
    layoutResId: Int,
    data: ArrayList<MoneyReceiveListBean.ResultBean>
) : BaseQuickAdapter<MoneyReceiveListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    /**
     * Runs on every bind, so both derived labels are computed again for each row rather than
     * cached.
     */
    override fun convert(holder: BaseViewHolder, item: MoneyReceiveListBean.ResultBean) {
        
        // Only an fStatus of 1 gives the audited label. A null status or any other value, such as
        // 0 or 2, gives the unaudited label.
        var state = if (null != item.fStatus && 1 == item.fStatus){
            "审核"
        } else {
            "未审"
        }
        // Only the exact string "1" maps to the blue-slip label. A null value, an empty string or
        // any other code falls through to the red-slip label.
        val fRob = if (item.fROB == "1"){
            "蓝字"
        } else {
            "红字"
        }
        // The time keeps the first 19 characters of fDate.date, so that string, when present, must
        // have at least 19 characters.
        holder
            .setText(
                R.id.tv_time_p379,
                UIUtils.nullClear(item.fDate?.date?.substring(0, 19))
            )
            .setText(R.id.tv_system_num_p379, "系统单号：${UIUtils.nullClear(item.fBillNo)}")
            .setText(R.id.tv_state_p379, state)
            .setText(R.id.tv_amount_p379, "金额：${UIUtils.getTotalBigDecimal(item.fAmountFor)}")
            .setText(R.id.tv_amount_wjs_p379, "未结算：${UIUtils.getTotalBigDecimal(item.fWJSAmount)}")
            .setText(R.id.tv_client_p379, "客户：${UIUtils.nullClear(item.fcustomeridName)}")
            .setText(R.id.tv_receive_type_p379, "收款类型：${UIUtils.nullClear(item.freceivetypeidname)}")
            .setText(
                R.id.tv_receive_acct_p379,
                "收款账户：${UIUtils.nullClear(item.facctidname)}"
            )
            .setText(R.id.tv_rmb_p379, "币别：${UIUtils.nullClear(item.fcurrencyidname)}")
            .setText(R.id.tv_seller_p379, "业务员：${UIUtils.nullClear(item.fempidname)}")
            .setText(R.id.tv_blue_p379, fRob)

    }

}
