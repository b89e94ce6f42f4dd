/*
 * Shows a short summary of ShelfListDetailBean.ResultBean records: date, material, quantity,
 * model, warehouse and shelf position. It reads the same bean as ShelfListDetailAdapter but shows
 * fewer fields and has no selection icon.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShelfOrderDetailAdapter(layoutResId: Int, data: ArrayList<ShelfListDetailBean.ResultBean>) :
    BaseQuickAdapter<ShelfListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShelfListDetailBean.ResultBean) {
        // substring(0, 10) keeps only the first ten characters of the date string, so it needs at
        // least that many; a null fDate or date gives null to nullClear.
        holder.setText(R.id.tv_p611_time, "时间: " + UIUtils.nullClear(item.fDate?.date?.substring(0, 10)))
            .setText(R.id.tv_p611_name, "物料: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p611_fqty, "数量: " + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_p611_fmodel, "型号:  " + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_p611_house, "仓库: " + UIUtils.nullClear(item.fStockIDName))
            .setText(R.id.tv_p611_shelf, "货位: " + UIUtils.nullClear(item.fNumber))

    }
}
