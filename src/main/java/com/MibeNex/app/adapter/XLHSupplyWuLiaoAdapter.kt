/*
 * Lists supply order rows, showing only each row's material code with its entry ID.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.XLHSupplyOrderBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class XLHSupplyWuLiaoAdapter (layoutResId: Int, data: ArrayList<XLHSupplyOrderBean.ResultBean>) :
    BaseQuickAdapter<XLHSupplyOrderBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: XLHSupplyOrderBean.ResultBean) {
        // For example, code A01 with entry ID 3 is shown as A01(分录：3).
        holder.setText(R.id.tv_p218_name, item.getFnumber()+"(分录："+item.getFEntryID().toString()+")")
    }


}
