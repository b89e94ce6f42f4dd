/*
 * Binds each machine-debug record to a row showing its time, pause reason, state, staff member,
 * hours, machine and process code and name. The state is worked out from fAction, and every other
 * field is put into a labelled text view through UIUtils.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessDebugMachineListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProcessDebugMachineListAdapter(layoutResId: Int, data: ArrayList<ProcessDebugMachineListBean.ResultBean>) :
    BaseQuickAdapter<ProcessDebugMachineListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule, DraggableModule {

    override fun convert(holder: BaseViewHolder, item: ProcessDebugMachineListBean.ResultBean) {
        // Defaults to "启动". Only an fAction of 3 changes it to "完工", so every other value,
        // including an unknown one, shows as started.
        var strState: String? = "启动"
        when (item.fAction) {
            3 -> {
                strState = "完工"
            }
        }
        holder.setText(R.id.tv_time_p623, UIUtils.nullClear(item.ftime))
            .setText(R.id.tv_fpauseyy_p623, UIUtils.nullClear(item.fpauseyy))
            .setText(R.id.tv_state_p623, strState)
            .setText(R.id.tv_client_p623, "职员：" + UIUtils.nullClear(item.fname))
            .setText(R.id.tv_department_p623, "耗时：" + UIUtils.getNumBigDecimal(item.fhour, 4))
            .setText(R.id.tv_fauxqty_p623, "机台：" + UIUtils.nullClear(item.fjth))
            .setText(
                R.id.tv_billername_p623,
                "工序：" + UIUtils.nullClear(item.fgxcode)
            )
            .setText(
                R.id.tv_gxname_p623,
                "工序：" + UIUtils.nullClear(item.fgxcodeName)
            )
            .setText(
                R.id.tv_photo_p623,
                "留存：" + UIUtils.nullClear(item.fPhotoPath)
            )
    }
}
