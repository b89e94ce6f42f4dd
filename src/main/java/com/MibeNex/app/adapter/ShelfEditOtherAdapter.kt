/*
 * Binds each ShelfPanDianBean.ResultBean to a row of eight labelled material fields and recolours
 * the row from isSuccess. The data list passed in is handed straight to BaseQuickAdapter, which
 * calls convert for every row it shows.
 */
package com.MibeNex.app.adapter

import android.widget.LinearLayout
import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfPanDianBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * LoadMoreModule and DraggableModule switch on the library's paging and drag-to-reorder support
 * for this adapter.
 */
class ShelfEditOtherAdapter(layoutResId: Int, data: ArrayList<ShelfPanDianBean.ResultBean>) :
    BaseQuickAdapter<ShelfPanDianBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule,
    DraggableModule {
    override fun convert(holder: BaseViewHolder, item: ShelfPanDianBean.ResultBean) {
        // Text fields go through nullClear and the quantity goes through getNumBigDecimal before
        // the Chinese label is prepended, so a missing value never reaches the view as raw null.
        holder.setText(R.id.tv_name_p283, "物料名称：" + UIUtils.nullClear(item.fName))
            .setText(R.id.tv_fnumber_p283, "物料代码：" + UIUtils.nullClear(item.fNumber))
            .setText(R.id.tv_funit_p283, "单位：" + UIUtils.nullClear(item.fUnitIDName))
            .setText(R.id.tv_fmodel_p283, "型号：" + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_warehouse_p283, "仓库：" + UIUtils.nullClear(item.fdefaultlocName))
            .setText(R.id.tv_num_p283, "数量：" + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_fhelpcode_p283, "料号：" + UIUtils.nullClear(item.fHelpCode))
            .setText(R.id.tv_fbatchno_p283, "批号：" + UIUtils.nullClear(item.fBatchNo))

        // Fetched after the text is set; only its background changes, and that happens on every
        // bind.
        val ll = holder.getView<LinearLayout>(R.id.ll_bg_p283)
        // Rows with isSuccess == 2 are highlighted
        if (item.isSuccess != null && item.isSuccess == 2) {
            ll.setBackgroundColor(UIUtils.getColor(R.color.color_70e93a57))
        } else {
            // Reset to white so a recycled row does not keep the highlight of an item it showed
            // earlier.
            ll.setBackgroundColor(UIUtils.getColor(R.color.white))
        }
    }
}
