/*
 * Shows plans as rows of id and name. fid is turned into text by a string template, so a null fid
 * would appear as the word null. fName goes to setText without nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PlanListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlanListAdapter(layoutResId: Int, data: ArrayList<PlanListBean.ResultBean>) :
    BaseQuickAdapter<PlanListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PlanListBean.ResultBean) {
        holder.setText(R.id.tv_p102_item_num, "${item.fid}")
            .setText(R.id.tv_p102_item_name, item.fName)
    }
}
