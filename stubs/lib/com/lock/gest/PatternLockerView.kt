// Stand-in for the pattern locker com.lock.gest.* (no published artifact): PatternLockerView, a 3x3 grid that
// follows the finger and reports the cells it passes (indexes 0..8, row by row), with its listener and cell
// painters (DefaultLockerNormalCellView, RippleLockerHitCellView).
package com.lock.gest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

interface OnPatternChangeListener {
    fun onStart(view: PatternLockerView)
    fun onChange(view: PatternLockerView, hitIndexList: MutableList<Int>)
    fun onComplete(view: PatternLockerView, hitIndexList: MutableList<Int>)
    fun onClear(view: PatternLockerView)
}

/** A cell of the grid: index, centre and radius in view pixels. */
class CellBean(val id: Int, val x: Float, val y: Float, val radius: Float) {
    var isHit = false
}

interface INormalCellView {
    fun draw(canvas: Canvas, cell: CellBean)
}

interface IHitCellView {
    fun draw(canvas: Canvas, cell: CellBean, isError: Boolean)
}

class DefaultStyleDecorator(var normalColor: Int, var hitColor: Int, var errorColor: Int, var lineWidth: Float)

/** Draws a cell not hit: a ring. */
class DefaultLockerNormalCellView(val styleDecorator: DefaultStyleDecorator) : INormalCellView {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    override fun draw(canvas: Canvas, cell: CellBean) {
        paint.color = styleDecorator.normalColor
        paint.strokeWidth = styleDecorator.lineWidth
        canvas.drawCircle(cell.x, cell.y, cell.radius, paint)
    }
}

/** Draws a hit cell: a pale disc round a solid dot, in the hit or the error colour. */
class RippleLockerHitCellView : IHitCellView {
    private var hitColor = Color.BLUE
    private var errorColor = Color.RED
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setHitColor(hitColor: Int): RippleLockerHitCellView = apply { this.hitColor = hitColor }

    fun setErrorColor(errorColor: Int): RippleLockerHitCellView = apply { this.errorColor = errorColor }

    override fun draw(canvas: Canvas, cell: CellBean, isError: Boolean) {
        val color = if (isError) errorColor else hitColor
        paint.color = color
        paint.alpha = 0x40
        canvas.drawCircle(cell.x, cell.y, cell.radius, paint)
        paint.color = color
        canvas.drawCircle(cell.x, cell.y, cell.radius / 3, paint)
    }
}

class PatternLockerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val density = context.resources.displayMetrics.density
    private val decorator = DefaultStyleDecorator(Color.parseColor("#CCCCCC"), Color.parseColor("#2196F3"), Color.RED, density)

    val normalCellView: INormalCellView = DefaultLockerNormalCellView(decorator)
    private var hitCellView: IHitCellView = RippleLockerHitCellView().setHitColor(decorator.hitColor).setErrorColor(decorator.errorColor)
    private var listener: OnPatternChangeListener? = null

    private var cells: List<CellBean> = emptyList()
    private val hitList = ArrayList<Int>()
    private var isError = false
    private var touching = false
    private var lastX = 0f
    private var lastY = 0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    fun setHitCellView(hitCellView: IHitCellView): PatternLockerView = apply {
        this.hitCellView = hitCellView
        invalidate()
    }

    fun setOnPatternChangedListener(listener: OnPatternChangeListener?) {
        this.listener = listener
    }

    /** false shows the pattern drawn as wrong (error colour), true as right. */
    fun updateStatus(isOk: Boolean) {
        isError = !isOk
        invalidate()
    }

    fun clearHitState() {
        hitList.clear()
        cells.forEach { it.isHit = false }
        isError = false
        invalidate()
        listener?.onClear(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val innerW = w - paddingLeft - paddingRight
        val innerH = h - paddingTop - paddingBottom
        val step = min(innerW, innerH) / 3f
        val left = paddingLeft + (innerW - 3 * step) / 2
        val top = paddingTop + (innerH - 3 * step) / 2
        cells = List(9) { CellBean(it, left + (it % 3 + 0.5f) * step, top + (it / 3 + 0.5f) * step, step * 0.3f) }
        hitList.forEach { cells[it].isHit = true }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                hitList.clear()
                cells.forEach { it.isHit = false }
                isError = false
                touching = true
                listener?.onStart(this)
                hitAlong(event.x, event.y, event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> hitAlong(lastX, lastY, event.x, event.y)
            MotionEvent.ACTION_UP -> {
                hitAlong(lastX, lastY, event.x, event.y)
                touching = false
                listener?.onComplete(this, ArrayList(hitList))
            }
            MotionEvent.ACTION_CANCEL -> {
                touching = false
                clearHitState()
            }
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    /** Hits every cell the finger crossed on its way from (x0, y0) to (x1, y1), in order. */
    private fun hitAlong(x0: Float, y0: Float, x1: Float, y1: Float) {
        if (cells.isEmpty() || cells[0].radius <= 0f) return
        val steps = max(1, ceil(hypot(x1 - x0, y1 - y0) / (cells[0].radius / 2)).toInt())
        for (i in 0..steps) {
            val x = x0 + (x1 - x0) * i / steps
            val y = y0 + (y1 - y0) * i / steps
            val cell = cells.firstOrNull { !it.isHit && hypot(it.x - x, it.y - y) <= it.radius } ?: continue
            cell.isHit = true
            hitList.add(cell.id)
            listener?.onChange(this, ArrayList(hitList))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        linePaint.color = if (isError) decorator.errorColor else decorator.hitColor
        for (i in 1 until hitList.size) {
            val a = cells[hitList[i - 1]]
            val b = cells[hitList[i]]
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint)
        }
        if (touching && hitList.isNotEmpty()) cells[hitList.last()].let { canvas.drawLine(it.x, it.y, lastX, lastY, linePaint) }
        cells.forEach { if (it.isHit) hitCellView.draw(canvas, it, isError) else normalCellView.draw(canvas, it) }
    }
}
