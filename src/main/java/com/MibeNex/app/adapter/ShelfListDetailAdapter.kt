/*
 * Shows each ShelfListDetailBean.ResultBean as a selectable row of labelled detail fields plus a
 * checkbox icon. The icon reflects the item's selected field only, so toggling selection means
 * changing that field and rebinding the row. The data list may be null when built.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShelfListDetailAdapter(layoutResId: Int, data: ArrayList<ShelfListDetailBean.ResultBean>?) :
    BaseQuickAdapter<ShelfListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShelfListDetailBean.ResultBean) {
        // Takes the first 19 characters of fDate.date and falls back to an empty string with ?:
        // instead of nullClear when fDate or date is null.
        holder.setText(R.id.tv_p211_time, "时间: " + (item.fDate?.date?.substring(0, 19) ?: ""))
        holder.setText(R.id.tv_p211_name, "物料名称: " + UIUtils.nullClear(item.fitemidname))
        holder.setText(R.id.tv_p211_no_nei, "物料代码: " + UIUtils.nullClear(item.fitemidnumber))
        // fQty and fCheckQty both go through getNumBigDecimal, so the counted and checked
        // quantities are formatted the same way.
        holder.setText(R.id.tv_p211_num, "数量: " + UIUtils.getNumBigDecimal(item.fQty))
        holder.setText(R.id.tv_p211_num_check, "复核数量: " + UIUtils.getNumBigDecimal(item.fCheckQty))
        holder.setText(R.id.tv_p211_no_hwh, "货位号: " + UIUtils.nullClear(item.fNumber))
        // fDateZ is shown whole through nullClear, not cut like fDate above.
        holder.setText(R.id.tv_p211_zx_time, "执行时间: " + UIUtils.nullClear(item.fDateZ))
        holder.setText(R.id.tv_p211_fhelpcode, "客户料号: " + UIUtils.nullClear(item.fitemidhelpcode))
        holder.setText(R.id.tv_p211_fnote, "机型: " + UIUtils.nullClear(item.fitemidnote))
        holder.setText(R.id.tv_p211_fbillno, "单号: " + UIUtils.nullClear(item.fbillno))
        holder.setText(R.id.tv_p211_fstock, "仓库: " + UIUtils.nullClear(item.fStockIDName))

        // Only selected == 1 shows the pressed checkbox; null, 0 or any other number shows the
        // normal one. The image is set on every bind so reused rows stay correct.
        val ivSelect = holder.getView<ImageView>(R.id.iv_p211_select)
        ivSelect.setImageResource(
            if (item.selected == null || item.selected != 1) R.mipmap.blue_checkbox_normal
            else R.mipmap.blue_checkbox_press
        )
    }
}
