/*
 * Chooses between normal list scrolling and a horizontal swipe of one row. onInterceptTouchEvent
 * records the down point and the row under it, then claims the gesture once horizontal travel
 * passes the touch slop and exceeds vertical travel. onTouchEvent then scrolls that row's content,
 * and on release animates it open or closed with the Scroller, which computeScroll drives frame by
 * frame. flingView and menuWidth are shared across these methods until the next down event.
 */
package com.MibeNex.app.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 可侧滑出菜单的列表。
 * 条目根布局为横向的两个子 View：第一个是内容（占满宽度），第二个是菜单（固定宽度，位于屏幕右侧外）。
 * 向左滑动条目露出菜单，松手时滑过菜单一半宽度（或快速左滑）则展开，否则收回；
 * 同一时间只展开一个条目，按下别的条目或调用 closeMenu() 时收回。
 */
class SlideRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null

    /** 正在侧滑 */
    private var isSlide = false
    private var firstX = 0f
    private var firstY = 0f
    private var lastX = 0f

    /** 当前侧滑的条目及其菜单宽度 */
    private var flingView: ViewGroup? = null
    private var menuWidth = 0

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        obtainVelocity(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new press stops any running open or close animation, leaving the row at its
                // current offset.
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
                firstX = x
                firstY = y
                lastX = x
                val touched = findChildViewUnder(x, y) as? ViewGroup
                // 按到别的条目时先收回已展开的菜单
                if (touched !== flingView) {
                    closeMenu()
                }
                flingView = touched
                // Only a row whose root has exactly two children can slide; a menuWidth of 0
                // disables the swipe for this gesture.
                menuWidth = if (touched != null && touched.childCount == 2) touched.getChildAt(1).width else 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(x - firstX)
                val dy = abs(y - firstY)
                if (menuWidth > 0 && dx > touchSlop && dx > dy) {
                    isSlide = true
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> releaseVelocity()
        }
        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val view = flingView
        if (isSlide && view != null && menuWidth > 0) {
            val x = e.x
            obtainVelocity(e)
            when (e.action) {
                MotionEvent.ACTION_MOVE -> {
                    // 内容跟随手指，滚动量限制在 0 到菜单宽度之间
                    val target = (view.scrollX + (lastX - x)).toInt().coerceIn(0, menuWidth)
                    view.scrollTo(target, 0)
                    lastX = x
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val tracker = velocityTracker
                    tracker?.computeCurrentVelocity(1000)
                    val velocityX = tracker?.xVelocity ?: 0f
                    // A left fling faster than 600 px/s opens the menu and a right fling that fast
                    // closes it. Slower releases go by position, so a scrollX of 120 on a 200 px
                    // menu opens.
                    val open = when {
                        velocityX < -SNAP_VELOCITY -> true
                        velocityX > SNAP_VELOCITY -> false
                        else -> view.scrollX >= menuWidth / 2
                    }
                    val end = if (open) menuWidth else 0
                    // The duration equals the remaining distance in milliseconds, so 80 px takes
                    // 80 ms.
                    scroller.startScroll(view.scrollX, 0, end - view.scrollX, 0, abs(end - view.scrollX))
                    invalidate()
                    isSlide = false
                    releaseVelocity()
                }
            }
            return true
        }
        return super.onTouchEvent(e)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The Scroller only supplies positions; the row moves because each computeScroll
            // applies them and invalidate asks for another frame until the animation ends.
            flingView?.scrollTo(scroller.currX, scroller.currY)
            invalidate()
        }
    }

    /**
     * 收回已展开的菜单
     */
    fun closeMenu() {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
        }
        flingView?.let {
            if (it.scrollX != 0) {
                it.scrollTo(0, 0)
            }
        }
    }

    private fun obtainVelocity(e: MotionEvent) {
        // Created on first use and shared by intercept and touch handling, then recycled on up or
        // cancel.
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(e)
    }

    private fun releaseVelocity() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    companion object {
        /** 快速滑动的速度阈值（像素/秒） */
        private const val SNAP_VELOCITY = 600
    }
}
