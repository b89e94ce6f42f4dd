/*
 * Binds each string in the list to a row with the string as its text and a rounded image beside
 * it; every row gets the same fixed image resource.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OrderFragmentAdapter(layoutResId: Int, data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item_text, item);
        val iv = helper.getView<ImageView>(R.id.iv_item_img);
        // The corner radius is 9 dp, converted to pixels before Glide loads the image.
        GlideUtils.loadCorner(context, UIUtils.dip2px(9), R.mipmap.icon_0301, iv);
    }
}
