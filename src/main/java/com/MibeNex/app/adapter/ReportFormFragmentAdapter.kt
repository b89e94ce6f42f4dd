/*
 * Shows each string of a plain list as a row label beside one fixed image, R.mipmap.icon_0502,
 * loaded with rounded corners through GlideUtils.loadCorner.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView

import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReportFormFragmentAdapter(layoutResId: Int, data: ArrayList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: String){
        holder.setText(R.id.tv_item_text,"$item")
        val riImgView = holder.getView<ImageView>(R.id.iv_item_img)
        // The image does not depend on item, so every row looks the same apart from its text; the
        // corner value is 9 dp passed through UIUtils.dip2px.
        GlideUtils.loadCorner(context, UIUtils.dip2px(9), R.mipmap.icon_0502,riImgView)
    }
}
