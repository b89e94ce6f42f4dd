/*
 * Shows a paged list of payable detail rows for the single order passed in through the intent,
 * loaded from a JSON POST endpoint. Pull-to-refresh, the retry click on the empty view and a newly
 * chosen date filter all go through refreshData, which goes back to page 1 and cancels the running
 * request, while the adapter's load-more goes through onLoadMore to ask for the next page.
 * getSellOrder builds the request from mPageNum, the filter dates and the order's ftrannumber,
 * runs it in the lifecycle scope, and passes the reply to succSellOrder or the error to
 * erroSellOrder. These handlers share mPersons, which backs the adapter, along with isRefresh and
 * mPageNum.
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
import com.MibeNex.app.adapter.ShouldPayedDetailAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldPayedBean
import com.MibeNex.app.bean.ShouldReceivedDetailBean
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

/**
 * 应付账汇总
 */
class ShouldPayedAllDetailActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Set by refreshData so that the next successful reply clears the old rows before adding new
     * ones.
     */
    private var isRefresh = false
    /**
     * Holds the latest launched request so that refreshData can cancel it before starting over
     * from page 1.
     */
    private var loadJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_payed_all_detail)
        // initView runs first because the first request's handlers use the adapter and stateView
        // that it creates.
        initView()
        initData()
        initListener()
    }
    private var adapter: ShouldPayedDetailAdater? = null
    /**
     * The adapter keeps this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mPersons: ArrayList<ShouldReceivedDetailBean.ResultBean> =
        ArrayList()
    private var stateView: StateView? = null
    /**
     * Filter values from the condition screen: index 0 is the start time and index 1 is the end
     * time when the list is not empty.
     */
    private val listResult = ArrayList<String>()
    private fun initView() {
        val swipeTarget = findViewById<FrameLayout>(R.id.fl_content_p258)
        // The retry layout empty_data is used as the empty-state view, and clicking it reloads
        // page 1.
        stateView  = StateView.inject(swipeTarget)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p258).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p258).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ShouldPayedDetailAdater(R.layout.should_pay_detail_item_layout, mPersons).apply {
            loadMoreModule?.isAutoLoadMore = true
            loadMoreModule?.setOnLoadMoreListener(this@ShouldPayedAllDetailActivity)
        }
        findViewById<RecyclerView>(R.id.rv_p258).adapter = adapter
    }
    private var orderBean: ShouldPayedBean.ResultBean.OrderBean? = null
    private fun initData() {
        // The caller must supply FROM_BEAN, because the cast to a non-null type fails when the
        // extra is missing.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as ShouldPayedBean.ResultBean.OrderBean
        refreshData()
    }
    /**
     * One-based page number sent as "page".
     */
    private var mPageNum = 1

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_filt_p258).setOnClickListener{
            val intent = Intent(this, ShouldReceivedFiltConditionActivity::class.java)
            intent.putExtra("FROM_INDEX", ShouldReceivedFiltConditionActivity.SHOULD_PAYED_DETAIL_FILT)
            baseStartActivityForResult(intent, REQUEST_FILT_CONDITION)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p258).setOnRefreshListener{
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_back_p258).setOnClickListener{
            finish()
        }
        stateView?.setOnRetryClickListener(object: StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    override fun onLoadMore() {
        // The page is raised before the request, and a failure steps it back so the same page is
        // asked for again.
        mPageNum++
        getSellOrder()
    }
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        loadJob?.cancel()
        getSellOrder()
    }
    companion object {
        const val REQUEST_FILT_RETURE = "REQUEST_FILT_RETURE"
        private const val REQUEST_FILT_CONDITION = 3
        const val FROM_BEAN = "FROM_BEAN"
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen with no data leaves the current filter and list unchanged.
        if (null == data) return
        if (requestCode == REQUEST_FILT_CONDITION && resultCode == RESULT_OK) {
            val listResultTemp =
                data.getStringArrayListExtra(REQUEST_FILT_RETURE)
            // A missing or empty result keeps the previous filter and does not reload.
            if (listResultTemp == null || listResultTemp.isEmpty()) return
            listResult.clear()
            listResult.addAll(listResultTemp)
            //刷新
            refreshData()
        }

    }
    private fun getSellOrder() {
        val map: MutableMap<String, Any?> = HashMap()
        if (listResult.isNotEmpty()) {
            map["start_time"] = listResult[0]
            map["end_time"] = listResult[1]
        }
        map["keyword"] = ""
        // Must match the size of 100 that succSellOrder checks to decide whether more pages
        // remain.
        map["limit"] = "100"
        map["page"] = mPageNum
        map["sort"] = ""
        map["ftrannumber"] = orderBean?.ftrannumber
        // Only builds the call; the request is sent when the flow below is collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/yingfuhuizongDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Launched in lifecycleScope, so the request is cancelled when the activity is destroyed.
        loadJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                // the log tag class is the flow collector's
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        // Stops the spinner on every reply, whatever its code.
        stopRefresh()
        val orderBean: ShouldReceivedDetailBean = JSON.parseObject(
            responses,
            ShouldReceivedDetailBean::class.java
        )
        when (orderBean.code) {
            200 -> {
                val data =  orderBean.result
                // The refresh flag is cleared here, on a 200 response, and when a request fails, so
                // after a failed refresh the old rows stay and a later page is appended to them.
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // Example: a refresh that returns an empty result clears mPersons, then
                // showContent is followed by showRetry, which leaves the empty layout visible.
                if (mPersons.isEmpty()){
                    stateView?.showContent()
                    if (data.isNullOrEmpty()){
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!data.isNullOrEmpty()){
                    mPersons.addAll(data)
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 100 rows, the requested limit, keeps load-more open for another
                // page. Any other count, including a null result, ends paging.
                if (data?.size == 100){
                    adapter?.loadMoreModule?.loadMoreComplete()
                }else{
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                UIUtils.showToastDefault(orderBean.message)
                // On page 1 there is nothing to roll back, so only the toast is shown; on a later
                // page the page number is stepped back and load-more is marked failed so it can be
                // retried.
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
            }
        }
    }

    private fun stopRefresh() {
        // Only turns the spinner off when it is running, which covers replies to load-more as well
        // as to pull-to-refresh.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p258).isRefreshing){
            findViewById<SwipeRefreshLayout>(R.id.refresh_p258).isRefreshing = false
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Same rollback as a non-200 reply, so a failed page is requested again on the next
        // load-more.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }
}
