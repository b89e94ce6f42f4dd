/*
 * Lists warehouses by name, one text line per WareHouseBean.ResultBean.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WareHouseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 仓库列表
 */
class WareHouseListAdater(layoutResId: Int, data: ArrayList<WareHouseBean.ResultBean>) :
    BaseQuickAdapter<WareHouseBean.ResultBean, BaseViewHolder>(layoutResId,data) ,LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WareHouseBean.ResultBean) {
        // Only fName is shown, passed straight to the view.
        holder.setText(R.id.tv_fdb_pop_text,item.fName)
    }
}
