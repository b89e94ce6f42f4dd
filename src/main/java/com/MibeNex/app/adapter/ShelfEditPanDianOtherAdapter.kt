/*
 * Shows stock-count rows of ShelfPanDianBean.ResultBean with labelled name, code, unit, model,
 * warehouse, quantity, floating quantity and part number. Unlike ShelfEditOtherAdapter it has no
 * background highlighting, so nothing else in a row changes per item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfPanDianBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Uses the same bean type as ShelfEditOtherAdapter, but binds to the p279 layout ids, so the
 * layout passed in must contain them.
 */
class ShelfEditPanDianOtherAdapter(layoutResId: Int, data: ArrayList<ShelfPanDianBean.ResultBean>) :
    BaseQuickAdapter<ShelfPanDianBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule,
    DraggableModule {
    override fun convert(holder: BaseViewHolder, item: ShelfPanDianBean.ResultBean) {
        // All eight setText calls return the holder, so they chain; getNumBigDecimal formats both
        // fqty and fbosqty.
        holder.setText(R.id.tv_name_p279, "物料名称：" + UIUtils.nullClear(item.fName))
            .setText(R.id.tv_fnumber_p279, "物料代码：" + UIUtils.nullClear(item.fNumber))
            .setText(R.id.tv_funit_p279, "单位：" + UIUtils.nullClear(item.fUnitIDName))
            .setText(R.id.tv_fmodel_p279, "型号：" + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_warehouse_p279, "仓库：" + UIUtils.nullClear(item.fdefaultlocName))
            .setText(R.id.tv_num_p279, "数量：" + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_fbosqty_p279, "浮动数量：" + UIUtils.getNumBigDecimal(item.fbosqty))
            .setText(R.id.tv_fhelpcode_p279, "料号：" + UIUtils.nullClear(item.fHelpCode))
    }
}
