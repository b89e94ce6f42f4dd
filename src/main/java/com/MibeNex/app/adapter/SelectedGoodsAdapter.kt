/*
 * Shows each AddNew02SellOrderBean chosen for a sales order, with its name, quantity, stock,
 * specification and unit price.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectedGoodsAdapter(layoutResId: Int, data: ArrayList<AddNew02SellOrderBean>) :
    BaseQuickAdapter<AddNew02SellOrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: AddNew02SellOrderBean){
        // Unlike the other adapters, these values skip UIUtils.nullClear, so a null stkQty, fmodel
        // or fprice prints as the word null after its label.
        holder
            .setText(R.id.tv_goods_name,item.fname)
            .setText(R.id.et_goods_num,item.fqty.toString())
            .setText(R.id.tv_goods_stock,"库存: ${item.stkQty}")
            .setText(R.id.tv_goods_size,"规格: ${item.fmodel}")
            .setText(R.id.tv_goods_price,"单价: ${item.fprice}")

    }
}
