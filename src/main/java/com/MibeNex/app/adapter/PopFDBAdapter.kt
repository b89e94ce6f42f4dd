/*
 * Feeds a popup list with one row per account, writing each item's fAcctName directly into the
 * row's single text view with no nullClear and no label.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.FDBBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PopFDBAdapter(layoutResId: Int, data: ArrayList<FDBBean.ResultBean>) :
    BaseQuickAdapter<FDBBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FDBBean.ResultBean) {
        holder.setText(R.id.tv_fdb_pop_text, item.fAcctName)
    }
}
