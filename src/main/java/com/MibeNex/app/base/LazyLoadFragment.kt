/*
 * Loads a fragment's data lazily: fetchData runs only once the view exists and setVisibleHint has
 * marked it visible, and at most once per view unless forced. onViewCreated and setVisibleHint
 * both run the check, so either order of the two events triggers the load; onDestroyView clears
 * the flags so a recreated view loads again.
 */
package com.MibeNex.app.base

import android.os.Bundle
import android.view.View

import com.MibeNex.app.utils.KLog

/**
 * 实现Fragment数据的懒加载
 */

abstract class LazyLoadFragment : BaseFragment() {

    protected var isViewInitiated = false
    protected var isVisibleToUser = false
    protected var isDataInitiated = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewInitiated = true
        prepareFetchData()
    }

    abstract fun fetchData()

    override fun onDestroyView() {
        super.onDestroyView()
        isViewInitiated = false
        isDataInitiated = false
    }

    /**
     * 设置可见状态并尝试加载数据
     * @param isVisible true表示当前Fragment对用户可见
     * */
    fun setVisibleHint(isVisible:Boolean) {
        isVisibleToUser = isVisible
        prepareFetchData()
    }

    /**
     * 直接加载数据并标记为已加载
     *
     * */
    fun setFirstVisiable(){
        // Unlike prepareFetchData, this skips the visibility and view checks, so it loads even
        // while hidden or already loaded.
        fetchData()
        isDataInitiated = true
    }
    /**
     * 避免重复加载
     * */
    fun prepareFetchData() {
        prepareFetchData(false)
    }
    /**
     * 避免重复加载
     * @param forceUpdate：true强制刷新  false不刷新
     * */
    fun prepareFetchData(forceUpdate: Boolean) {
        KLog.e(javaClass, "exception",isVisibleToUser,isViewInitiated,isDataInitiated,forceUpdate)
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData()
            isDataInitiated = true
        }
    }

}
