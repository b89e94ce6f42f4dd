/*
 * Shows three ranking lists as swipeable pages under a tab bar: initView builds the fragments,
 * hands them to a MainVPAdapter on a ViewPager2, and lets TabLayoutMediator label each tab from
 * titles by position.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.MibeNex.app.R
import com.MibeNex.app.adapter.MainVPAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.base.LazyLoadFragment
import com.MibeNex.app.ui.fragment.SellOutRankClientListFragment
import com.MibeNex.app.ui.fragment.SellOutRankSellerListFragment
import com.MibeNex.app.ui.fragment.ShouldReceivedRankListFragment
import com.MibeNex.app.view.TabLayoutMediator
import com.google.android.material.tabs.TabLayout

/**
 * 销售排行榜：客户排行、业务员排行、应收排行三页。
 * Each page has its own back button and calls finishActivity on this host.
 */
class SellOutRankListActivity : BaseActivity() {
    private val mFragments: MutableList<LazyLoadFragment> = mutableListOf()
    /**
     * Tab labels, read by position in onConfigureTab; their count and order must match mFragments.
     */
    private val titles: MutableList<String> = mutableListOf("客户排行", "业务员排行", "应收排行")
    private var pagerAdapter: MainVPAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_rank_list_layout)
        initView()
    }

    private fun initView() {
        // The order matches titles: client, seller, receivable.
        mFragments.clear()
        mFragments.add(SellOutRankClientListFragment())
        mFragments.add(SellOutRankSellerListFragment())
        mFragments.add(ShouldReceivedRankListFragment())
        pagerAdapter = MainVPAdapter(this, mFragments)
        val viewPager = findViewById<ViewPager2>(R.id.viewpager_p631)
        // All three pages are kept, so their filters survive switching tabs.
        viewPager.offscreenPageLimit = mFragments.size
        viewPager.adapter = pagerAdapter
        TabLayoutMediator(findViewById<TabLayout>(R.id.tablayout_p631), viewPager, true, object :
            TabLayoutMediator.OnConfigureTabCallback {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                // position indexes titles directly, so a page added to mFragments without a
                // matching title would throw IndexOutOfBoundsException.
                tab.setText(titles[position])
            }
        }).attach()
    }

    /**
     * 关闭排行榜（页面内返回键）
     */
    fun finishActivity() {
        // Closes the whole host, not just the current page.
        finish()
    }
}
