/*
 * Shows each client type as a list row with its number and name. Each value passes through
 * nullClear before it is set on its TextView, and LoadMoreModule lets further pages be appended.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ClientTypeBean
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ClientTypeListAdapter(layoutResId:Int,data: ArrayList<ClientTypeBean.ResultBean>):
    BaseQuickAdapter<ClientTypeBean.ResultBean,BaseViewHolder>(layoutResId,data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ClientTypeBean.ResultBean) {
        // Both values are set without a label prefix, so only the layout decides any caption.
        holder.setText(R.id.tv_p330_number,nullClear(item.fNumber))
            .setText(R.id.tv_p330_name,nullClear(item.fName))
    }
}
