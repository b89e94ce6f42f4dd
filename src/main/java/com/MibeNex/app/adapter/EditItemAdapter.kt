/*
 * Lists order items for selection, one per row, showing the item code and three quantities for
 * each.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 订单物料选择的适配器
 */
class EditItemAdapter(layoutResId: Int, data: ArrayList<OrderNumBean.ResultBean>) : BaseQuickAdapter<OrderNumBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: OrderNumBean.ResultBean) {
        // The code goes through UIUtils.nullClear, and the order, undelivered and scanned
        // quantities all go through UIUtils.getNumBigDecimal, so all three share one number
        // format.
        holder.setText(R.id.tv_p132_item_num, "物料代码: ${UIUtils.nullClear(item.fitemidnumber)}")
                .setText(R.id.tv_p132_item_01_number, "订单数量: ${UIUtils.getNumBigDecimal(item.fauxqtydd)}")
                .setText(R.id.tv_p132_item_02_number, "未交数量: ${UIUtils.getNumBigDecimal(item.fauxqtyun)}")
                .setText(R.id.tv_p132_item_03_number, "扫码数量: ${UIUtils.getNumBigDecimal(item.fauxqty)}")

    }

}
