/*
 * Renders one parameter entry of an inbound order as a single text cell, either caption and value
 * together or the value alone.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherInListAdapterAdapter(layoutResId: Int, data: ArrayList<OtherInListBean.ResultBean.OrderBean.TempBean>) : BaseQuickAdapter<OtherInListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: OtherInListBean.ResultBean.OrderBean.TempBean) {
        // An fUnControl of 1 shows the bare value; null or any other value gives "caption：value"
        // with a full-width colon. A value ending in five zeros, such as "3.5000000", goes through
        // UIUtils.getNumBigDecimal, while "3.5" is shown as is.
        val value = if (item.fUnControl == null || 1 != item.fUnControl) {
            val ss = UIUtils.nullClear(item.fvalue)
            val s = if (ss.endsWith("00000")) UIUtils.getNumBigDecimal(ss) else ss
            java.lang.String.format("%s：%s", UIUtils.nullClear(item.fRepCap), s)
        } else {
            UIUtils.nullClear(item.fvalue)
        }
        helper.setText(R.id.tv_single, value)
    }

}
