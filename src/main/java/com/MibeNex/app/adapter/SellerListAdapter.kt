/*
 * Lists salespeople by name only; DraggableModule and LoadMoreModule add BaseQuickAdapter's
 * drag-to-reorder and load-more support on top of the plain binding.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellPersonBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellerListAdapter(layoutResId: Int, data: ArrayList<SellPersonBean.ResultBean>) :
    BaseQuickAdapter<SellPersonBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule, DraggableModule {
    override fun convert(holder: BaseViewHolder, item: SellPersonBean.ResultBean) {
        // The name is shown as is, with no label prefix.
        holder.setText(R.id.tv_sell_person_item_name, item.fName)
    }
}
