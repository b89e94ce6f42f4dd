/*
 * Writes each reason string into tv_rerson_item_name. Implementing LoadMoreModule lets
 * BaseQuickAdapter attach its load-more footer and paging callbacks, driven by the screen that
 * uses it.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 失败原因列表，每行一条原因（rerson_item_layout）
 */
class RersonAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_rerson_item_name, item)
    }
}
