/*
 * Lays out four single-line number fields, separated by dot labels, and links them. A TextWatcher
 * on each field moves focus forward, and a key listener moves focus back on delete. isSetting
 * stops the forward jump while setIpText fills the fields. ipText reads the four fields back.
 */
package com.MibeNex.app.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * IP 地址输入框：四段各最多 3 位数字，以“.”隔开。
 * 一段输满 3 位或输入“.”时跳到下一段，空段里按删除键回到上一段。
 */
class IPEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val segments: List<EditText>

    /** setIpText 填入时不跳段 */
    private var isSetting = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val list = ArrayList<EditText>()
        for (i in 0 until 4) {
            if (i > 0) {
                addView(TextView(context).apply { text = "." })
            }
            val editText = EditText(context).apply {
                // 输入“.”用于跳段，所以允许小数点，但不会写进本段
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // Three characters is both the cap and the trigger for jumping to the next field.
                filters = arrayOf(InputFilter.LengthFilter(3))
                gravity = Gravity.CENTER
                setBackgroundColor(Color.TRANSPARENT)
                isSingleLine = true
            }
            addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            list.add(editText)
        }
        segments = list
        segments.forEachIndexed { index, editText ->
            editText.addTextChangedListener(SegmentWatcher(index))
            editText.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN
                    && editText.text.isEmpty() && index > 0) {
                    val previous = segments[index - 1]
                    previous.requestFocus()
                    previous.setSelection(previous.text.length)
                    true
                } else {
                    false
                }
            }
        }
    }

    private inner class SegmentWatcher(private val index: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Without this guard, filling a three-digit part from setIpText would move focus
            // across the fields.
            if (isSetting) return
            val text = s.toString()
            if (text.contains(".")) {
                // 去掉“.”并跳到下一段
                s.replace(0, s.length, text.replace(".", ""))
                focusNext()
            } else if (text.length == 3) {
                focusNext()
            }
        }

        private fun focusNext() {
            // The fourth field has no successor, so a full last field keeps focus.
            if (index < segments.size - 1) {
                val next = segments[index + 1]
                next.requestFocus()
                next.setSelection(next.text.length)
            }
        }
    }

    /**
     * 四段都填了时为 "a.b.c.d"，否则为空串
     */
    val ipText: String
        get() {
            val parts = segments.map { it.text.toString().trim() }
            return if (parts.any { it.isEmpty() }) "" else parts.joinToString(".")
        }

    /**
     * 按“.”拆开填入四段，多余的部分忽略，不足的段清空
     */
    fun setIpText(ip: String) {
        // "10.0.0" fills three fields and clears the fourth, and a part like "1234" is cut to
        // "123".
        val parts = ip.split(".")
        isSetting = true
        segments.forEachIndexed { index, editText ->
            editText.setText(parts.getOrNull(index)?.take(3) ?: "")
        }
        isSetting = false
    }
}
