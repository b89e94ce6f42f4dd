/*
 * Fills one list row per SellOutListDetailBean entry, first colouring the row from the document
 * quantity fQty against the scanned quantity fQtyx, then writing eight labelled text fields.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

/**
 * 物料信息适配器
 */
class WuLiaoReCheckAdapter(layoutResId: Int, data: ArrayList<SellOutListDetailBean.ResultBean.EntryBean>) :
    BaseQuickAdapter<SellOutListDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOutListDetailBean.ResultBean.EntryBean) {
        // Tested first, so a zero fQty turns the row red even when fQtyx is also zero; BigDecimal
        // equality also compares scale, so the text must parse to a scale-0 zero such as "0".
        if (BigDecimal.ZERO == BigDecimal(UIUtils.getNumBigDecimal(item.fQty))) {
            holder.setBackgroundColor(R.id.ll_p609_root, UIUtils.getColor(R.color.color_F35162))
        } else if (UIUtils.getNumBigDecimal(item.fQty).equals(UIUtils.getNumBigDecimal(item.fQtyx),true)) {
            holder.setBackgroundColor(R.id.ll_p609_root, Color.GREEN)
        } else {
            // Every branch sets a colour because recycled rows would otherwise keep the previous
            // entry's red or green.
            holder.setBackgroundColor(R.id.ll_p609_root, Color.WHITE)
        }
        holder.setText(R.id.tv_p609_num, "物料代码: " + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p609_name, "物料: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p609_name_type, "型号:  " + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_p609_basic_num, "单据数量: " + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_p609_detail_num, "扫码数量: " + UIUtils.getNumBigDecimal(item.fQtyx))
            .setText(R.id.tv_p609_wuliao_type, "客户料号: " + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_p609_huowei, "货架: " + UIUtils.nullClear(item.fEquipmentNum.toString() + ""))
            .setText(R.id.tv_p609_fbrand, "品牌: " + UIUtils.nullClear(item.fbrand.toString() + ""))
    }
}
