/*
 * Renders each currency of the currency list as a row with its number and name, one ResultBean per
 * row, with load-more paging available.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.CurrencyTypeBean
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//币种管理列表
class CurrencyTypeAdapter(layoutResId:Int, data: ArrayList<CurrencyTypeBean.ResultBean>):
    BaseQuickAdapter<CurrencyTypeBean.ResultBean,BaseViewHolder>(layoutResId,data),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: CurrencyTypeBean.ResultBean) {
        // fNumber is joined to an empty string rather than passed to nullClear, so a null number
        // appears as the text "null".
        holder.setText(R.id.tv_p29_item_num, ""+item.fNumber)
            .setText(R.id.tv_p29_item_name, nullClear(item.fName))

    }
}
