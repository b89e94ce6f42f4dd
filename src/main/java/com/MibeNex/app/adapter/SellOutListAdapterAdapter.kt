/*
 * Formats one order temp entry as a single text line. Entries with fUnControl == 1 show only their
 * fvalue. Others show a caption and value pair built from fRepCap and fvalue.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellOutListAdapterAdapter(layoutResId: Int, data: MutableList<SellOutListBean.ResultBean.OrderBean.TempBean>) : BaseQuickAdapter<SellOutListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOutListBean.ResultBean.OrderBean.TempBean) {
        val content: String
        content = if (1 == item.fUnControl) {
            UIUtils.nullClear(item.fvalue)
        } else {
            val value = UIUtils.nullClear(item.fvalue)
            // A value ending in five zeros, such as "12.5000000", passes through getNumBigDecimal.
            // Other values, such as "ABC", are shown unchanged.
            val newValue = if (value.endsWith("00000")) UIUtils.getNumBigDecimal(value) else value
            // The separator is a full-width colon, matching the other labels in these rows.
            String.format("%s：%s", UIUtils.nullClear(item.fRepCap), newValue)
        }
        holder.setText(R.id.tv_single, content)
    }
}
