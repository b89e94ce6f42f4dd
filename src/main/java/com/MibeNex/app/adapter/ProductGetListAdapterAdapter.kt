/*
 * Shows one line of text per TempBean row in a picking list, either the raw value or a
 * "FRepCap：value" pair depending on fUnControl.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductGetListAdapterAdapter(
    layoutResId: Int,
    data: MutableList<ProductLingLiaoListBean.ResultBean.OrderBean.TempBean>,
) : BaseQuickAdapter<ProductLingLiaoListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {

    /**
     * Builds the text in one of two branches and writes it to the single text view.
     */
    override fun convert(helper: BaseViewHolder, item: ProductLingLiaoListBean.ResultBean.OrderBean.TempBean) {
        val value: String
        // Only an fUnControl of exactly 1 shows the cleaned fvalue on its own; null or any other
        // number takes the labelled form.
        if (null != item.fUnControl && 1 == item.fUnControl) {
            value = UIUtils.nullClear(item.fvalue)
        } else {
            val fValue = UIUtils.nullClear(item.fvalue)
            // The separator in the format string is a full-width colon. A value ending in five
            // zeros, such as "12.5000000", is passed through getNumBigDecimal, while "12.5" is
            // shown unchanged.
            value =
                String.format("%s：%s", UIUtils.nullClear(item.FRepCap), if (fValue.endsWith("00000")) UIUtils.getNumBigDecimal(fValue) else fValue)
        }
        helper.setText(R.id.tv_single, value)
    }
}
