/*
 * Binds each received message to a list row in a BaseQuickAdapter that also supports load-more
 * paging. The row shows the message time, the body title and custom text, and a dot driven by the
 * read flag, and it loads a rounded-corner icon through GlideUtils.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.MessageReciveBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageReciveAdater(layoutResId: Int, data: ArrayList<MessageReciveBean>) :
    BaseQuickAdapter<MessageReciveBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MessageReciveBean) {
        holder.setText(R.id.tv_p200_time, item.time)
            .setText(R.id.tv_p200_title, item.body.title)
            .setText(R.id.tv_p200_info, item.body.custom)
        val ivIon = holder.getView<ImageView>(R.id.iv_p200_icon)
        val ivPoint = holder.getView<ImageView>(R.id.iv_p200_point)
        // Only the exact string "1" shows the dot; any other value, null included, hides it with
        // GONE so it takes no space.
        if (item.isRead == "1") {//未读
            ivPoint.visibility = View.VISIBLE
        } else {
            ivPoint.visibility = View.GONE
        }

        GlideUtils.loadRoundCorner(context, UIUtils.dip2px(13), "", ivIon)
        //圆角图片
    }
}
