/*
 * Shows a paged, filterable list of purchase price-inquiry records that it fetches from a JSON
 * POST endpoint. The search text, audit state, closed state and time range are kept in fields. Any
 * change to them calls refreshData, which cancels the pending request, goes back to page 1 and
 * sets isRefresh, so the first successful response replaces the list. Reaching the end of the list
 * calls onLoadMore, which asks for the next page of ten rows and appends it. Failures roll the
 * page counter back. Tapping a row opens the detail screen only when the activity was started with
 * FROM_INDEX 0.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseAskPriceListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseAskPriceListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_purchase_ask_price_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements the load-more and editor-action listeners itself, so end-of-list and keyboard search
 * events arrive on the activity.
 */
class PurchaseAskPriceListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {

    /**
     * Injected over the root frame; it switches between the list and the empty_data retry layout.
     */
    private var stateView: StateView? = null

    private var adapter: PurchaseAskPriceListAdapter? = null

    private var isRefresh = false       // 是否刷新
    /**
     * Captured only in refreshData, so later pages reuse the query of page 1 even if the search
     * box is edited in between.
     */
    private var currentSearch = ""

    /**
     * Only refreshData cancels this job; a load-more request does not cancel an earlier one.
     */
    private var sellOrderJob: Job? = null

    /**
     * The adapter holds this same list, so it is changed in place and the adapter is then
     * notified.
     */
    private val mPerson = ArrayList<PurchaseAskPriceListBean.ResultBean>()                // 列表数据

    /**
     * Either empty or holding a start and an end time; getSellOrder reads indices 0 and 1 whenever
     * it is non-empty.
     */
    private val mListResult = ArrayList<String>()

    /**
     * Empty means no filter; setStateClosed sets it to "2" or "3", and initData may preset "0".
     */
    private var currentFClosed = ""     // 关闭状态

    /**
     * Empty means no filter; setStateClosed sets it to "0" or "1".
     */
    private var currentFState = ""      // 审核状态

    /**
     * Incremented before each load-more request and decremented back when that request fails, so a
     * retry asks for the same page.
     */
    private var mPageNum: Int = 1 // 当前页码

    /**
     * Taken from the FROM_INDEX extra; 0 opens details on tap, and FROM_PRODUCT_IN presets the
     * closed filter.
     */
    private var fromIndex: Int = 0                  // 来源页面标识

    companion object {
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
        /**
         * The time picker's result arrives under this code in onActivityResult.
         */
        private const val REQUEST_CODE_TIME = 0x006
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val REQUEST_CODE_FILT = 0x003

        const val FROM_PRODUCT_IN = 0X005
    }

    /**
     * The intent data is read before the listeners are set, and the first load starts inside
     * initData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_ask_price_list_layout)

        initView()
        initData()
        initListener()
    }

    private fun initView() {

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p315))
        stateView?.setRetryResource(R.layout.empty_data)
        refresh_p315.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p315.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PurchaseAskPriceListAdapter(R.layout.purchase_ask_price_item_layout, mPerson)
        // With auto load-more on, onLoadMore fires when the last row is shown, as long as the
        // previous load ended with loadMoreComplete.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_order_p315.adapter = adapter

        et_search_p315.setOnEditorActionListener(this)

    }

    private fun initData() {

        // A bill number passed in fills the search box, so the first refresh searches for it.
        val fromBillNo = intent.getStringExtra(FROM_FBILLNO)
        et_search_p315.setText(UIUtils.nullClear(fromBillNo))
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        // Presets the closed filter without highlighting any closed-state button.
        if (fromIndex == FROM_PRODUCT_IN) {
            currentFClosed = "0"
        }
        refreshData()
    }


    private fun initListener() {

        iv_back_p315.setOnClickListener {
            finish()
        }

        // Only the keyword is cleared; the status and time filters stay in force for the reload.
        iv_delete_p315.setOnClickListener {
            et_search_p315.setText("")
            refreshData()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        refresh_p315.setOnRefreshListener {
            refreshData()
        }

        iv_add_p315.setOnClickListener {
            val intent = Intent(this, AddPlanProductActivity::class.java)
            baseStartActivity(intent)
        }

        // Each status button sets its filter and reloads at once.
        tv_check_p315.setOnClickListener {
            setStateClosed("1", true)
        }

        tv_uncheck_p315.setOnClickListener {
            setStateClosed("0", true)
        }

        tv_closed_p315.setOnClickListener {
            setStateClosed("2", true)
        }

        tv_unclosed_p315.setOnClickListener {
            setStateClosed("3", true)
        }

        tv_timer_p315.setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_PURCHASE_ASK_PRICE_TIMER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }

        // Resets the time label and range, then clears both status filters through setStateClosed,
        // which also triggers the reload.
        iv_delete_filt_p315.setOnClickListener {
            tv_timer_p315.text = "时间"
            mListResult.clear()
            setStateClosed("", true)
        }

        // The position indexes mPerson directly because the adapter shows that same list.
        adapter?.setOnItemClickListener { adapter, view, position ->

            val bean = mPerson[position]
            when (fromIndex) {

                0 -> {
                    val intent = Intent(this, PurchaseAskPriceListDetailActivity::class.java)
                    intent.putExtra("FROM_BEAN", bean)
                    baseStartActivity(intent)
                }
                else -> {
                    UIUtils.showToastDefault("单据选择")
                }
            }

        }
    }

    /**
     *设置状态选中 并刷新
     */
    private fun setStateClosed(index: String, isRefresh: Boolean) {

        // The "0" and "1" buttons are highlighted as a pair and set currentFState; "2" and "3" set
        // currentFClosed; "" resets all four buttons and both filters. Any other value changes
        // nothing, but the refresh below still runs.
        when (index) {
            "0" -> {    // 未审核 单据状态
                tv_uncheck_p315.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_check_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState = index
            }
            "1" -> {    // 已审核
                tv_check_p315.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_uncheck_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState = index
            }
            "2" -> {    // 已关闭 单据类型
                tv_closed_p315.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_unclosed_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed = index
            }
            "3" -> {    // 未关闭
                tv_unclosed_p315.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_closed_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed = index
            }
            "" -> {     // 清空选择
                tv_uncheck_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_check_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_unclosed_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_closed_p315.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState = index
                currentFClosed = index
            }
        }
        if (isRefresh) {
            refreshData()
        }
    }

