/*
 * Binds one row of the process list from a NumLXBean.ResultBean. It shows the bill number,
 * date-time, fed quantity, product name, internal id and material code, each after a label.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.NumLXBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Function(作用):流程单列表适配器
 */
class NumLXAdapter(
    layoutResId: Int,
    data: ArrayList<NumLXBean.ResultBean>
) : BaseQuickAdapter<NumLXBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    /**
     * Called for every bind, so all six TextViews are set again for each recycled holder.
     */
    override fun convert(holder: BaseViewHolder, item: NumLXBean.ResultBean) {
        // The date keeps the first 19 characters of fDate.date and needs at least that many. The
        // quantity uses UIUtils.getNumBigDecimal, while fInterID and fitemidnumber go straight
        // into their templates without nullClear.
        holder
            .setText(R.id.tv_fbillno_p365, "流程单号：${UIUtils.nullClear(item.fBillNo)}")
            .setText(R.id.tv_time_p365, "单据日期：${UIUtils.nullClear(item.fDate?.date?.substring(0, 19))}")
            .setText(R.id.tv_tl_num_p365, "投料数量：${UIUtils.getNumBigDecimal( item.fQtyTL)}")
            .setText(R.id.tv_cpname_p365, "产品名称：${UIUtils.nullClear(item.fCPName)}")
            .setText(R.id.tv_finterid_p365, "单据内码：${item.fInterID}")
            .setText(R.id.tv_fnumber_p365, "物料代码：${item.fitemidnumber}")

    }

}
