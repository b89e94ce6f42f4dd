/*
 * Lists file records by name, path and date. LoadMoreModule and DraggableModule are mixed in so
 * the owning screen can page and drag rows.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.FileMessageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FileManagerListAdapter(layoutResId: Int, data: ArrayList<FileMessageBean.ResultBean>) :
    BaseQuickAdapter<FileMessageBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule,
    DraggableModule {
    override fun convert(holder: BaseViewHolder, item: FileMessageBean.ResultBean) {

        holder.setText(R.id.tv_name_p312, item.FName)
            .setText(R.id.tv_path_p312, item.FPath)
            .setText(R.id.tv_time_p312, item.FDate?.substring(0, 19))


    }


}
