/*
 * Binds each supply order row into a list item, shading rows whose entry ID is 0 and filling
 * labelled text fields with the item's name, code, spec and three quantities.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.XLHSupplyOrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class XLHSupplySellOrderAdapter (layoutResId: Int, data: ArrayList<XLHSupplyOrderBean.ResultBean>) :
    BaseQuickAdapter<XLHSupplyOrderBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: XLHSupplyOrderBean.ResultBean) {
        // Entry ID 0 gets the half-black background and any other value gets white. Both branches
        // set a color because recycled item views would otherwise keep the previous row's color.
        if(item.getFEntryID() == 0){
            holder.setBackgroundColor(R.id.ll_p156_root, UIUtils.getColor(R.color.half_half_half_black))
        } else {
            holder.setBackgroundColor(R.id.ll_p156_root, Color.WHITE)
        }
        // Each text field passes through UIUtils.nullClear, and each quantity through
        // UIUtils.getNumBigDecimal, before its label prefix is added.
        holder.setText(
            R.id.tv_p156_item_wl_name,
            "名称：" + UIUtils.nullClear(item.getFname())
        ).setText(
            R.id.tv_p156_item_wl_num,
            "代码：" + UIUtils.nullClear(item.getFnumber())
        ).setText(R.id.tv_p156_item_01_number, "规格：" + UIUtils.nullClear(item.getFmodel())
        ).setText(R.id.tv_p156_fxlhqty, "录入：" + UIUtils.getNumBigDecimal(item.getFXLHQty())
        ).setText(R.id.tv_p156_fqty, "数量：" + UIUtils.getNumBigDecimal(item.getFQty())
        ).setText(R.id.tv_p156_baofqty, "包数：" + UIUtils.getNumBigDecimal(item.getBaoFQty())
        )
    }
}
