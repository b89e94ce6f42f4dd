/*
 * Shows a paged, searchable list of orders from one server endpoint, and either opens a detail
 * screen for a tapped row or returns that row to the caller. Every reload goes through
 * refreshData, which cancels any running request, resets to page 1 and captures the search text.
 * onLoadMore instead advances the page. Both paths end in sellPerson, which posts the request and
 * hands the reply to succSellOrder or the failure to erroSellOrder. Those three methods share
 * isRefresh and mPageNum, so a refresh replaces the list, a page load appends to it, and a failed
 * page load rolls the page back.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.OtherInListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInListBean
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

class OtherInListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Backing list given to the adapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, so it must never be replaced.
     */
    private val mPersons = ArrayList<OtherInListBean.ResultBean.OrderBean>()
    private var adapter: OtherInListAdapter? = null
    /**
     * Set by refreshData until the next reply is handled; it tells succSellOrder to clear the list
     * and tells erroSellOrder not to decrement the page.
     */
    private var isRefresh = false
    /**
     * Search text captured at refresh time, so later pages keep the same keyword even if the field
     * is edited meanwhile.
     */
    private var currentSearch = ""
    private var stateView: StateView? = null
    /**
     * Filter values from the condition screen; when not empty, index 0 is sent as start_time and
     * index 1 as end_time.
     */
    private val mListResult = ArrayList<String>()
    /**
     * Caller mode read from FROM_INDEX; -1 means plain browsing, and any other value makes a row
     * tap return the row as the result.
     */
    private var fromIndex = -1
    /**
     * One-based page number sent to the server.
     */
    private var mPageNum = 1
    /**
     * Handle of the current request, kept so refreshData can cancel it before starting page 1.
     */
    private var sellJob: Job? = null
    private var mergeParams = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_in_list)

        // initView must run first, because it creates the adapter and stateView that initData's
        // first refresh and initListener's handlers use.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<View>(R.id.fl_p107_root) as FrameLayout)
        stateView?.setRetryResource(R.layout.empty_data)
        val swRefresh = findViewById<View>(R.id.sw_p107_refresh) as SwipeRefreshLayout
        swRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvNbWorker = findViewById<View>(R.id.rv_p107_worker) as RecyclerView
        rvNbWorker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = OtherInListAdapter(R.layout.other_in_list_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore by itself as the user scrolls to
        // the end of the list.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvNbWorker.adapter = adapter
        val etNbSearch = findViewById<View>(R.id.et_p107_search) as EditText
        etNbSearch.setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // Computed once here and sent as ismerge with every request.
        mergeParams = getQueryType("10")
        //跳转时带入的单号
        val fbillNo = intent.getStringExtra(FROM_FBILLNO)
        // A bill number passed in by the caller goes into the search field before the first
        // refresh, so page 1 is already filtered by it.
        if (!UIUtils.isNull(fbillNo)) {
            //赋值进去
            (findViewById<View>(R.id.et_p107_search) as EditText).setText(fbillNo)
        }
        refreshData()
    }

    private fun initListener() {
        // Clearing the field alone changes nothing; refreshData re-reads the now empty text and
        // reloads page 1.
        findViewById<View>(R.id.iv_p107_delete).setOnClickListener {
            (findViewById<View>(R.id.et_p107_search) as EditText).setText("")
            refreshData()
        }
        findViewById<View>(R.id.iv_p107_add).setOnClickListener {
            val intent = Intent(this, OtherInEditActivity::class.java)
            baseStartActivity(intent)
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //下拉刷新
        val swRefresh = findViewById<View>(R.id.sw_p107_refresh) as SwipeRefreshLayout
        swRefresh.setOnRefreshListener { refreshData() }
        findViewById<View>(R.id.iv_p107_back).setOnClickListener { finish() }
        // The chosen conditions come back through onActivityResult under
        // REQUEST_CODE_FILT_CONDITION.
        findViewById<View>(R.id.iv_p107_filtration).setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.OTHER_IN_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }
        // position indexes mPersons directly, which holds because the adapter was built on that
        // same list.
        adapter?.setOnItemClickListener { _, _, position ->
            val item = mPersons[position]
            if (fromIndex == -1) {
                val intent = Intent(this, OtherInListDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", item)
                baseStartActivity(intent)
            } else {
                setShelfResult(item)
            }
        }
    }

    /**
     * The result key depends on fromIndex: FROM_WULIAO_SCAN uses RESULT_CODE_BEAN and
     * FROM_SHELF_EDIT uses CODE_REQUEST_BEAN. Any other mode still returns RESULT_OK, but with no
     * extra.
     */
    private fun setShelfResult(orderBean: OtherInListBean.ResultBean.OrderBean) {
        val intent = Intent()
        when (fromIndex) {
            FROM_WULIAO_SCAN ->
                intent.putExtra("RESULT_CODE_BEAN", orderBean)

            FROM_SHELF_EDIT -> intent.putExtra(
                "CODE_REQUEST_BEAN",
                orderBean
            )

            else -> {}
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onLoadMore() {
        // The page is raised before the request. After page 2 this asks for page 3, and
        // erroSellOrder turns it back to 2 if the request fails.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling first stops a slower page reply from arriving after the refresh and being
        // appended to the freshly cleared list.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = (findViewById<View>(R.id.et_p107_search) as EditText).text.toString().trim()
        sellPerson()
    }

    /**
     * Both reply handlers call this first, so the pull-to-refresh spinner stops on success and on
     * failure.
     */
    private fun stopRefresh() {
        val swRefresh = findViewById<View>(R.id.sw_p107_refresh) as SwipeRefreshLayout
        if (swRefresh.isRefreshing) {
            swRefresh.isRefreshing = false
        }
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        // Only a failed page load rolls back the page and marks the load-more footer as failed; a
        // failed refresh keeps page 1 and the shown list.
        if (!isRefresh) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Parses the reply twice: first as a generic object to show the server message on a non-200
     * code, then into OtherInListBean.
     */
    private fun succSellOrder(it: String?) {
        stopRefresh()
        if (it == null || it.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            isRefresh = false
            return
        }
        val objectM = JSON.parseObject(it)
        val code = objectM["code"] as Int
        if (200 != code) {
            val message = objectM["message"] as String?
            UIUtils.showToastDefault(message)
            isRefresh = false
            return
        }
        val bean = JSON.parseObject(it, OtherInListBean::class.java)
        if (bean.code == null || bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
        } else {
            val result = bean.result
            val orderBeans = result?.order
            // The list is cleared only on refresh, so a refresh replaces it and a page load
            // appends.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list here means this reply is the first page, and the empty view is shown
            // if that page brought no orders.
            if (mPersons.isEmpty()) {
                if (stateView != null) {
                    stateView!!.showContent()
                }
                if (orderBeans == null || orderBeans.isEmpty()) {
                    if (stateView != null) {
                        stateView!!.showRetry()
                    }
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
            if (orderBeans != null && orderBeans.isNotEmpty()) {
                mPersons.addAll(orderBeans)
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
            // A page of exactly 10, the limit sent in sellPerson, means more may follow; fewer
            // orders, or none, end load-more. For example, 23 orders load as 10, 10 and 3, and
            // loading stops after the third page.
            if (orderBeans != null && orderBeans.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * "start_time" / "end_time" 筛选时间
     * "keyword" 查询条件
     * "limit":每页最多行数
     * "page":当前页码
     * "objid":订单类型ID
     * "ismerge":是否先拉单
     */
    private fun sellPerson() {
        // Reads the captured text, not the edit field, so every page of one search uses the same
        // keyword.
        val key = currentSearch
        val map = HashMap<String, Any>()
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
        }
        map["keyword"] = key
        map["limit"] = "10"
        map["page"] = mPageNum
        //订单类型ID:其他入库单
        map["objid"] = "70000010"
        //是否先拉单
        map["ismerge"] = mergeParams
        // The request is only built here; it is sent when launchIn collects the flow below.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000010"))
            .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow runs in lifecycleScope, so it ends with the activity. Because onEach sits
        // before catch, an exception thrown while succSellOrder parses the reply also ends in
        // erroSellOrder.
        sellJob = flow {
            emit(await.await())
        }.onEach { normal: String ->
            KLog.e(
                javaClass, "exception", normal
            )
            succSellOrder(normal)
        }.catch { throwable: Throwable ->
            KLog.e(
                javaClass, "exception", throwable.message
            )
            erroSellOrder(throwable)
        }.launchIn(lifecycleScope)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the filter screen returns no data, or an empty list, the current filter and list stay
        // unchanged.
        if (data == null) return
        if (requestCode == REQUEST_CODE_FILT_CONDITION && resultCode == Activity.RESULT_OK) {
            val listResult = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
            if (listResult == null || listResult.isEmpty()) return
            mListResult.clear()
            mListResult.addAll(listResult)
            refreshData()
        }
    }

    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Only the keyboard's search action reloads; returning false for any other action leaves
        // it to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    companion object {
        /**
         * Request code for the filter screen, matched in onActivityResult.
         */
        private const val REQUEST_CODE_FILT_CONDITION = 7
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * fromIndex values that setShelfResult matches to choose the result key.
         */
        const val FROM_WULIAO_SCAN = 3
        const val FROM_SHELF_EDIT = 8
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }
}
