/*
 * Shows each MachineNoBean as a row with its FID and FName in two text views.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MachineNoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MachineNumAdapter(layoutResId: Int, data: MutableList<MachineNoBean.ResultBean>) :
    BaseQuickAdapter<MachineNoBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MachineNoBean.ResultBean) {
        // The two setText calls are separate rather than chained. Both run on every bind, and the
        // values are passed without nullClear.
        holder.setText(R.id.tv_p205_item_num,item.FID)
        holder.setText(R.id.tv_p205_item_name,item.FName)
    }

}
