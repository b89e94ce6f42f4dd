/*
 * Pages come straight from the caller's list, so changes show only after the caller notifies.
 * createFragment hands back the listed instance rather than a new one, and item ids are the
 * fragments' hash codes widened to Long, which containsItem scans the list for.
 */
package com.MibeNex.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.MibeNex.app.base.LazyLoadFragment

/**
 * 主页 ViewPager2 的页面适配器，页面就是传入的列表，列表改动后调用 notifyDataSetChanged。
 * 每个页面以其 Fragment 实例作标识，所以清空后重新加入的新实例会替换旧页面。
 */
class MainVPAdapter(activity: FragmentActivity, private val fragments: MutableList<LazyLoadFragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }
}
