/*
 * Binds the line items of a warehouse transfer document, one material per row. Each row has
 * material name, code, unit and model, quantity and outgoing price and amount, and the source and
 * destination warehouses with the quantity available at the destination.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WareHouseChangeDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 仓库调拨单详情适配器
 */
class WareHouseChangeDetailAdapter (layoutResId: Int, data: ArrayList<WareHouseChangeDetailBean.ResultBean>) :
    BaseQuickAdapter<WareHouseChangeDetailBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(
        baseViewHolder: BaseViewHolder,
        entry: WareHouseChangeDetailBean.ResultBean
    ) {
        // Text fields go through UIUtils.nullClear. Quantity fields go through getNumBigDecimal,
        // the price through getPriceBigDecimal and the amount through getTotalBigDecimal, so each
        // kind of number is formatted by its own helper.
        baseViewHolder.setText(R.id.tv_fname_p299, "物料名称：" + UIUtils.nullClear(entry.fitemidname))
            .setText(R.id.tv_fnumber_p299, "物料代码：" + UIUtils.nullClear(entry.fitemidnumber))
            .setText(R.id.tv_funit_p299, "单位：" + UIUtils.nullClear(entry.funitidname))
            .setText(R.id.tv_fmodel_p299, "型号：" + UIUtils.nullClear(entry.fmodel))
            .setText(R.id.tv_num_p299, "数量：" + UIUtils.getNumBigDecimal(entry.fAuxQty))
            .setText(R.id.tv_out_warehouse_p299, "调出仓库：" + UIUtils.nullClear(entry.fscstockidname))
            .setText(R.id.tv_out_price_p299, "调出单价：" + UIUtils.getPriceBigDecimal(entry.fAuxPrice))
            .setText(R.id.tv_out_total_p299, "调出金额：" + UIUtils.getTotalBigDecimal(entry.fAmount))
            .setText(R.id.tv_in_can_use_num_p299, "调入可用量：" + UIUtils.getNumBigDecimal(entry.fCurrentHookAmount))
            .setText(R.id.tv_in_warehouse_p299, "调入仓库：" + UIUtils.nullClear(entry.fdcstockidname))
    }
}
