/*
 * Binds one notification row from a NotificationClickBean.ResultBean: a status image, the date and
 * five labelled text fields. The layout shows the bean's FDesc3, fDesc1 and fDesc2 as bill number,
 * notice content and customer. Every text goes through UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.NotificationClickBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NotificationClickAdapter(
    layoutResId: Int,
    data: ArrayList<NotificationClickBean.ResultBean>
) : BaseQuickAdapter<NotificationClickBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    /**
     * Called on each bind, so the status image and all six texts are set again for a recycled
     * holder.
     */
    override fun convert(holder: BaseViewHolder, item: NotificationClickBean.ResultBean) {
        // setGone with true hides the status image only when fStatus equals 1. A null status or
        // any other value leaves it visible. fDate is shown as given, without trimming.
        holder
            .setGone(R.id.iv_fstatus_p557, null != item.fStatus && 1 == item.fStatus)
            .setText(
                R.id.tv_time_p557,
                UIUtils.nullClear(item.fDate)
            )
            .setText(R.id.tv_fbillno_p557, "系统单号：${UIUtils.nullClear(item.FDesc3)}")
            .setText(R.id.tv_client_p557, "发件人：${UIUtils.nullClear(item.fUserNameS)}")
            .setText(R.id.tv_department_p557, "单据类型：${UIUtils.nullClear(item.fObjectIDName)}")
            .setText(R.id.tv_fauxqty_p557, "通知内容：${UIUtils.nullClear(item.fDesc1)}")
            .setText(R.id.tv_billername_p557, "客户：${UIUtils.nullClear(item.fDesc2)}")

    }

}
