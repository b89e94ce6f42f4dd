/*
 * Binds each temporary entry of a purchase-in list order to the single text view tv_single. The
 * row shows either "caption：value" or only the bare value, and fUnControl decides which. This
 * adapter has load-more support.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.isNumRule
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseInListAdapterAdapter(layoutResId: Int, data: ArrayList<PurchaseInListBean.ResultBean.OrderBean.TempBean>) :
    BaseQuickAdapter<PurchaseInListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseInListBean.ResultBean.OrderBean.TempBean) {

        // A null fUnControl counts as uncontrolled, so only the exact value 1 takes the bare-value
        // branch at the bottom.
        if (null == item.fUnControl || 1 != item.fUnControl) {
            var strValue = nullClear(item.fvalue)
            // 日期时间值只保留到秒
            if (strValue.contains(":") && strValue.length >= 19) {
                strValue = strValue.substring(0, 19)
            } else if (isNumRule(strValue)) {
                // Numeric values are reformatted from fvalue's own toString, not from the cleared
                // strValue.
                strValue = getNumBigDecimal(item.fvalue.toString())
            }
            val tipMsg = "%s：%s".format(nullClear(item.fRepCap), strValue)
            holder.setText(R.id.tv_single, tipMsg)
        } else {
            holder.setText(R.id.tv_single,nullClear(item.fvalue))
        }



    }
}
