package com.MibeNex.app.view

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * 让 TabLayout 与 ViewPager2 联动：每页一个标签，由 onConfigureTabCallback 设置标签内容；
 * 滑动页面时标签跟随，点击标签时翻到对应页。
 * @param autoRefresh true 时页面适配器数据变化后重新生成全部标签
 */
class TabLayoutMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val autoRefresh: Boolean,
    private val onConfigureTabCallback: OnConfigureTabCallback
) {

    interface OnConfigureTabCallback {
        /**
         * 设置 position 页对应的标签（文字、图标等）
         */
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    private var adapter: RecyclerView.Adapter<*>? = null

    /**
     * 开始联动，须在 ViewPager2 设置适配器之后调用，且只能调用一次
     */
    fun attach() {
        check(adapter == null) { "TabLayoutMediator is already attached" }
        val pagerAdapter = checkNotNull(viewPager.adapter) {
            "TabLayoutMediator attached before ViewPager2 has an adapter"
        }
        adapter = pagerAdapter

        // 页面滑动 -> 标签指示器与选中项
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                tabLayout.setScrollPosition(position, positionOffset, false)
            }

            override fun onPageSelected(position: Int) {
                if (tabLayout.selectedTabPosition != position) {
                    tabLayout.getTabAt(position)?.select()
                }
            }
        })

        // 点击标签 -> 翻页
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        if (autoRefresh) {
            pagerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = populateTabs()
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = populateTabs()
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = populateTabs()
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = populateTabs()
                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = populateTabs()
                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = populateTabs()
            })
        }

        populateTabs()
        tabLayout.setScrollPosition(viewPager.currentItem, 0f, true)
    }

    /**
     * 按页数重建标签，并选中当前页的标签
     */
    private fun populateTabs() {
        tabLayout.removeAllTabs()
        val count = adapter?.itemCount ?: 0
        for (position in 0 until count) {
            val tab = tabLayout.newTab()
            onConfigureTabCallback.onConfigureTab(tab, position)
            tabLayout.addTab(tab, false)
        }
        if (count > 0) {
            val current = minOf(viewPager.currentItem, count - 1)
            if (current != tabLayout.selectedTabPosition) {
                tabLayout.getTabAt(current)?.select()
            }
        }
    }
}
