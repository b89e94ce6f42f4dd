/*
 * Binds order lines to rows, tinting each row's root layout by item state and listing material
 * name and code, order, undelivered, scanned and package counts, plus the serial number.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import com.MibeNex.app.R
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellOutAdapter(layoutResId: Int, data: ArrayList<OrderNumBean.ResultBean>) :
    BaseQuickAdapter<OrderNumBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: OrderNumBean.ResultBean) {

        // Background precedence: fItemID 0 gives the half red tint; otherwise fdefaultloc 0 gives
        // the half black tint, and anything else gives white. Every branch sets a colour, so a
        // recycled row loses its previous tint.
        if (item.fItemID == 0) {
            holder.setBackgroundColor(R.id.ll_p135_root, UIUtils.getColor(R.color.dy_red_half))
        } else {

            if (item.fdefaultloc==0){
                holder.setBackgroundColor(R.id.ll_p135_root, UIUtils.getColor(R.color.half_half_black))
            }else{
                holder.setBackgroundColor(R.id.ll_p135_root, Color.WHITE)
            }
        }
        // Quantities are appended as the formatter's returned value; texts go through nullClear
        // like the other adapters.
        holder.setText(R.id.tv_p135_item_wl_name, "物料名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p135_item_wl_num, "物料代码：" + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p135_item_01_number, "订单数量：" + UIUtils.getNumBigDecimal(item.fauxqtydd))
            .setText(R.id.tv_p135_item_02_number, "未交数量：" + UIUtils.getNumBigDecimal(item.fauxqtyun))
            .setText(R.id.tv_p135_item_03_number, "扫码数量：" + UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(R.id.tv_p135_xlh, "序列号：" + UIUtils.nullClear(item.fxlh))
            .setText(R.id.tv_p135_bao, "包数：" + UIUtils.getNumBigDecimal(item.bao))


    }
}
