/*
 * Renders one parameter entry of a pending-inspection order as a single text line in the parent
 * row's grid.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WaitCheckListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 待检单头适配器
 */
class WaitCheckListAdapterAdapter(layoutResId: Int, dataList: MutableList<WaitCheckListBean.ResultBean.OrderBean.TempBean>) :
    BaseQuickAdapter<WaitCheckListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, dataList),
    LoadMoreModule {
    override fun convert(baseViewHolder: BaseViewHolder, entry: WaitCheckListBean.ResultBean.OrderBean.TempBean) {
        var str: String
        // When FUnControl is 1 the value is shown bare. Otherwise, a value ending in five zeros is
        // reformatted by UIUtils.getNumBigDecimal and the line becomes caption, full-width colon,
        // value. For example, caption A with value 12 shows A：12.
        if (1 == entry.FUnControl) {
            str = UIUtils.nullClear(entry.fvalue)
        } else {
            val temp = UIUtils.nullClear(entry.fvalue)
            str = if (temp.endsWith("00000")) {
                UIUtils.getNumBigDecimal(temp)
            } else {
                temp
            }
            str = String.format("%s：%s", UIUtils.nullClear(entry.FRepCap), str)
        }
        baseViewHolder.setText(R.id.tv_single, str)
    }
}
