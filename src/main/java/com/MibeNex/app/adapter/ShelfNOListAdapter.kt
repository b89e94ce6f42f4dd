/*
 * Lists shelf positions from ShelfNOBean.ResultBean. It builds eight labelled strings for
 * warehouse, position number, category, part number, coefficient, capacity, base quantity and
 * floating quantity, then writes them into the p180 views in one chain.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfNOBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShelfNOListAdapter(layoutResId: Int, data: ArrayList<ShelfNOBean.ResultBean>) :
    BaseQuickAdapter<ShelfNOBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShelfNOBean.ResultBean) {

        // Text fields go through nullClear, while the four numeric fields below use
        // getNumBigDecimal.
        val fStockIDName = "仓库：" + UIUtils.nullClear(item.fStockIDName)
        val fNumber = "货位号：" + UIUtils.nullClear(item.fNumber)
        val fType = "类别：" + UIUtils.nullClear(item.fType)
        val fitemidnumber = "料号：" + UIUtils.nullClear(item.fitemidnumber)
        // fCoeQty, fMaxQty, fqty and fbosqty are all formatted by the same numeric helper before
        // labelling.
        val fCoeQty = "系数：" + UIUtils.getNumBigDecimal(item.fCoeQty)
        val fMaxQty = "容量：" + UIUtils.getNumBigDecimal(item.fMaxQty)
        val fqty = "基本数量：" + UIUtils.getNumBigDecimal(item.fqty)
        val fbosqty = "浮动数量：" + UIUtils.getNumBigDecimal(item.fbosqty)



        // Each label string is built first and then assigned, so the order of the setText calls
        // does not matter.
        holder.setText(R.id.tv_p180_house, fStockIDName)
            .setText(R.id.tv_p180_no, fNumber)
            .setText(R.id.tv_p180_type, fType)
            .setText(R.id.tv_p180_wuliao_no, fitemidnumber)
            .setText(R.id.tv_p180_factor, fCoeQty)
            .setText(R.id.tv_p180_capacity, fMaxQty)        // 容量
            .setText(R.id.tv_p180_basic_num, fqty)
            .setText(R.id.tv_p180_float_num, fbosqty)

    }

}
