/*
 * Binds each string of the list into the tv_address_item_name view of the row layout the caller
 * passes; BaseQuickAdapter calls convert for every bound row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 省、市、区县列表，每行一个名称（address_item_layout）
 */
class AddressAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_address_item_name, item)
    }
}
