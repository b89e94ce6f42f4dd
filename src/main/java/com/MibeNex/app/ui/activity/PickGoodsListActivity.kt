/*
 * Lists pick-goods orders ten rows at a time, with keyword search, a date and name filter,
 * pull-to-refresh and infinite scrolling. Every reload path (start, search key, clear button,
 * swipe, retry view, filter result) goes through refreshData, which resets paging and snapshots
 * the keyword before getSellOrder posts the request. The response comes back through a coroutine
 * flow to succSellOrder or erroSellOrder, which share mPageNum, isRefresh and mPerson with the
 * request side. mPerson is the same list the adapter draws, so rows change in place and are
 * followed by notifyDataSetChanged.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PickGoodsOrderListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PickGoodsOrderListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_pick_order_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 拣货单列表页面
 */
class PickGoodsListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {
    /**
     * Backing list handed to the adapter; item clicks index into it directly, so it must stay in
     * step with what is shown.
     */
    private var mPerson = ArrayList<PickGoodsOrderListBean.ResultBean>()
    private var adapter: PickGoodsOrderListAdapter? = null
    /**
     * Set by refreshData and cleared after a response with code 200 or a failure, so the old rows
     * stay visible until a good first page arrives.
     */
    private var isRefresh = false
    private var currentSearch = ""
    /**
     * Holds the running request so refreshData can cancel it and a late page cannot land in the
     * freshly reset list.
     */
    private var sellOrderJob: Job? = null
    private var stateView: StateView? = null
    /**
     * Filter values from the filter screen; getSellOrder reads positions 0, 1 and 3, so a
     * non-empty list must hold at least four entries.
     */
    private var strList = ArrayList<String>()

   /**
    * One-based page sent to the server; onLoadMore raises it before requesting and erroSellOrder
    * lowers it back when that page fails.
    */
   private var mPageNum = 1

    /**
     * Views and adapter must exist before initData, because initData starts the first request,
     * which touches the adapter and state view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_order_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p259))
        // The retry layout is the empty-data view, so showRetry doubles as the empty state.
        stateView?.setRetryResource(R.layout.empty_data)

        refresh_p259.setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )
        rv_order_p259.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PickGoodsOrderListAdapter(R.layout.pick_goods_order_item_layout, mPerson)
        // Auto load-more calls onLoadMore when the list scrolls near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_order_p259.adapter = adapter
        et_search_p259.setOnEditorActionListener(this)
    }

    private fun initData() {
        val fromFBillNo = intent.getStringExtra(Companion.FROM_FBILLNO)
        et_search_p259.setText(UIUtils.nullClear(fromFBillNo))
        refreshData()
    }

    private fun initListener() {
        iv_back_p259.setOnClickListener {
            finish()
        }
        iv_delete_p259.setOnClickListener {
            et_search_p259.setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        refresh_p259.setOnRefreshListener {
            refreshData()
        }

        iv_filt_p259.setOnClickListener {
            val intent = Intent(this, PayApplyFiltActivity::class.java)
            intent.putExtra("FROM_INDEX", PayApplyFiltActivity.PICK_GOODS_ORDER)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)

        }
        iv_add_p259.setOnClickListener {
            baseStartActivity(Intent(this, AddPickGoodsOrderActivity::class.java))
        }

        adapter?.setOnItemClickListener{ _, _, position ->
            val orderListBean = mPerson.get(position)
            val intent = Intent(this, PickGoodsListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", orderListBean)
            baseStartActivity(intent)
        }
    }

    /**
     * 下一页
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    /**
     * 刷新
     */
    fun refreshData() {
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The trimmed keyword is frozen here, so later pages use the same search even if the field
        // is edited meanwhile.
        currentSearch = et_search_p259.text.toString().trim()
        getSellOrder()
    }

    private fun stopRefresh() {
        if (refresh_p259.isRefreshing) {
            refresh_p259.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any returned Intent with a non-empty list replaces the
        // filter.
        if (data == null)
            return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
                // An empty or missing list keeps the previous filter and skips the reload.
                if (stringArrayListExtra==null||stringArrayListExtra.isEmpty())
                    return
                strList.clear()
                strList.addAll(stringArrayListExtra)
                refreshData()
            }
        }
    }

    /**
     * 请求列表
     */
    private fun getSellOrder() {
        val searchText = currentSearch

        val map = HashMap<String, Any>()

        if (strList.isNotEmpty()) {
            map.put("start_time", strList.get(0))
            map.put("end_time", strList.get(1))
            map.put("fname", strList.get(3))
        }
        map.put("keyword", searchText)
        // Page size 10 must match the size check in succSellOrder that decides whether more pages
        // exist.
        map.put("limit", 10)
        map.put("page", mPageNum)


        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/beihuoList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        // catch sits below onEach, so an exception thrown in succSellOrder, such as a parse
        // failure, also ends in erroSellOrder; launchIn on lifecycleScope stops the flow when the
        // activity is destroyed.
        sellOrderJob = flow{ emit(await.await()) }
            .onEach {
                KLog.e(javaClass,"exception",it)
                succSellOrder(it) }.catch { e->
                KLog.e(javaClass,"exception",e.message)
                erroSellOrder(e) }.launchIn(this.lifecycleScope)

    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()


        // Returns before touching isRefresh, so a pending refresh still clears the list on the
        // next good response.
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("response of null")
            return
        }

        val bean =
            JSON.parseObject(responses, PickGoodsOrderListBean::class.java)

        val code = bean.code
        // Clearing isRefresh here keeps the old rows, and a later successful page is appended to
        // them.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(bean.message)
            isRefresh = false
            return
        }
        val dataList = bean.result

        if (isRefresh) {
            mPerson.clear()
            isRefresh = false
        }


        // With an empty list, e.g. a refresh that returns no rows, the retry view is shown and the
        // adapter is notified so the cleared rows disappear.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (dataList.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }


        if (!dataList.isNullOrEmpty()) {
            mPerson.addAll(dataList)
            adapter?.notifyDataSetChanged()
        }

        // A full page of 10 may have more behind it; fewer or none ends loading. With 23 orders,
        // pages return 10, 10 and 3, and the third stops load-more.
        if (dataList != null && dataList.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }

    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // A first-page failure has nothing to roll back; only a load-more failure restores the
        // page and marks the footer failed.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action reloads; returning true consumes it, other actions go
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }


    companion object{
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val REQUEST_CODE_FILT = 3
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
    }
}
