/*
 * Binds each sales-order goods line to a row: name, part number, quantity with unit, unit price,
 * warehouse, line amount and package count. The base quick adapter calls convert once per bound
 * item, and LoadMoreModule lets the list add load-more paging.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class AddGoodsSlideAdapter(layoutResId: Int, data: MutableList<AddNew02SellOrderBean>) : BaseQuickAdapter<AddNew02SellOrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: AddNew02SellOrderBean) {

        helper.setText(R.id.tv_p583_item_name, item.fname)
                .setText(R.id.tv_p583_item_number, String.format("料号: %s", UIUtils.nullClear(item.fitemidnumber)))
                .setText(R.id.tv_p583_item_num, String.format("数量: %s%s", UIUtils.getNumBigDecimal(item.fqty), item.funitidname))
                .setText(R.id.tv_p583_item_single_price, "单价: ¥" + UIUtils.getPriceBigDecimal(item.fprice))
                .setText(R.id.tv_p583_item_warehouse, "仓库: " + UIUtils.nullClear(item.fdefaultlocname))
                .setText(R.id.tv_p583_item_total_price, "金额: ¥" + UIUtils.getTotalBigDecimal(item.fqty.multiply(BigDecimal(UIUtils.getPriceBigDecimal(item.fprice)))))
                .setText(R.id.tv_p583_item_baofqty, "包数: " + UIUtils.getNumBigDecimal(item.baoFQty))
    }
}
