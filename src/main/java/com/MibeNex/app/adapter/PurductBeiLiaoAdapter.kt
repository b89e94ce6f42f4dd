/*
 * Shows one row per PurductBeiLiaoListBean result: date, bill number, audit status, customer,
 * department, creator and several quantities, each set as labelled text. LoadMoreModule adds the
 * library's load-more paging.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurductBeiLiaoListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurductBeiLiaoAdapter(layoutResId: Int, data: ArrayList<PurductBeiLiaoListBean.ResultBean>)
    : BaseQuickAdapter<PurductBeiLiaoListBean.ResultBean, BaseViewHolder>(layoutResId, data),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurductBeiLiaoListBean.ResultBean) {

        val fStatus = item.fStatus
        // Only a status of exactly 1 gives 审核. A null status or any other value gives 未审, the same
        // rule as the purchase order list.
        val state: String = if (fStatus == null || fStatus != 1) {
            "未审"
        } else {
            "审核"
        }
        // The date keeps only its first ten characters. A null fDate or date passes null to
        // nullClear instead of reaching substring. All six quantities go through getNumBigDecimal,
        // the same formatter the other adapters use for quantities.
        holder.setText(R.id.tv_time_p351, UIUtils.nullClear(item.fDate?.date?.substring(0, 10))).setText(
            R.id.tv_fbillno_p351, UIUtils.nullClear(
                item.fBillNo
            )
        )
            .setText(R.id.tv_state_p351, state)
            .setText(R.id.tv_client_p351, "客户：" + UIUtils.nullClear(item.ftranidname))
            .setText(R.id.tv_department_p351, "部门：" + UIUtils.nullClear(item.fDeptIDName))
            .setText(R.id.tv_fauxqty_p351, "数量：" + UIUtils.getNumBigDecimal(item.fAuxQty))
            .setText(R.id.tv_bom_p351, "需求：" + UIUtils.getNumBigDecimal(item.fBOMQtyXQ))
            .setText(R.id.tv_commit_p351, "已领：" + UIUtils.getNumBigDecimal(item.fAuxCommitQty))
            .setText(R.id.tv_bc_p351, "未调：" + UIUtils.getNumBigDecimal(item.fBCommitQtyUn))
            .setText(R.id.tv_zz_p351, "在制：" + UIUtils.getNumBigDecimal(item.fQtyZZ))
            .setText(R.id.tv_billername_p351, "制单人：" + UIUtils.nullClear(item.fBillerIDName))

    }
}
