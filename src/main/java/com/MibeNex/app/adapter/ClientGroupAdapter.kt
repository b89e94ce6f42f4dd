/*
 * Shows client groups in a list, each row holding only the group's fName, with load-more support
 * from LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ClientGroupBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 客户分组列表adapter
 */
class ClientGroupAdapter(layoutResId: Int, dataBean: ArrayList<ClientGroupBean.ResultBean>) : BaseQuickAdapter<ClientGroupBean.ResultBean, BaseViewHolder>(layoutResId, dataBean), LoadMoreModule {
    /**
     * fName is passed as given, with no label prefix.
     */
    override fun convert(holder: BaseViewHolder, resultBean: ClientGroupBean.ResultBean) {
        holder.setText(R.id.tv_p159_item_group_name, resultBean.fName)
    }
}
