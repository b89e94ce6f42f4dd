/*
 * Shows each NumGXBean.ResultBean as a number-and-name row, with both values passed through
 * UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.NumGXBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Keeps the rows it is given and implements LoadMoreModule, so the library's load-more paging can
 * be attached.
 */
class NumGXAdapter(
    layoutResId: Int,
    data: ArrayList<NumGXBean.ResultBean>
) : BaseQuickAdapter<NumGXBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: NumGXBean.ResultBean) {
        // Both views are set on every bind, so a recycled holder never keeps the previous row's
        // number or name.
        holder
            .setText(R.id.tv_num_gx_item_num, UIUtils.nullClear(item.gxNumber))
            .setText(R.id.tv_num_gx_item_name, UIUtils.nullClear(item.gxName))

    }



}
