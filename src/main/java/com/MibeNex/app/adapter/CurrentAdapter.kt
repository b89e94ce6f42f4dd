/*
 * Shows a title and a value for each Current03Bean row and rewrites values beginning with ".0000"
 * to "0".
 */
package com.MibeNex.app.adapter

import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CurrentAdapter(layoutResId:Int,data:MutableList<Current03Bean>):
BaseQuickAdapter<Current03Bean,BaseViewHolder>(layoutResId,data),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: Current03Bean) {
        // The title is set directly, without nullClear.
        holder.setText(R.id.tv_current_title,item.title)
        val mText = holder.getView<TextView>(R.id.tv_current_text)
        // When isNull(item.content) is true, the content is shown as it is. Otherwise, a value
        // beginning with ".0000", such as ".00005", is shown as "0". Any other value, such as
        // "12.5", is shown unchanged.
        if (isNull(item.content)){
            mText.text = item.content
        }else{
            if (item.content.startsWith(".0000")){
                mText.setText("0")
            }else{
                mText.text = item.content
            }
        }
    }
}
