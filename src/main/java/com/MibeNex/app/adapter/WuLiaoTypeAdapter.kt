/*
 * Shows each GoodsClassBean result's fname as the single text of a category row; LoadMoreModule
 * lets the owning screen append further pages.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.GoodsClassBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WuLiaoTypeAdapter(layoutResId: Int, data: MutableList<GoodsClassBean.ResultBean>) :
    BaseQuickAdapter<GoodsClassBean.ResultBean, BaseViewHolder>(
        layoutResId,
        data
    ), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsClassBean.ResultBean) {
        // fname is set as is, without the nullClear step the other adapters use.
        holder.setText(R.id.tv_type_wuliao_item, item.fname)
    }
}
