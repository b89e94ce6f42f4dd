/*
 * Shows each source-bill lookup result as eight labelled lines: internal id, bill number, material
 * name, serial, quantity, transaction type, entry id and model. The adapter only formats text; it
 * holds no state and makes no comparison between fields.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoFindFSourceFBillnoEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *
 * 调拨单适配器
 */
class WuLiaoFindFSourceFBillnoEditAdapter(
    layoutResId: Int,
    data: MutableList<WuLiaoFindFSourceFBillnoEditBean.ResultBean>
) : BaseQuickAdapter<WuLiaoFindFSourceFBillnoEditBean.ResultBean, BaseViewHolder>(
    layoutResId,
    data
),
    LoadMoreModule {
    override fun convert(
        holder: BaseViewHolder,
        item: WuLiaoFindFSourceFBillnoEditBean.ResultBean
    ) {
        // The id, transaction type and entry id are turned into text with toString before
        // nullClear. The strings go to nullClear directly, and the quantity goes to
        // getNumBigDecimal.
        holder.setText(R.id.tv_p535_finterid, "单据内码: " + UIUtils.nullClear(item.fInterID.toString()))
            .setText(R.id.tv_p535_fbillno, "系统单号: " + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_p535_fname, "物料名称: " + UIUtils.nullClear(item.fName))
            .setText(R.id.tv_p535_fxlh, "序列号: " + UIUtils.nullClear(item.fxlh))
            .setText(R.id.tv_p535_fqty, "数量: " + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p535_ftrantype, "单据类型: " + UIUtils.nullClear(item.ftrantype.toString()))
            .setText(R.id.tv_p535_fentryid, "分录号: " + UIUtils.nullClear(item.fEntryID.toString()))
            .setText(R.id.tv_p535_fmodel, "型号: " + UIUtils.nullClear(item.fModel))
    }
}
