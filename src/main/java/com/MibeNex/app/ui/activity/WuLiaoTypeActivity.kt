/*
 * Builds a list screen. After the layout is set, a StateView is injected into the root FrameLayout
 * to overlay status views, the swipe-refresh spinner is tinted with the main blue color, and the
 * RecyclerView gets a vertical linear layout. onCreate runs initView, initData and then
 * initListener. The listener step reads the stateView field that initView sets, so that order has
 * to be kept. The back icon finishes the activity.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.github.nukc.stateview.StateView

class WuLiaoTypeActivity : BaseActivity() {

    /**
     * Null until initView injects it. Later calls use ?. so the retry listener is attached only if
     * injection has already happened.
     */
    private var stateView: StateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, because every findViewById below needs the inflated layout,
        // and the !! casts throw a NullPointerException on a missing view.
        setContentView(R.layout.activity_wu_liao_type)
        initView()
        initData()
        initListener()
    }

    /**
     * 初始化界面控件，包括状态视图、下拉刷新和 RecyclerView
     */
    private fun initView() {
        // 获取 FrameLayout，用于注入 StateView（例如加载、空数据、错误等状态）
        val flRoot = findViewById<View>(R.id.fl_p178_root) as FrameLayout?
        stateView = StateView.inject(flRoot!!)
        stateView?.setRetryResource(R.layout.empty_data)
        // 初始化 SwipeRefreshLayout，并设置刷新动画颜色
        val swRefresh = findViewById<View>(R.id.sw_p178_refresh) as SwipeRefreshLayout?
        swRefresh!!.setColorSchemeColors(resources.getColor(R.color.main_blue))
        // 初始化 RecyclerView，设置垂直布局
        val rvP178 = findViewById<View>(R.id.rv_p178) as RecyclerView?
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvP178!!.layoutManager = linearLayoutManager
    }

    /**
     * 设置各个控件的监听器
     */
    private fun initListener() {
        // 添加按钮（iv_p178_add），目前未设置点击事件
        val addImg = findViewById<View>(R.id.iv_p178_add) as ImageView?
        // 返回按钮点击后结束当前 Activity
        val backImg = findViewById<View>(R.id.iv_p178_back) as ImageView?
        backImg!!.setOnClickListener { finish() }
        // 下拉刷新监听器，目前为空
        val swRefresh = findViewById<View>(R.id.sw_p178_refresh) as SwipeRefreshLayout?
        swRefresh!!.setOnRefreshListener { }
        // 重试点击监听器，目前为空
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {}
        })
    }

    /**
     * 初始化数据，目前为空
     */
    private fun initData() {}

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_SHELF_EDIT = 3
    }
}
