/*
 * Shows one BOM header per row: date, BOM number, approval status, department, item name, code,
 * model, package, group, type, level, cost and drawing number. The status text is derived from
 * fStatus before the chained setText calls fill the views.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.BOMListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BOMListAdapter(layoutResId: Int, data: ArrayList<BOMListBean.ResultBean>) : BaseQuickAdapter<BOMListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, resultBean: BOMListBean.ResultBean) {
        val statusNum = resultBean.fStatus

        // Only an fStatus of exactly 1 reads as 审核; null or any other value, such as 0 or 2, shows
        // 未审.
        val fStatus = if (statusNum != null && statusNum == 1) {
            "审核"
        } else {
            "未审"
        }
        // Only the first 10 characters of fDate are shown, which is the leading date part of a
        // timestamp string. substring runs only when fDate is non-null and needs at least 10
        // characters.
        holder.setText(R.id.tv_time_p597, UIUtils.nullClear(resultBean.fDate?.substring(0, 10)))
                .setText(R.id.tv_fbillno_p597, "BOM单号：" + UIUtils.nullClear(resultBean.fBOMNumber))
                .setText(R.id.tv_state_p597, fStatus)
                .setText(R.id.tv_department_p597, "部门：" + UIUtils.nullClear(resultBean.fdeptidname))
                .setText(R.id.tv_cfname_p597, "名称：" + UIUtils.nullClear(resultBean.fitemidname))
                .setText(R.id.tv_cfnumber_p597, "代码：" + UIUtils.nullClear(resultBean.fitemidnumber))
                .setText(R.id.tv_cfmodel_p597, "型号：" + UIUtils.nullClear(resultBean.fmodel))
                .setText(R.id.tv_feng_p597, "封装：" + UIUtils.nullClear(resultBean.fitemidhelpcode))
                .setText(R.id.tv_group_p597, "BOM组：" + UIUtils.nullClear(resultBean.fparentidname))
                .setText(R.id.tv_type_p597, "BOM类型：" + UIUtils.nullClear(resultBean.fbomtypename))
                .setText(R.id.tv_typenum_p597, "BOM层级：" + UIUtils.nullClear(resultBean.flevel.toString()))
                .setText(R.id.tv_famount_p597, "成本：" + UIUtils.getTotalBigDecimal(resultBean.fTTCost))
                .setText(R.id.tv_tuno_p597, "图号：" + UIUtils.nullClear(resultBean.fChartNumber))
    }
}
