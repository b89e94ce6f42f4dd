/*
 * Binds orders offered for selection into a paged list, showing date, supplier, bill number,
 * unsettled, settled and tax-inclusive amounts and currency, plus a checkbox image. The checkbox
 * follows each item's isSelected code, so the selection state lives on the data items. Whoever
 * changes isSelected must rebind that row for the image to change. setOrderType stores a type
 * string that convert reads on each bind.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PayApplyOrderSelectListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PayOrderListAdapter(layoutResId: Int, data: MutableList<PayApplyOrderSelectListBean.ResultBean.DataBean>?) :
    BaseQuickAdapter<PayApplyOrderSelectListBean.ResultBean.DataBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    private var indexOrderType = "1"
    /**
     * Only stores the value; rows already on screen keep their content until they are bound again.
     */
    fun setOrderType(index: String){
        indexOrderType = index
    }

    override fun convert(holder: BaseViewHolder, item: PayApplyOrderSelectListBean.ResultBean.DataBean) {
        // Unlike the other fields, the date is not passed through nullClear, so a null date
        // reaches setText as null. A non-null date must be at least ten characters long for
        // substring.
        holder.setText(
            R.id.tv_time_p252,
            if (item.fdate?.date != null) item.fdate?.date?.substring(0, 10) else null
        )
            .setText(
                R.id.tv_company_p252,
                "供应商：${UIUtils.nullClear(item.ftranname)}"
            )
            .setText(
                R.id.tv_xtno_p252,
                "系统单号：${UIUtils.nullClear(item.fbillno)}"
            )
            .setText(
                R.id.tv_nototal_p252,
                "未结金额：${UIUtils.getTotalBigDecimal(item.fWJSAmount)}"
            )
            .setText(
                R.id.tv_totaled_p252,
                "已结金额：${UIUtils.getTotalBigDecimal(item.fYJSAmount)}"
            )
            .setText(
                R.id.tv_money_type_p252,
                "币别：${UIUtils.nullClear(item.fbillcurrencyidname)}"
            )
            .setText(
                R.id.tv_tax_total_p252,
                "含税金额：${UIUtils.getTotalBigDecimal(item.fbillamount)}"
            )
        // Code 2 shows the unchecked image and 3 the checked one. Any other value sets no image,
        // so the view keeps whatever image it already holds.
        when (item.isSelected) {
            2 -> {
                holder.setImageResource(R.id.iv_selected_p252, R.mipmap.blue_checkbox_normal)
            }
            3 -> {
                holder.setImageResource(R.id.iv_selected_p252, R.mipmap.blue_checkbox_press)
            }
        }

        when (indexOrderType) {
            "1" -> {
            }
            "2" -> {
            }
            "3" -> {
            }
            "4" -> {
            }
        }
    }
}
