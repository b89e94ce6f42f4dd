/*
 * Draws a horizontal track with evenly spaced ticks and a shadowed round thumb, and turns touches
 * into a tick index. While a finger is down, the thumb follows dragX. On release, the x position
 * snaps to the nearest tick, is stored in currentPosition and is reported to the listener. Track
 * geometry is recomputed from the current width on every draw and touch.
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
 * 字号选择滑杆：一条横线上等距排列 8 个档位（对应 12sp 到 26sp，每档 2sp），
 * 拖动或点击圆形滑块，松手后停在最近的档位并回调其序号（0 起）。
 */
class FontSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnChangeCallbackListener {
        fun onChangeListener(position: Int)
    }

    private val density = resources.displayMetrics.density

    /** 档位数 */
    private val count = 8

    private val lineHeight = 1 * density
    private val tickHeight = 8 * density
    private val thumbRadius = 12 * density

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        strokeWidth = lineHeight
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(2 * density, 0f, 1 * density, Color.parseColor("#66000000"))
    }

    private var currentPosition = 0

    /** 拖动中滑块的横坐标，不拖动时为 null */
    private var dragX: Float? = null

    private var listener: OnChangeCallbackListener? = null

    init {
        // 阴影需要软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * 设置当前档位，不回调
     */
    fun setDefaultPosition(position: Int) {
        // Out-of-range values are clamped, so -3 becomes 0 and 10 becomes 7.
        currentPosition = position.coerceIn(0, count - 1)
        invalidate()
    }

    fun setChangeCallbackListener(listener: OnChangeCallbackListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height wraps the thumb diameter, the vertical padding and 4dp of room for the
        // shadow; the width takes what the parent allows.
        val height = resolveSize((thumbRadius * 2 + paddingTop + paddingBottom + 4 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    private val startX: Float get() = paddingLeft + thumbRadius
    private val endX: Float get() = width - paddingRight - thumbRadius
    /**
     * At density 3 with a 720 px width and no padding, startX is 36, endX is 684, and step is 648
     * / 7, about 92.6.
     */
    private val step: Float get() = (endX - startX) / (count - 1)

    private fun xOf(position: Int): Float = startX + step * position

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        canvas.drawLine(startX, centerY, endX, centerY, linePaint)
        for (i in 0 until count) {
            val x = xOf(i)
            canvas.drawLine(x, centerY - tickHeight / 2, x, centerY + tickHeight / 2, linePaint)
        }
        // Clamping keeps the thumb on the line when a drag goes past either end.
        val thumbX = (dragX ?: xOf(currentPosition)).coerceIn(startX, endX)
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                dragX = event.x
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                dragX = null
                // Rounding picks the nearest tick. In the 720 px example, a release at x = 200
                // gives (200 - 36) / 92.6 ≈ 1.77, so the position is 2.
                currentPosition = Math.round((event.x.coerceIn(startX, endX) - startX) / step)
                invalidate()
                // The listener fires on every release, even if the position has not changed.
                listener?.onChangeListener(currentPosition)
            }
            MotionEvent.ACTION_CANCEL -> {
                dragX = null
                invalidate()
            }
        }
        return true
    }
}
