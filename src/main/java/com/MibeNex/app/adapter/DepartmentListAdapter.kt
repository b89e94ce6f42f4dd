/*
 * Shows one department per row as its number and name, set from FNumber and FName unchanged, and
 * can append further pages through LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.DepartmentListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 部门列表的适配器
 */
class DepartmentListAdapter(layoutResId: Int, data: ArrayList<DepartmentListBean.ResultBean>) : BaseQuickAdapter<DepartmentListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: DepartmentListBean.ResultBean) {
        holder.setText(R.id.tv_p87_item_num, item.FNumber)
                .setText(R.id.tv_p87_item_name, item.FName)

    }

}
