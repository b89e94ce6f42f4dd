/*
 * Binds each product-type record to a load-more list row by writing its fname, through
 * UIUtils.nullClear, into a single text view as BaseQuickAdapter binds each item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductTypeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductTypeListAdapter(layoutResId: Int, data: MutableList<ProductTypeListBean.ResultBean>
) : BaseQuickAdapter<ProductTypeListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: ProductTypeListBean.ResultBean) {
        helper.setText(R.id.tv_sell_person_item_name, UIUtils.nullClear(item.fname))
    }
}
