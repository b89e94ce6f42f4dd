/*
 * Lists records with time, user name, source bill number and quantity. Text fields go through
 * UIUtils.nullClear and the quantity through UIUtils.getNumBigDecimal.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.InNotCompleteBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InNotCompleteAdapter(layoutResId: Int, data: MutableList<InNotCompleteBean.ResultBean>) :
    BaseQuickAdapter<InNotCompleteBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: InNotCompleteBean.ResultBean) {

        // Every value is rewritten on each bind, so recycled rows show only the current record.
        // FTime is shown as the raw string without reformatting.
        holder.setText(R.id.tv_time_p580, UIUtils.nullClear(item.FTime))
            .setText(R.id.tv_user_p580,"执行人" + UIUtils.nullClear(item.FUserName))
            .setText(R.id.tv_fbillno_p580,"源单" + UIUtils.nullClear(item.FSourceBillNo))
            .setText(R.id.tv_fqty_p580,"数量：" + UIUtils.getNumBigDecimal(item.FQty))

    }


}
