/*
 * Binds each option string into tv_p218_name of the row layout the caller supplies;
 * BaseQuickAdapter calls convert for each row it binds, with no other per-item work.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 弹窗里的文字选项列表（pop_text_item_layout），与 TextAdapter 相同
 */
class Text02Adapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_p218_name, item)
    }
}
