/*
 * Lists settlement types by name, reusing the department list row bean; each row shows fName in
 * tv_p93_item_name and nothing else.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.DepartmentListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SettlementTypeListAdapter(
    layoutResId: Int,
    data: ArrayList<DepartmentListBean.ResultBean>
) : BaseQuickAdapter<DepartmentListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DepartmentListBean.ResultBean) {
        holder.setText(R.id.tv_p93_item_name, item.fName)
    }
}
