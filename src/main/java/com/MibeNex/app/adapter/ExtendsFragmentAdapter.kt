/*
 * Shows a list of plain strings, giving each row the string as its text plus a fixed local picture
 * with rounded corners.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExtendsFragmentAdapter(layoutResId: Int, data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        //图片加载
        holder.setText(R.id.tv_item_text,item)
        val iv_item_img:ImageView=holder.getView(R.id.iv_item_img)

        // The picture never depends on item: every row loads mipmap icon_0505 with a 9 dp corner
        // radius, converted to pixels by UIUtils.dip2px.
        GlideUtils.loadCorner(context,UIUtils.dip2px(9),R.mipmap.icon_0505,iv_item_img)
    }


}
