/*
 * Shows a paged list of warehouse stock rows for the name passed in the launching intent, ten rows
 * per request. initData reads that name and loads page 1. Pull-to-refresh and the empty-state
 * retry reset to page 1 and set isRefresh, while the adapter's auto load-more advances mPageNum.
 * Each request runs as a one-shot flow in lifecycleScope: on success the JSON is parsed and its
 * rows are appended to mHouse, the list the adapter shows; on failure the page number is rolled
 * back.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WuLiaoAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WuLiaoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class WareHouseWuLiaoActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    private var adapter: WuLiaoAdater? = null
    /**
     * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
     */
    private val mHouse = java.util.ArrayList<WuLiaoBean.ResultBean.OrderBean>()
    /**
     * One-based page number sent as "page"; it is raised before a load-more request and lowered
     * again if that request fails.
     */
    private var mPageNum = 1
    /**
     * Set before a refresh so the next successful response clears the old rows before adding new
     * ones; cleared on success or failure.
     */
    private var isRefresh = false
    private var nameHouse: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ware_house_wu_liao)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p82_content))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p82_refreshlayout).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p82_house).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoAdater(R.layout.wu_liao_item_layout, mHouse)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p82_house).adapter = adapter
    }

    private fun initData() {
        // If the extra is absent, this is null and is sent as "fname" without change.
        nameHouse = intent.getStringExtra(FROM_STOCK_FILT_CINDITION)
        houseList()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p82_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.sw_p82_refreshlayout).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    private var loadJob: Job? = null
    private fun refreshData() {
        // Cancels the pending request so an older page cannot append rows after the page number is
        // reset to 1.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        houseList()
    }

    override fun onLoadMore() {
        // For example, after page 1 this requests page 2; if that fails, failLoadMore sets it back
        // to 1.
        mPageNum++
        houseList()
    }

    private fun houseList() {
        val map: MutableMap<String, Any?> = HashMap()
        map["fname"] = nameHouse
        map["limit"] = "10"
        map["page"] = mPageNum

        val oneString = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ICInventorybalStock"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits one response. Because catch sits after onEach, it handles errors from the
        // request and also any exception thrown while handling the response in succSellOrder.
        loadJob = flow {
            emit(oneString.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // A failed first page keeps mPageNum at 1 and does not mark the load-more footer as
        // failed.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val wuLiaoBean = JSON.parseObject(responses, WuLiaoBean::class.java)
        // A non-200 code shows the message and marks a failed load-more; the list stays as it was.
        if (wuLiaoBean.code == null || wuLiaoBean.code != 200) {
            failLoadMore()
            UIUtils.showToastDefault(wuLiaoBean.message)
        } else {
            val order = wuLiaoBean.result?.order
            if (isRefresh) {
                mHouse.clear()
                isRefresh = false
            }
            // The list is empty only for a first page or a refresh. If that page also brings no
            // rows, the retry view is shown, which is the empty_data layout.
            if (mHouse.isEmpty()) {
                stateView?.showContent()
                if (order == null || order.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (order != null && order.isNotEmpty()) {
                mHouse.addAll(order)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more data may follow
            if (order != null && order.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                // For example, a page of 7 rows ends loading here, so no further auto load-more is
                // triggered.
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
        // Runs in every branch, including a non-200 code.
        adapter?.notifyDataSetChanged()
    }

    private fun stopRefresh() {
        // Only clears the spinner when it is showing.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p82_refreshlayout).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p82_refreshlayout).isRefreshing = false
        }
    }

    companion object {
        /**
         * Intent extra key that initData reads as the warehouse name filter.
         */
        const val FROM_STOCK_FILT_CINDITION = "FROM_STOCK_FILT_CINDITION"
    }
}
