/*
 * Draws 26 letters in cells of equal height and maps a touch's y coordinate to a cell index.
 * touchIndex remembers the last reported cell, so moving within one letter does not repeat the
 * callback. It resets on release, so the next press reports again even on the same letter.
 */
package com.MibeNex.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 右侧字母索引条：A 到 Z 自上而下等分高度，手指按下或滑动到某个字母时回调该字母（每个字母只回调一次），
 * 抬起时回调 release。
 */
class QuickIndexBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnPressLetterListener {
        /** 按到的字母，如 "A" */
        fun getLetter(letter: String)

        /** 手指离开 */
        fun release()
    }

    private val letters = Array(26) { ('A' + it).toString() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        // scaledDensity makes the size follow the user's font-scale setting, the same way sp does.
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    private var listener: OnPressLetterListener? = null

    private var touchIndex = -1

    fun setOnPressLetterListener(listener: OnPressLetterListener) {
        this.listener = listener
    }

    /**
     * Recomputed from the current height, so 520 px gives 20 px per letter.
     */
    private val cellHeight: Float get() = height.toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        for (i in letters.indices) {
            // 文字基线使字母在各自格子里垂直居中
            val y = cellHeight * i + cellHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letters[i], x, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = (event.y / cellHeight).toInt()
                // A y slightly above the top, such as -5, truncates to index 0 and reports A;
                // points below the last cell fall outside 0..25 and are ignored.
                if (index != touchIndex && index in letters.indices) {
                    touchIndex = index
                    listener?.getLetter(letters[index])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchIndex = -1
                listener?.release()
            }
        }
        return true
    }
}
