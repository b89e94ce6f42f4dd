/*
 * Binds WuLiaoScanEditReChechBean results into rows showing serial number, item, model, received
 * quantity, entry number and box code, and highlights a row when its isSelected flag is 1.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoScanEditReChechBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 物料信息适配器
 */
class WuLiaoScanEditReChechAdapter(layoutResId: Int, data: MutableList<WuLiaoScanEditReChechBean.ResultBean>) :
    BaseQuickAdapter<WuLiaoScanEditReChechBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WuLiaoScanEditReChechBean.ResultBean) {
        holder.setText(R.id.tv_p502_ftxt2, "序列号: " + UIUtils.nullClear(item.fTxt2))
            .setText(R.id.tv_p502_name, "物料: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p502_name_type, "型号:  " + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_p502_basic_num, "实收数量: " + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p502_fentryid, "分录号: " + UIUtils.nullClear(item.fentryid.toString() + ""))
            .setText(R.id.tv_p502_fcodeyc, "箱号: " + UIUtils.nullClear(item.fCodeYC))
            .setBackgroundColor(R.id.iv_p502_bg, if(1==item.isSelected) UIUtils.getColor(R.color.color_FB7E93)  else Color.WHITE)
    }
}
