/*
 * Writes each template string into tv_model_item_name. Implementing LoadMoreModule lets
 * BaseQuickAdapter attach its load-more footer and paging callbacks to this list, driven by the
 * screen that uses it.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 模板列表，每行一个名称（model_list_item_layout）
 */
class ModelListAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_model_item_name, item)
    }
}
