/*
 * Binds each option string into tv_p565_name of the caller's row layout; BaseQuickAdapter supplies
 * the holder and calls convert once for every bound row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 小号文字选项列表（pop_text_p565_item_layout）
 */
class TextSmallAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_p565_name, item)
    }
}
