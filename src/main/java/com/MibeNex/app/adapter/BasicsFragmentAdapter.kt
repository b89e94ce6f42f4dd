/*
 * Binds a plain list of strings, showing each string as a row label beside the same rounded icon.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BasicsFragmentAdapter(layoutResId: Int, data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item_text, item)

        val ivImage : ImageView = helper.getView(R.id.iv_item_img)
        // The radius passed is UIUtils.dip2px(9). The image resource is the same for every item,
        // so only the label differs between rows.
        GlideUtils.loadCorner(context, UIUtils.dip2px(9), R.mipmap.icon_0501, ivImage)
    }
}
