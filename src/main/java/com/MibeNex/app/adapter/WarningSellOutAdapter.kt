/*
 * Lists sales warning entries for the warehouse, one supplier name per row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WarningSellOutBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 仓库警告销售预警列表
 */
class WarningSellOutAdapter(layoutResId: Int, data: ArrayList<WarningSellOutBean.ResultBean>) :
    BaseQuickAdapter<WarningSellOutBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(baseViewHolder: BaseViewHolder, item: WarningSellOutBean.ResultBean) {
        // fsupplyidname is set on the view as given.
        baseViewHolder.setText(R.id.tv_name_p579, item.fsupplyidname)
    }
}
