/*
 * Formats one parameter cell for the nested grid inside order rows. Controlled entries show their
 * caption and value joined by a full-width colon, while entries whose fUnControl equals 1 show
 * only the value.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyApplyListBean.ResultBean.OrderBean.TempBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoneyApplyListAdapterAdapter(layoutResId: Int, data: MutableList<TempBean>) : BaseQuickAdapter<TempBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: TempBean) {
        val repCap: String
        if (item.fUnControl == null || 1 != item.fUnControl) {
            var value = UIUtils.nullClear(item.fvalue)
            // A value that contains a colon is treated as a time and, if longer than 19
            // characters, keeps only its first 10. A value without a colon that ends in five zeros
            // is reformatted by getNumBigDecimal.
            if (value.contains(":")) {//时间
                if (value.length > 19) {
                    value = value.substring(0, 10)
                }
            } else {//数字
                if (value.endsWith("00000")) {
                    value = UIUtils.getNumBigDecimal(value)
                }
            }
            repCap = String.format("%s：%s", UIUtils.nullClear(item.fRepCap), value)
        } else {
            //不管控的只显示值
            repCap = UIUtils.nullClear(item.fvalue)
        }
        holder.setText(R.id.tv_single,repCap)
    }
}
