/*
 * Shows a list of plain strings, each as a text line next to a rounded image.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.widget.ImageView

class ProcessFragmentAdapter(layoutResId: Int, data: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item_text, item)
        // Every row loads the same icon_0501 picture with a 9 dp corner radius, so only the text
        // differs between items.
        GlideUtils.loadCorner(context,UIUtils.dip2px(9), R.mipmap.icon_0501,holder.getView<ImageView>(R.id.iv_item_img))
    }

}
