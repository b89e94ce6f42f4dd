/*
 * Binds each purchase-application record to a row of a load-more list. convert trims the date,
 * maps fStatus to a review label and picks the customer field by the ningxin flag. It then writes
 * the fields in one chain, leaving the amount and profit lines blank when UIUtils.isNull reports
 * no value.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseApplyListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseApplyAdapter(layoutResId: Int, data: ArrayList<PurchaseApplyListBean.ResultBean>
) : BaseQuickAdapter<PurchaseApplyListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * Assigned once in init from UIUtils.isNingXinT(), so every row of one adapter takes its
     * customer text from the same field.
     */
    private val ningxin: Boolean

    init {
        ningxin = UIUtils.isNingXinT()
    }

    override fun convert(helper: BaseViewHolder, item: PurchaseApplyListBean.ResultBean) {
        val fdate = item.fDate?.date?.substring(0, 10)
        val status: String
        // Only fStatus equal to 1 gives "审核"; null or any other value gives "未审".
        if (item.fStatus == null || item.fStatus != 1) {
            status = "未审"
        } else {
            status = "审核"
        }
        val client: String
        // With ningxin the customer text comes from fentryText3, otherwise from ftranidname.
        client = if (ningxin) {
            UIUtils.nullClear(item.fentryText3)
        } else {
            UIUtils.nullClear(item.ftranidname)
        }
        // setGone hides tv_source_p229 only when fSourceInterId is exactly 0; a null or non-zero
        // id leaves it visible. The stocking-amount and profit lines get empty text instead of a
        // bare label when UIUtils.isNull reports no value.
        helper.setText(R.id.tv_time_p229, UIUtils.nullClear(fdate))
            .setText(R.id.tv_fbillno_p229, UIUtils.nullClear(item.FBillNo))
            .setText(R.id.tv_state_p229, status)
            .setText(R.id.tv_client_p229, "客户：$client")
            .setText(R.id.tv_department_p229, "部门：" + UIUtils.nullClear(item.fdeptidname))
            .setText(R.id.tv_fauxqty_p229, "数量：" + UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(R.id.tv_billername_p229, "申请人：" + UIUtils.nullClear(item.fempidname))
            .setText(
                R.id.tv_beihuofamount_p229,
                if (UIUtils.isNull(item.beihuoFAmount)) "" else "备货金额：" + UIUtils.getTotalBigDecimal(
                    item.beihuoFAmount
                )
            )
            .setText(
                R.id.tv_profit_p229,
                if (!UIUtils.isNull(item.fEntryNum2)) "利润：" + UIUtils.getTotalBigDecimal(
                    item.fEntryNum2
                ) else ""
            )
            .setGone(R.id.tv_source_p229, null != item.fSourceInterId && item.fSourceInterId == 0)
    }
}
