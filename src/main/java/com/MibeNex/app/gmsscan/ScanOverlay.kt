/*
 * Transparent view over the camera preview that collects barcode boxes and strokes each one in
 * green on every draw. Boxes are only added and never removed here, so earlier boxes stay on
 * screen. The list is locked both when a box is added from any thread and while onDraw walks it.
 */
package com.MibeNex.app.gmsscan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 盖在相机预览上的透明层，给识别到的条码画框。坐标是本层的像素坐标。
 */
class ScanOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val rects = ArrayList<RectF>()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GREEN
        // Stroke width is 2 dp turned into pixels, e.g. 4 px at density 2.0.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    /**
     * 加一个框并重绘；可在任意线程调用
     */
    fun addRect(rect: RectF) {
        synchronized(rects) {
            rects.add(rect)
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(rects) {
            rects.forEach { canvas.drawRect(it, paint) }
        }
    }
}
