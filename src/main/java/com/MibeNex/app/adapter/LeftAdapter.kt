/*
 * Puts each menu string into tv_left_item_name; the row layout id comes from the caller, and
 * BaseQuickAdapter invokes convert once per bound row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 侧边菜单，每行一个菜单名称（activity_left_item_layout）
 */
class LeftAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_left_item_name, item)
    }
}
