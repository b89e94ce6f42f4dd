/*
 * Lists each ChangeWorkerBean result as a row holding the user ID and name, both passed through
 * UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ChangeWorkerBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WorkerChangeAdapter(layoutResId: Int, data: MutableList<ChangeWorkerBean.ResultBean>) :
    BaseQuickAdapter<ChangeWorkerBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ChangeWorkerBean.ResultBean) {
        // Concatenating with an empty string turns fUserID into a non-null String before nullClear
        // receives it.
        holder.setText(R.id.tv_p81_num, UIUtils.nullClear("" + item.fUserID))
            .setText(R.id.tv_p81_name, UIUtils.nullClear(item.fName))

    }
}
