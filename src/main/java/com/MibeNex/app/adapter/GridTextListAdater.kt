/*
 * Shows warehouse beans as one-line text rows holding FName, with LoadMoreModule available for
 * paging.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WareHouseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The constructor accepts any MutableList of warehouse beans and passes it, together with the row
 * layout, to BaseQuickAdapter.
 */
class GridTextListAdater(layoutResId: Int, data: MutableList<WareHouseBean.ResultBean>) :
    BaseQuickAdapter<WareHouseBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WareHouseBean.ResultBean) {
        holder.setText(R.id.tv_p525_name,item.FName)
    }


}
