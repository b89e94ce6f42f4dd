/*
 * Each order-number result fills one text view in a list row, showing fhelpcode when
 * UIUtils.isLuBing() is true and fitemidnumber otherwise.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WlPopAdapter(layoutResId: Int, data: ArrayList<OrderNumBean.ResultBean>) :
    BaseQuickAdapter<OrderNumBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Read once when the adapter is built, so every row this adapter binds uses the same field.
     */
    private val luBing = UIUtils.isLuBing()

    override fun convert(holder: BaseViewHolder, item: OrderNumBean.ResultBean) {
        val fhelpcode = if (luBing) {
            item.fhelpcode
        } else {
            item.fitemidnumber
        }

        holder.setText(R.id.tv_p182_item_wl_no, UIUtils.nullClear(fhelpcode))
    }
}
