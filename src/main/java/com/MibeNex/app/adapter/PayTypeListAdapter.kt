/*
 * Shows one payment type per row, writing only the item's fName, passed through UIUtils.nullClear,
 * into the row's single text view, with load-more paging from LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PayTypeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayTypeListAdapter(layoutResId: Int, data: MutableList<PayTypeListBean.ResultBean>?) :
    BaseQuickAdapter<PayTypeListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PayTypeListBean.ResultBean) {
        holder.setText(R.id.tv_p93_item_name, UIUtils.nullClear(item.fName))

    }
}
