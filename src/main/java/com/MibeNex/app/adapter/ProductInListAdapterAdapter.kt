/*
 * Renders one temp entry of an order as a single text cell: either the bare value, or the caption
 * and value joined by a full-width colon.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductInListAdapterAdapter(layoutResId: Int, data: MutableList<ProductInListBean.ResultBean.OrderBean.TempBean>) :
        BaseQuickAdapter<ProductInListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ProductInListBean.ResultBean.OrderBean.TempBean) {
        val value: String
        // Only FUnControl equal to 1 shows fvalue without its FRepCap caption.
        if (item.FUnControl == 1) {
            value = UIUtils.nullClear(item.fvalue)
        } else {
            var fvalue = UIUtils.nullClear(item.fvalue)
            // A value such as 3.500000 ends in five zeros, so it is passed through
            // UIUtils.getNumBigDecimal before display. A value such as 3.5 is shown as it is.
            if (fvalue.endsWith("00000")) {
                fvalue = UIUtils.getNumBigDecimal(fvalue)
            }
            value = String.format("%s：%s", UIUtils.nullClear(item.FRepCap), fvalue)
        }
        helper.setText(R.id.tv_single, value)
    }
}
