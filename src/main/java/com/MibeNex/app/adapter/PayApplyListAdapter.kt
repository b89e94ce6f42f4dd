/*
 * Binds each payment application record to one row of a paged list. convert turns the record's
 * date, approval status, supplier, bill number, settlement account and four amounts into labelled
 * strings, then writes them into the row's text views in one setText chain. BaseQuickAdapter calls
 * convert for every row it binds, and LoadMoreModule gives the adapter its load-more paging
 * support.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PayApplyListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayApplyListAdapter(layoutResId: Int, data: MutableList<PayApplyListBean.ResultBean>) :
    BaseQuickAdapter<PayApplyListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PayApplyListBean.ResultBean) {

        // Only the first ten characters of the date string are kept, so a non-null date must be at
        // least ten characters long or substring throws; a null fDate or null date passes null to
        // nullClear instead.
        val timeClear =
            UIUtils.nullClear(if (item.fDate?.date != null) item.fDate?.date?.substring(0, 10) else null)

        // Only an fStatus of exactly 1 shows 审核; null, 0 or any other number shows 未审.
        val statusClear = if (item.fStatus != null && 1 == item.fStatus) "审核" else "未审"
        val companyClear = "供应商：${UIUtils.nullClear(item.fsupplyidname)}"
        val systemNoClear = "系统单号：${UIUtils.nullClear(item.fBillNo)}"
        val accountNameClear = "结算账户：${UIUtils.nullClear(item.facctidname)}"
        val priceOriginClear = "原币实付：${UIUtils.getPriceBigDecimal(item.fPayAmountFor)}"
        val priceLocalClear = "本币核销：${UIUtils.getPriceBigDecimal(item.fAmount)}"
        val priceVerifyClear = "原币核销：${UIUtils.getPriceBigDecimal(item.fAmountFor)}"
        val priceUnLocalClear = "本币未执：${UIUtils.getPriceBigDecimal(item.fCheckAmountForUn)}"

        // Amounts go through getPriceBigDecimal while text fields go through nullClear, and every
        // value except the date and status carries its Chinese label prefix.
        holder.setText(R.id.tv_time_p223, timeClear)
            .setText(R.id.tv_supplier_name_p223, companyClear)
            .setText(R.id.tv_state_p223, statusClear)
            .setText(R.id.tv_system_num_p223, systemNoClear)
            .setText(R.id.tv_acct_name_p223, accountNameClear)
            .setText(R.id.tv_pay_amount_for_p223, priceOriginClear)   //原币实付
            .setText(R.id.tv_amount_p223, priceLocalClear)   //本币核销
            .setText(R.id.tv_amount_for_p223, priceVerifyClear)   //原币核销
            .setText(R.id.tv_amount_un_p223, priceUnLocalClear)   //本币未执
    }
}
