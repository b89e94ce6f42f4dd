/*
 * Sets each option string into tv_grid_item_name. The grid arrangement comes from the
 * RecyclerView's layout manager; this adapter binds rows just as a list adapter does.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 网格排列的文字选项（pop_text_item_grid_layout）
 */
class TextGridAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_grid_item_name, item)
    }
}
