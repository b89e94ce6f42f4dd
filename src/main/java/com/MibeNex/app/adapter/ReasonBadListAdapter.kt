/*
 * Shows each ReasonBadListBean.ResultBean as a row with a defect name and its defect quantity.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ReasonBadListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReasonBadListAdapter(layoutResId: Int, data: ArrayList<ReasonBadListBean.ResultBean>) :
    BaseQuickAdapter<ReasonBadListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ReasonBadListBean.ResultBean){
        // The name is passed through UIUtils.nullClear and fQtyBLP through
        // UIUtils.getNumBigDecimal, each after a Chinese label with a colon.
        holder
            .setText(R.id.tv_name_p370,"不良名称: ${UIUtils.nullClear(item.fName)}")
            .setText(R.id.tv_num_p370,"数量: ${UIUtils.getNumBigDecimal(item.fQtyBLP)}")
    }

}
