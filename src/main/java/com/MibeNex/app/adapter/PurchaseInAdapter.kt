/*
 * Binds scanned purchase-receipt lines, showing the ordered, unfilled and scanned quantities of
 * each material and tinting the row to mark lines whose scanned quantity has reached the unfilled
 * quantity.
 */
package com.MibeNex.app.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseInAdapter(layoutResId: Int, data: MutableList<OrderNumBean.ResultBean>) :
    BaseQuickAdapter<OrderNumBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: OrderNumBean.ResultBean) {
        // Green when unfilled is less than or equal to scanned: unfilled 5 with scanned 5 or 6
        // gives green, scanned 3 gives white. Both branches set a colour because row views are
        // recycled, so a row would otherwise keep the previous item's green.
        if (UIUtils.getNumBigDecimal(item.fauxqtyun).compareTo(UIUtils.getNumBigDecimal(item.fauxqty)) <= 0) {
            holder.setBackgroundColor(R.id.ll_p101_item_root, Color.GREEN)
        } else {
            holder.setBackgroundColor(R.id.ll_p101_item_root, Color.WHITE)
        }
        holder.setText(R.id.tv_p101_item_wl_name, "物料名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p101_item_wl_num, "物料代码：" + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p101_item_01_number, "订单数量：" + UIUtils.getNumBigDecimal(item.fauxqtydd))
            .setText(R.id.tv_p101_item_02_number, "未交数量：" + UIUtils.getNumBigDecimal(item.fauxqtyun))
            .setText(R.id.tv_p101_item_03_number, "扫码数量：" + UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(R.id.tv_p101_item_fhelpcode, "编号：" + UIUtils.nullClear(item.fhelpcode))
    }
}
