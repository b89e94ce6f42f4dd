/*
 * Shows each goods category as a single text row holding its fname, with LoadMoreModule available
 * for paging.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.GoodsTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GoodsTypeAdater(layoutResId: Int, data: ArrayList<GoodsTypeBean.ResultBean>) :
    BaseQuickAdapter<GoodsTypeBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsTypeBean.ResultBean) {
        // This is set on every bind, so a recycled row always shows the current item's name.
        holder.setText(R.id.tv_p11_item_text,item.fname)
    }


}
