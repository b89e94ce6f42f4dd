/*
 * Renders one parameter entry of a warehouse transfer document as one text line in the parent
 * row's grid.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WareHouseChangeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 单头适配器
 */
class WareHouseChangeListAdapterAdapter(layoutResId: Int, dataList: MutableList<WareHouseChangeListBean.ResultBean.OrderBean.TempBean>) :
    BaseQuickAdapter<WareHouseChangeListBean.ResultBean.OrderBean.TempBean, BaseViewHolder>(layoutResId, dataList),
    LoadMoreModule {
    override fun convert(baseViewHolder: BaseViewHolder, entry: WareHouseChangeListBean.ResultBean.OrderBean.TempBean) {
        var str: String
        // fUnControl 1 shows the raw value alone. Otherwise, values ending in five zeros are
        // reformatted with getNumBigDecimal and prefixed by fRepCap and a full-width colon. For
        // example, caption B with value 7 gives B：7.
        if (1 == (entry.fUnControl)) {
            str = UIUtils.nullClear(entry.fvalue)
        } else {
            val temp = UIUtils.nullClear(entry.fvalue)
            str = if (temp.endsWith("00000")) {
                UIUtils.getNumBigDecimal(temp)
            } else {
                temp
            }
            str = String.format("%s：%s", UIUtils.nullClear(entry.fRepCap), str)
        }
        baseViewHolder.setText(R.id.tv_single, str)
    }
}
