/*
 * Shows a paged list of stock detail rows for the one order item passed in through the intent,
 * with pull-to-refresh and automatic load-more. Both paths end in orderDetailHttp, which posts the
 * item, stock and batch numbers with the page number and hands the JSON string to succSellOrder
 * or, on any exception, to erroSellOrder. The fields mPageNum and isRefresh carry state across
 * these calls: refreshData resets them before a request, and the handlers step the page back or
 * clear the flag afterwards. initView must run before initData, because the first request fills
 * the adapter and state view that initView creates.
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
import com.MibeNex.app.adapter.CurrentStockDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.CurrentStockBean
import com.MibeNex.app.bean.CurrentStockDetailBean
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

class CurrentStockDetailActivity : BaseActivity(), OnLoadMoreListener {

    private var stateView: StateView? = null

    /**数据源*/
    private val mPersons = ArrayList<CurrentStockDetailBean.ResultBean>()

    /**
     * 是否是刷新的
     */
    private var isRefresh: Boolean = false

    /**当前页数*/
    private var mPageNum = 1
    /**
     * Holds the latest request so refreshData can cancel it before asking for page 1 again.
     */
    private var detailJob: Job? = null

    /**
     * Its fitemidnumber, fstockidnumber and fbatchno become the request filters; set from the
     * FROM_BEAN extra.
     */
    private var orderBean: CurrentStockBean.ResultBean.OrderBean? = null

    /**
     * 点进详情的时候 点的是第几项
     */
    private var fromIndex: Int = 0


    /** Adapter*/
    private var adapter: CurrentStockDetailAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_current_stock_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p277))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p277).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        //RecyclerView
        findViewById<RecyclerView>(R.id.rv_sell_p277).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = CurrentStockDetailAdapter(R.layout.current_stock_detail_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the list nears its end, until
        // loadMoreEnd is called.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_sell_p277).adapter = adapter
    }

    private fun initData() {
        // Falls back to -1 when the extra is absent.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // The non-null cast requires the FROM_BEAN extra; a missing or differently typed extra
        // throws here.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as CurrentStockBean.ResultBean.OrderBean
        refreshData()
    }

    private fun initListener() {
        //点击返回图标
        findViewById<ImageView>(R.id.iv_back_p277).setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        // 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.refresh_p277).setOnRefreshListener { refreshData() }
    }

    private fun refreshData() {
        // Cancelling first keeps an older response from landing after the list has been reset to
        // page 1.
        detailJob?.cancel()
        mPageNum = 1
        isRefresh = true
        orderDetailHttp()
    }

    /**
     * 上拉加载
     */
    override fun onLoadMore() {
        // The page is raised before the request; a failed or non-200 reply steps it back, so the
        // next load-more asks for the same page.
        mPageNum++
        orderDetailHttp()
    }

    /**
     * 下拉刷新结束
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p277).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p277).isRefreshing = false
        }
    }


    private fun orderDetailHttp() {
        val map = HashMap<String, Any?>()
        map["fitemnumber"] = orderBean?.fitemidnumber
        map["fstocknumber"] = orderBean?.fstockidnumber
        map["fbatchno"] = orderBean?.fbatchno
        // This page size must match the size == 10 check in succSellOrder, which decides whether
        // more pages follow.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["loginname"] = UIUtils.getUserBean().strUser


        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/currentstockdetail"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow emits one parsed string; catch also receives exceptions thrown inside onEach,
        // so a JSON parse failure in succSellOrder ends in erroSellOrder. Launching in
        // lifecycleScope cancels the request when the activity is destroyed.
        detailJob = flow { emit(await.await()) }
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroSellOrder(it)
                }
                .launchIn(this.lifecycleScope)

    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only later pages roll back; a failed first page leaves mPageNum at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }


    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val detailBean = JSON.parseObject(responses, CurrentStockDetailBean::class.java)
        // A missing or non-200 code shows the message and, for a later page, marks load-more
        // failed. The list stays as it was, and isRefresh is cleared.
        if (detailBean.code == null || detailBean.code != 200) {
            UIUtils.showToastDefault(detailBean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        } else {
            val result: List<CurrentStockDetailBean.ResultBean>? = detailBean.result
            // Only a refresh clears the list; a load-more appends to it.
            if (isRefresh) {
                //是刷新才会清空
                mPersons.clear()
                isRefresh = false
            }
            // An empty list after the optional clear shows the empty_data retry view when the
            // reply has no rows; e.g. a refresh returning [] clears the list and shows that view,
            // while an empty later page leaves the shown rows alone.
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
            // A full page of 10 means more may follow; fewer rows, or null, end load-more. E.g. 25
            // rows arrive as 10, 10 and 5, and the third page calls loadMoreEnd.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }

        }

    }

    companion object {

        /**
         * 点进详情的时候 点的是第几项
         */
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Key for the Serializable OrderBean extra read in initData.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }
}