    override fun onLoadMore() {
        // For example, after page 1 has loaded, this becomes 2 and the request asks for rows 11 to
        // 20.
        mPageNum++
        getSellOrder()
    }

    fun refreshData() {

        // Cancelling stops an older response from arriving after the reset and being added to the
        // new list.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_search_p315.text.toString().trim()
        getSellOrder()

    }

    private fun stopRefresh() {

        if (refresh_p315.isRefreshing) {
            refresh_p315.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When there is no result data, such as after pressing back, the filters are left
        // unchanged.
        data ?: return

        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) return
                mListResult.clear()
                mListResult.addAll(stringArrayListExtra)
                refreshData()
            }
            REQUEST_CODE_TIME -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) return
                // The label shows the third returned string with its first five characters
                // dropped.
                tv_timer_p315.text = stringArrayListExtra[2].substring(5, stringArrayListExtra[2].length)
                mListResult.clear()
                // Only the first two entries are kept, as start and end times.
                mListResult.addAll(
                    arrayListOf(
                        stringArrayListExtra[0],
                        stringArrayListExtra[1]
                    )
                )
                refreshData()
            }
        }


    }

    /**
     * 获取采购询价列表
     */
    private fun getSellOrder() {
        val trim = currentSearch

        // 参数设置

        val mapFilt = HashMap<String, Any?>()  // 请求参数
        // The time keys are sent only when a range is set; otherwise they are left out of the
        // body.
        if (mListResult.isNotEmpty()) {
            mapFilt["start_time"] = mListResult[0]
            mapFilt["end_time"] = mListResult[1]
        }
        mapFilt["fname"] = ""
        mapFilt["fclosed"] = currentFClosed
        mapFilt["fstate"] = currentFState
        // The page size must match the 10 that succSellOrder compares against to decide whether
        // more pages exist.
        mapFilt["limit"] = 10
        mapFilt["page"] = mPageNum
        mapFilt["keyword"] = trim
        mapFilt["ismerge"]= getQueryType("60")


        // The request is built here, but it is sent only when the flow is collected on
        // lifecycleScope, which cancels it when the activity is destroyed.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseAskPriceList"))
            .addAll(mapFilt)
            .toParser<String>(object : SimpleParser<String>() {})

        sellOrderJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    private fun succSellOrder(responses: String) {
        stopRefresh()
        // An empty body returns early, leaving isRefresh and the load-more state unchanged.
        if (responses == "") {
            UIUtils.showToastDefault("response of null")
            return
        }
        val parseObject = JSON.parseObject(responses, PurchaseAskPriceListBean::class.java)
        when (parseObject.code) {
            200 -> {        // 200 请求成功
                val listBean = parseObject.result
                // The list is cleared once, by the first successful response after refreshData(),
                // so later pages append to it. A failed request clears the flag and leaves the old
                // rows in place.
                if (isRefresh) {
                    mPerson.clear()
                    isRefresh = false
                }
                // While the list is empty, the content view is shown first, then switched to the
                // retry layout if this page brought no rows.
                if (mPerson.isEmpty()) {
                    stateView?.showContent()

                    if (listBean.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!listBean.isNullOrEmpty()) {
                    mPerson.addAll(listBean)
                    adapter?.notifyDataSetChanged()
                }
                // Exactly ten rows means more may follow. For example, with 25 records the pages
                // return 10, 10 and 5, and the third call ends loading.
                if (listBean != null && listBean.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                UIUtils.showToastDefault(parseObject.message)
                // Only a failed load-more rolls the page back; a failed first page keeps mPageNum
                // at 1.
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
            }
        }

    }

    /**
     * Handles network failures and exceptions raised while handling a response, undoing the
     * load-more page step in the same way as a non-200 code.
     */
    private fun erroSellOrder(error: Throwable) {

        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action reloads; returning false for other actions leaves them
        // to the default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }
}
