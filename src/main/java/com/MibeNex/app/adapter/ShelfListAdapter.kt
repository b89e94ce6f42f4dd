/*
 * Renders shelf records from ShelfListBean.ResultBean as eleven labelled text fields: shelf
 * number, item code, name, model, unit, quantity, floating quantity, warehouse, part number,
 * capacity and brand. Nothing else in the row changes per item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Supports load-more and dragging through the library modules; the list it is given becomes the
 * adapter's backing data.
 */
class ShelfListAdapter(layoutResId: Int, data: ArrayList<ShelfListBean.ResultBean>) :
    BaseQuickAdapter<ShelfListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule, DraggableModule {

    override fun convert(holder: BaseViewHolder, item: ShelfListBean.ResultBean) {
        // Strings pass through nullClear and the three numeric fields fQty, fBOSQty and fmaxqty
        // pass through getNumBigDecimal; the labels here use an ASCII colon and space, unlike the
        // full-width colon in the edit adapters.
        holder.setText(R.id.tv_p175_shelf_no, "货架号: " + UIUtils.nullClear(item.fNumber))
            .setText(R.id.tv_p175_num, "编号: " + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p175_name, "品名: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p175_name_type, "型号: " + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_p175_unit, "单位: " + UIUtils.nullClear(item.funitidname))
            .setText(R.id.tv_p175_basic_num, "数量: " + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_p175_float_rate, "浮动: " + UIUtils.getNumBigDecimal(item.fBOSQty))
            .setText(R.id.tv_p175_house, "仓库: " + UIUtils.nullClear(item.fstockidname))
            .setText(R.id.tv_p175_helpcode, "料号: " + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_p175_maxqty, "容量: " + UIUtils.getNumBigDecimal(item.fmaxqty))
            .setText(R.id.tv_p175_fbrand, "品牌: " + UIUtils.nullClear(item.fBrand))
    }
}
