/*
 * Binds purchase-order temporary entries to one text view. Unless fUnControl is exactly 1, the
 * value is captioned and formatted according to its shape.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseOrder02Bean
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.isNumRule
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseOrderAdapterAdapter(layoutResId: Int, data: MutableList<PurchaseOrder02Bean.ResultBean.OrderBean.TempBean>) :
    BaseQuickAdapter<PurchaseOrder02Bean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseOrder02Bean.ResultBean.OrderBean.TempBean) {
        // The string template turns a null fvalue into the text "null", so the checks below never
        // receive null.
        val itemValue = "${item.fvalue}"
        // Values that pass isNumRule are checked first. Next, anything starting with ".0000" shows
        // as 0. A leading "-" is stripped, the rest is formatted, and the sign is added back, so
        // "-12.5" formats "12.5".
        val tipMsg = if (null == item.fUnControl || item.fUnControl != 1) {
            if (isNumRule(itemValue)) {
                val showValue = getNumBigDecimal(itemValue)
                "%s：%s".format(nullClear(item.fRepCap), showValue)
            } else if (itemValue.startsWith(".0000")) {
                "%s：%s".format(nullClear(item.fRepCap), "0")
            } else if (itemValue.startsWith("-")) {
                val factValue = itemValue.substring(1)
                "%s：-%s".format(nullClear(item.fRepCap), getNumBigDecimal(factValue))
            } else {
                "%s：%s".format(nullClear(item.fRepCap), nullClear(itemValue))
            }
        } else {
            // Exactly 1 shows the bare value without a caption.
            nullClear(itemValue)
        }
        holder.setText(R.id.tv_single, tipMsg)
    }

}
