/*
 * Shows a paged list of client types fetched by POST from processClientTypeList, ten rows per
 * page, with pull-to-refresh, automatic load-more and a StateView empty layer. refreshData resets
 * to page 1 and sets isRefresh so the next success replaces the list, while onLoadMore advances
 * the page so the next success appends; both paths go through sellPerson. sellPerson's flow passes
 * the response body to succSellOrder, or the thrown error to erroSellOrder. When opened with a
 * FROM_INDEX extra, tapping a row returns that item's id, number and name and closes the screen.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ClientTypeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientTypeBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class ClientRelationShipListActivity : BaseActivity(), OnLoadMoreListener {

    private var adapter: ClientTypeListAdapter? = null
    /**
     * The adapter holds this same list, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private val mPersons = ArrayList<ClientTypeBean.ResultBean>()
    private var stateView: StateView? = null
    /**
     * Stays true from a refresh request until its response; succSellOrder then clears the list
     * first, and erroSellOrder leaves the page number alone.
     */
    private var isRefresh = false
    /**
     * Set from the caller's FROM_INDEX extra; -1 means no result is expected, so row taps do
     * nothing.
     */
    private var fromIndex = -1
    private var mPageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_relationship_type)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Wraps the root frame so the empty_data retry layout can be shown over the list.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p329_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p329_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p329_worker).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ClientTypeListAdapter(R.layout.client_type_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p329_worker).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        refreshData()
    }

    override fun onLoadMore() {
        // The page is raised before the request; erroSellOrder lowers it again on failure, so the
        // next attempt asks for the same page.
        mPageNum++
        sellPerson()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p329_add).setOnClickListener {
            baseStartActivity(Intent(this, AddClientRelationActivity::class.java))
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p329_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p329_back).setOnClickListener { finish() }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            val list = ArrayList<String>()
            list.add(UIUtils.nullClear(bean.fItemID.toString()))
            list.add(UIUtils.nullClear(bean.fNumber))
            list.add(UIUtils.nullClear(bean.fName))
            // Example: fromIndex 3 puts the list under RESULT_RELATION_TYPE and 5 puts it under
            // SETTLEMENT_TYPE_NAME; any other value except -1 still returns RESULT_OK, but with an
            // Intent that has no extra.
            if (-1 != fromIndex) {
                val data = Intent()
                when (fromIndex) {
                    FROM_CLIENT_RELATION_LIST -> data.putExtra("RESULT_RELATION_TYPE", list)
                    FROM_CLIENT_RELATION_ADD -> data.putExtra("SETTLEMENT_TYPE_NAME", list)
                }
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    private var loadJob: Job? = null
    /**
     * 刷新网络请求集合
     */
    private fun refreshData() {
        // Cancelling the earlier job stops a late response for an old page from being added to the
        // list after the reset to page 1.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p329_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p329_refresh).isRefreshing = false
        }
    }

    /**
     * 客户类型列表的网络请求
     */
    private fun sellPerson() {
        val map: MutableMap<String, Any?> = HashMap()
        // Page size 10 must match the size == 10 check in succSellOrder that decides whether more
        // pages may exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        val postJson: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/processClientTypeList"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow is cold until launchIn runs it in lifecycleScope, so the request is cancelled
        // when the activity is destroyed.
        loadJob = flow {
            emit(postJson.await())
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)

    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only a load-more failure undoes the page increment and marks load-more as failed; a
        // refresh failure keeps page 1.
        if (!isRefresh) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // A null or empty body only shows a toast, and isRefresh stays true.
        if (responses != null && responses.isNotEmpty()) {
            val bean = JSON.parseObject(responses, ClientTypeBean::class.java)
            val code = bean.code
            if (code != null && code == 200) {
                val result = bean.result
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // Example: a refresh that returns an empty result clears the list, finds it empty,
                // and ends on showRetry, which shows the empty_data layout.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (result == null || result.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (result != null && result.isNotEmpty()) {
                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 10 means more rows may exist; fewer rows or a null result ends
                // load-more. With 20 items in total, page 3 comes back empty and then ends it.
                if (result != null && result.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            } else {
                // A code other than 200 clears the refresh flag but keeps the old rows on screen.
                isRefresh = false
                UIUtils.showToastDefault(bean.message)
            }
        } else {
            UIUtils.showToastDefault("null of responses")
        }
    }

    companion object {
        const val FROM_CLIENT_RELATION_LIST = 3
        const val FROM_CLIENT_RELATION_ADD = 5
        const val FROM_INDEX = "FROM_INDEX"
    }
}
