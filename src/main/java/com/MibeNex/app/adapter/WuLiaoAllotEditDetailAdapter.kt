/*
 * Shows one transfer-order detail line per row with labelled name, code, machine (fTxt4), employee
 * (fempname), serial number (fTxt2) and quantity. Text fields pass through nullClear, and the
 * quantity passes through getNumBigDecimal. Every view is set on each bind, so nothing from a
 * previous item is carried over.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoAllotEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *
 * 调拨单详情适配器
 */
class WuLiaoAllotEditDetailAdapter(layoutResId: Int, data: ArrayList<WuLiaoAllotEditBean.ResultBean>) :
    BaseQuickAdapter<WuLiaoAllotEditBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WuLiaoAllotEditBean.ResultBean) {
        holder.setText(R.id.tv_p537_name, "物料名称: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p537_fnumber, "物料代码: " + UIUtils.nullClear(item.fitemidfnumber))
            .setText(R.id.tv_p537_machine, "机台: " + UIUtils.nullClear(item.fTxt4))
            .setText(R.id.tv_p537_seller, "职员: " + UIUtils.nullClear(item.fempname))
            .setText(R.id.tv_p537_ftxt2, "序列号: " + UIUtils.nullClear(item.fTxt2))
            .setText(R.id.tv_p537_fqtyx, "明细数量:  " + UIUtils.getNumBigDecimal(item.fqty))
    }
}
