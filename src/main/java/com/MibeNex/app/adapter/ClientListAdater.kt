/*
 * Shows clients with name, contact, phone and a status label whose value comes from
 * fminReserverate.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ClientBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 客户列表adapter
 */
class ClientListAdater(layoutResId: Int, mClient: ArrayList<ClientBean.ResultBean>) : BaseQuickAdapter<ClientBean.ResultBean, BaseViewHolder>(layoutResId, mClient), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, resultBean: ClientBean.ResultBean) {
        val statusNum = resultBean.fminReserverate

        // Only an fminReserverate equal to 1 gives 审核; null or any other value gives 未审.
        val fminReserverate =

            if (statusNum != null && 1 == statusNum) {"审核"} else {"未审"}
        // The four setText calls chain because each returns the same holder.
        holder.setText(R.id.tv_contact_item_nick_name, resultBean.fName)
                .setText(R.id.tv_contact_item_name, "联系人: " + resultBean.fContact)
                .setText(R.id.tv_contact_item_phone, "手机: " + resultBean.fPhone)
                .setText(R.id.tv_contact_status, fminReserverate)
    }

}
