/*
 * Keeps the items list in step with the child views and tracks currentItem. With a ViewPager
 * attached, a click only changes the page, and the pager's onPageSelected then calls selectItem;
 * without a pager, a click selects directly. setViewPager syncs the selection to the pager's
 * current page before it starts listening.
 */
package com.MibeNex.app.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.chaychan.library.BottomBarItem

/**
 * 底部导航栏：横向等分排列 BottomBarItem，第 n 个对应 ViewPager 的第 n 页。
 * 点击条目翻到对应页，翻页时刷新各条目的选中状态。
 */
class BottomBarLayout2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ViewPager.OnPageChangeListener {

    private val items = ArrayList<BottomBarItem>()

    private var viewPager: ViewPager? = null

    private var currentItem = 0

    init {
        orientation = HORIZONTAL
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        selectItem(viewPager.currentItem)
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * 在末尾加一个条目（条目不能已在别的布局里）
     */
    fun addItem(item: BottomBarItem) {
        // Each click listener captures the index at which its item was added, so items must be
        // added in page order.
        val index = items.size
        items.add(item)
        addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        item.setOnClickListener {
            val pager = viewPager
            if (pager != null) {
                pager.currentItem = index
            } else {
                selectItem(index)
            }
        }
        // An item added after setViewPager still starts in the right state, because currentItem is
        // already set by then.
        item.refreshTab(index == currentItem)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        // currentItem is kept, so items added later are refreshed against the old selection.
        items.clear()
    }

    private fun selectItem(position: Int) {
        currentItem = position
        items.forEachIndexed { index, item -> item.refreshTab(index == position) }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        selectItem(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
