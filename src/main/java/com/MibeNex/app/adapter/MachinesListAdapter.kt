/*
 * Lists MachinesListBean rows showing department, model and name, each behind a fixed label.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MachinesListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MachinesListAdapter(layoutResId: Int, data: ArrayList<MachinesListBean.ResultBean>) :
    BaseQuickAdapter<MachinesListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MachinesListBean.ResultBean) {
        // Unlike most adapters here, fields are concatenated without UIUtils.nullClear. Each bean
        // value therefore appears exactly as Kotlin's string conversion renders it.
        holder.setText(R.id.tv_dep_p368,"部门: " + item.FDepName)
            .setText(R.id.tv_fmodel_p368, "型号: " + item.FModel)
            .setText(R.id.tv_name_p368,"设备: " + item.FName)
    }


}
