// Stand-in for chaychan BottomBarLayout's com.chaychan.library.BottomBarItem (not served): a tab of a bottom
// bar, an icon over a text, from the layout attributes app:iconNormal, app:iconSelected, app:itemText,
// app:textColorNormal and app:textColorSelected (each optional; the app declares them in its attrs).
package com.chaychan.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class BottomBarItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val text = TextView(context)
    private var iconNormal: Drawable? = null
    private var iconSelected: Drawable? = null
    private var colorNormal = Color.GRAY
    private var colorSelected = Color.BLACK

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            val res = attrs!!.getAttributeResourceValue(i, 0)
            val raw = attrs.getAttributeValue(i)
            when (attrs.getAttributeName(i)) {
                "iconNormal" -> iconNormal = if (res != 0) ContextCompat.getDrawable(context, res) else null
                "iconSelected" -> iconSelected = if (res != 0) ContextCompat.getDrawable(context, res) else null
                "itemText" -> text.text = if (res != 0) context.getText(res) else raw
                "textColorNormal" -> colorNormal = if (res != 0) ContextCompat.getColor(context, res) else Color.parseColor(raw)
                "textColorSelected" -> colorSelected = if (res != 0) ContextCompat.getColor(context, res) else Color.parseColor(raw)
            }
        }
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        refreshTab(false)
    }

    /** Shows the selected or the normal icon and text colour. */
    fun refreshTab(isSelected: Boolean) {
        this.isSelected = isSelected
        icon.setImageDrawable(if (isSelected) iconSelected ?: iconNormal else iconNormal)
        text.setTextColor(if (isSelected) colorSelected else colorNormal)
    }
}
