/*
 * Renders each order field as one text line, choosing a format from the field's value:
 * uncontrolled fields show the raw value, others show a caption followed by a formatted number.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrder02Bean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellorderAdapterAdapter(
    layoutResId: Int,
    data: MutableList<SellOrder02Bean.ResultBean.OrderBean.TempBean>
) :
    BaseQuickAdapter<SellOrder02Bean.ResultBean.OrderBean.TempBean, BaseViewHolder>(
        layoutResId,
        data
    ), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOrder02Bean.ResultBean.OrderBean.TempBean) {
        var valueStr = "${item.fvalue}"
        // A fUnControl of 1 skips both the caption and the number formatting.
        val text = if (1 == item.fUnControl) {
            UIUtils.nullClear(valueStr)
        } else {
            // Branches are tried in order, so a value that isNumRule accepts is formatted there
            // even if it starts with a minus or with ".0000".
            when {
                UIUtils.isNumRule(valueStr) -> "%s：%s".format(
                    UIUtils.nullClear(item.fRepCap), UIUtils.getNumBigDecimal(
                        valueStr
                    )
                )
                valueStr.startsWith(".0000") -> "%s：%s".format(
                    UIUtils.nullClear(item.fRepCap),
                    "0"
                )
                // The minus is stripped before formatting and written back by the pattern, so
                // getNumBigDecimal only sees the magnitude; for "-2.5" it receives "2.5".
                valueStr.startsWith("-") -> {
                    valueStr = valueStr.substring(1)
                    "%s：-%s".format(
                        UIUtils.nullClear(item.fRepCap), UIUtils.getNumBigDecimal(
                            valueStr
                        )
                    )
                }
                else -> "%s：%s".format(
                    UIUtils.nullClear(item.fRepCap), UIUtils.nullClear(
                        valueStr
                    )
                )
            }
        }
        holder.setText(R.id.tv_single, text)
    }
}
