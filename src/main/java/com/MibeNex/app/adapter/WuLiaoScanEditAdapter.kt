/*
 * Binds ShelfEditBean results into list rows, marking a row green when its formatted document
 * quantity fqty matches its scanned quantity fqtyx as text and white otherwise, then writing time,
 * item, quantity, entry and line-count labels.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 物料信息适配器
 */
class WuLiaoScanEditAdapter(layoutResId: Int, data: MutableList<ShelfEditBean.ResultBean>) :
    BaseQuickAdapter<ShelfEditBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShelfEditBean.ResultBean) {
        if (UIUtils.getNumBigDecimal(item.fqty).equals(UIUtils.getNumBigDecimal(item.fqtyx), true)) {
            holder.setBackgroundColor(R.id.ll_p356_root, Color.GREEN)
        } else {
            // The white branch resets rows that are reused after showing a matched item.
            holder.setBackgroundColor(R.id.ll_p356_root, Color.WHITE)
        }
        // Safe calls make a missing fTime or date reach nullClear as null; otherwise only the
        // first 19 characters of the date text are shown.
        holder.setText(R.id.tv_p356_time, "时间: " + UIUtils.nullClear(item.fTime?.date?.substring(0,19)))
            .setText(R.id.tv_p356_num, "物料代码: " + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p356_name, "物料: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p356_name_type, "型号:  " + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_p356_basic_num, "单据数量: " + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p356_detail_num, "扫码数量: " + UIUtils.getNumBigDecimal(item.fqtyx))
            .setText(R.id.tv_p356_wuliao_type, "客户料号: " + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_p356_fentryid, "分录号: " + UIUtils.nullClear(item.fentryid.toString() + ""))
            .setText(R.id.tv_p356_xlhqty, "行数: " + UIUtils.getNumBigDecimal(item.xlhfqty))
    }
}
