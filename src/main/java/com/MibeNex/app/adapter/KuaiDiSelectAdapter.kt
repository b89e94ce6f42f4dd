/*
 * Shows each string of the list as one labelled row. UIUtils.nullClear is applied to the item
 * before the label is prefixed, and LoadMoreModule is available for paging.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class KuaiDiSelectAdapter(layoutResId: Int, data: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {

        holder.setText(R.id.tv_fnumber_p388,"快递单号：" + UIUtils.nullClear(item))

    }


}
