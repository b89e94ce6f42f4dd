/*
 * Shows a list of plain text labels, each with the same rounded icon, and can show a red count
 * badge on the item at position 5. The count is kept in mSize, set from outside through
 * setRedPoint and read during every bind. A new count therefore only reaches the screen when that
 * row is bound again.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NingXinFragmentAdapter(
    layoutResId: Int,
    data: ArrayList<String>
) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * The badge count is stored as text. Its starting value of "0" keeps the badge hidden until
     * setRedPoint supplies a larger one.
     */
    private var mSize = "0"

    fun setRedPoint(size:String){
        // This only stores the value and does not ask the adapter to redraw. The caller must
        // trigger a rebind of position 5 to update a badge that is already visible.
        mSize = size
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        // The label is the list string itself. In the badge check below, mSize is compared with >
        // as a string, so the order is lexicographic: "3" and "12" pass because their first
        // character sorts after '0', while "0" and "-1" fail.
        holder.setText(R.id.tv_item_text, item)
        // Only the item at position 5 shows the red-point count
        if (!UIUtils.isNull(mSize) && mSize > "0" && 5 == holder.bindingAdapterPosition){
            holder.setVisible(R.id.tv_item_mark, true)
            holder.setText(R.id.tv_item_mark, "$mSize")
        } else{
            // The badge is hidden in every other case because holders are recycled. A holder that
            // showed the badge at position 5 could otherwise keep it when it is reused for another
            // row.
            holder.setGone(R.id.tv_item_mark, true)
        }
        var imageView = holder.getView<ImageView>(R.id.iv_item_img)
        // Every row loads the same mipmap icon with corners of 9 dp converted to pixels. The
        // string item plays no part in the image.
        GlideUtils.loadCorner(
            context,
            UIUtils.dip2px(9),
            R.mipmap.icon_0301,
            imageView
        )
    }

}
