/*
 * Shows a paged list of seller ranking detail rows from the server, filtered by a seller id and a
 * start/end time range. The filters come from the launching intent and from two picker activities
 * whose results arrive in onActivityResult. Every filter change, pull-to-refresh, retry or filter
 * reset goes through refreshData, which goes back to page 1 and marks the next response as
 * replacing the list. Scrolling near the end calls onLoadMore, which moves to the next page.
 * getSellPerson posts the filters and page as JSON and passes the response to succSellOrder, or
 * any exception to erroSellOrder.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.RankSellerDetailListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.RankClientDetailListBean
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

class RankSellerDetailListActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Backing list passed to the adapter by reference, so it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private val mPersons: ArrayList<RankClientDetailListBean.ResultBean> = ArrayList()
    private var adapter: RankSellerDetailListAdater? = null
    private var sellerID = ""
    /**
     * Set by refreshData and read by succSellOrder so that the first successful response after a
     * refresh replaces the list instead of appending to it; any failure also clears it.
     */
    private var isRefresh = false
    private var startTime = ""
    private var endTime = ""
    /**
     * One-based page sent as "page"; it goes up before a load-more request and back down if that
     * request fails.
     */
    private var mPageNum = 1
    private var stateView: StateView? = null
    /**
     * Handle to the running request so refreshData can cancel it before asking for page 1 again.
     */
    private var loadJob: Job? = null

    companion object {
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
        const val FROM_BEAN = "FROM_BEAN"
        /**
         * Request codes that route the two picker results in onActivityResult.
         */
        private const val REQUEST_CODE_TIME = 3
        private const val REQUEST_CODE_CLIENT = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank_seller_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val rootView = findViewById<FrameLayout>(R.id.ll_root_p576)
        // StateView wraps the root layout to switch between the list and a retry view, which here
        // is the empty-data layout.
        stateView = StateView.inject(rootView)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p576).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_parent_p576).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter =
            RankSellerDetailListAdater(R.layout.rank_seller_detail_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the list scrolls near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_parent_p576).adapter = adapter
    }

    private fun initData() {
        // The starting seller filter is the FROM_BEAN extra, passed through UIUtils.nullClear.
        sellerID = UIUtils.nullClear(intent.getStringExtra(FROM_BEAN))
        refreshData()
    }

    private fun initListener() {
        // The result icon shows the ll_result panel, and tapping that panel hides it again.
        findViewById<ImageView>(R.id.iv_result_p576).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_result_p576).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_result_p576).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_result_p576).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_back_p576).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p576).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
            // Clearing the filters restores both label texts, empties the time range and the
            // seller id, then reloads from page 1.
            findViewById<ImageView>(R.id.iv_deletefilt_p576).setOnClickListener {
            findViewById<TextView>(R.id.tv_timer_p576).text = "时间"
            findViewById<TextView>(R.id.tv_seller_p576).text = "业务员"
            startTime = ""
            endTime = ""
            sellerID = ""
            refreshData()
        }
        findViewById<TextView>(R.id.tv_seller_p576).setOnClickListener {
            val intent =
                Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_RANK_DETAIL_SELLER)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }
        findViewById<TextView>(R.id.tv_timer_p576).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_RANK_SELLER_DETAIL_TIME)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
    }

    /**
     * The page moves forward before the request; on failure erroSellOrder or the non-200 branch of
     * succSellOrder steps it back to the last loaded page.
     */
    override fun onLoadMore() {
        mPageNum += 1
        getSellPerson()
    }

    private fun refreshData() {
        // Cancelling first keeps a late response for an older page or older filters from landing
        // after the list has been reset.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellPerson()
    }

    /**
     * Runs after every response, including load-more responses where no spinner is showing, so it
     * checks the state first.
     */
    private fun stopRefresh() {
        val refreshlayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p576)
        if (refreshlayout.isRefreshing) {
            refreshlayout.isRefreshing = false
        }
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without data leaves the filters as they were.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_CLIENT -> {
                // The seller picker returns a list whose index 0 is the label shown and whose
                // index 1 is the id sent as sellerid.
                val sendBean =
                    data.getStringArrayListExtra(REQUEST_FILT_BEAN) ?: return
                if (sendBean.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_seller_p576).text = sendBean[0]
                sellerID = sendBean[1]
                refreshData()
            }
            REQUEST_CODE_TIME -> {
                val timeBean =
                    data.getStringArrayListExtra(REQUEST_FILT_BEAN) ?: return
                if (timeBean.isNullOrEmpty()) {
                    return
                }
                // The time picker returns start at index 0 and end at index 1; index 2 is a
                // display string whose first five characters are dropped for the label.
                findViewById<TextView>(R.id.tv_timer_p576).text =
                    timeBean[2].substring(5, timeBean[2].length)
                startTime = timeBean[0]
                endTime = timeBean[1]
                refreshData()
            }
        }
    }


    private fun getSellPerson() {
        // Unset filters go out as empty strings. The limit is fixed at 10, and succSellOrder
        // compares the page size with 10 to decide whether more pages exist.
        val map: MutableMap<String, Any> = HashMap()
        map["sellerid"] = sellerID
        map["limit"] = "10"
        map["page"] = mPageNum
        map["start_time"] = startTime
        map["end_time"] = endTime

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryRankSellerDetailList"))
            .addAll(map)
            .toParser<String?>(object : SimpleParser<String?>() {})
        // flow wraps the suspending await, so the body goes to onEach and any exception to catch.
        // launchIn ties the job to lifecycleScope, which cancels it when the activity is
        // destroyed.
        loadJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", arrayOf(it))
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", arrayOf(it.message))
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }


    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // A failed load-more steps the page back and marks the footer as failed, so a retry asks
        // for the same page; a failed page-1 load only shows the toast.
        if (mPageNum > 1) {
            mPageNum -= 1
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succSellOrder(it: String?) {
        stopRefresh()
        // The total label is updated from the response even when code is not 200.
        val bean = JSON.parseObject(it, RankClientDetailListBean::class.java)
        setTotal(bean.total)
        if (bean.code != 200) {
            if (mPageNum > 1) {
                mPageNum -= 1
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        } else {
            val sellPersonBeans = bean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // If the list is empty after clearing, the content view is shown first. If this page
            // also has no rows, the retry view replaces it and the adapter is notified so that old
            // rows disappear.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (sellPersonBeans.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!sellPersonBeans.isNullOrEmpty()) {
                mPersons.addAll(sellPersonBeans)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more rows may exist. Fewer rows, or a null result, ends
            // load-more. For example, 25 rows arrive as pages of 10, 10 and 5, and the third page
            // calls loadMoreEnd.
            if (sellPersonBeans?.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun setTotal(total: String?) {
        // The total text comes from UIUtils.getTotalBigDecimal and follows a fixed label prefix.
        findViewById<TextView>(R.id.tv_total_p576).text =
            "合计：" + UIUtils.getTotalBigDecimal(total)
    }
}
