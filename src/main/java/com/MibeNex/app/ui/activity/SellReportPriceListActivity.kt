/*
 * Shows a paged, searchable list of sales price-report records that can be filtered by review
 * state, closed state and a date range. Filter buttons, the search box, swipe-to-refresh, the
 * retry view and returns from the time picker all lead into refreshData, which resets paging and
 * calls getSellOrder. Scrolling to the end leads into onLoadMore instead, which asks for the next
 * page. Each request is a JSON POST run as a coroutine flow whose result goes to succSellOrder or
 * erroSellOrder. Those methods update mPerson, which the adapter displays, and the paging state.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellReportPriceListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellReportPriceListBean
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

//销售询价单列表
class SellReportPriceListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Built in initView with mPerson as its backing list, so rows change by editing mPerson and
     * then calling notifyDataSetChanged.
     */
    private var adapter: SellReportPriceListAdapter? = null

    /**
     * Rows shown so far across all loaded pages; cleared only when a successful response arrives
     * for a refresh.
     */
    private var mPerson = ArrayList<SellReportPriceListBean.ResultBean>()

    /**
     * 1-based page number sent as "page"; it moves back by one when a load-more request fails.
     */
    private var mPageNum = 1
    /**
     * Read from the launching intent; only FROM_PRODUCT_IN changes behaviour, by presetting
     * currentFClosed to "0".
     */
    private var fromIndex = 0
    /**
     * Date range for the request: when not empty, index 0 is sent as start_time and index 1 as
     * end_time.
     */
    private var mListResult = ArrayList<String>()
    private var currentFClosed = ""//关闭状态
    private var currentFState = ""//审核状态

    private var stateView: StateView? = null
    /**
     * Set by refreshData and read by succSellOrder to decide whether to drop the old rows before
     * adding the new page.
     */
    private var isRefresh = false
    /**
     * Handle of the last refresh or page request, so a new refresh can cancel one that is still
     * running.
     */
    private var sellOrderJob: Job? = null
    /**
     * Search text captured at refresh time, so later pages use the same keyword even if the box is
     * edited in between.
     */
    private var currentSearch = ""

    companion object {
        const val REQUEST_CODE_FILT = 3
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_FBILLNO = "FROM_FBILLNO"
        /**
         * Value of FROM_INDEX that makes the list start with the closed filter set to "0".
         */
        const val FROM_PRODUCT_IN = 5
        /**
         * Request code for the time picker; its result is read in onActivityResult.
         */
        private const val REQUEST_CODE_TIME = 6

    }

    /**
     * The order matters: initView creates the adapter and the state view that initListener
     * attaches listeners to, and initData fires the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_ask_price_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val flRoot = findViewById<FrameLayout>(R.id.fl_root_p367)
        stateView = StateView.inject(flRoot)
        stateView?.retryResource = R.layout.empty_data

        val refresh =
            this.findViewById<SwipeRefreshLayout>(R.id.refresh_p367)
        refresh.setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )

        findViewById<RecyclerView>(R.id.rv_order_p367).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellReportPriceListAdapter(R.layout.sell_report_price_item_layout, mPerson)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p367).adapter = adapter
        val etSearch =
            this.findViewById<EditText>(R.id.et_search_p367)
        etSearch.setOnEditorActionListener(this)
    }

    /**
     * A bill number passed in the intent prefills the search box, so the first refresh searches
     * for it.
     */
    private fun initData() {
        var fbillsNo = intent.getStringExtra(FROM_FBILLNO)
        findViewById<EditText>(R.id.et_search_p367).setText(
            UIUtils.nullClear(fbillsNo)
        )
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        if (fromIndex == FROM_PRODUCT_IN) {
            currentFClosed = "0"
        }
        refreshData()
    }

    private fun initListener() {
        val ivBack = this.findViewById<ImageView>(R.id.iv_back_p367)
        ivBack.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_delete_p367).setOnClickListener {
            //search
            findViewById<EditText>(R.id.et_search_p367).setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p367).setOnRefreshListener {
            refreshData()
        }
        //筛选
        findViewById<TextView>(R.id.tv_check_p367).setOnClickListener {
            // Each filter button sets one of the two filter fields and refreshes; review state and
            // closed state are kept separately, so one of each can be active.
            setStateClosed("1", true)
        }
        findViewById<TextView>(R.id.tv_uncheck_p367).setOnClickListener {
            setStateClosed("0", true)
        }
        findViewById<TextView>(R.id.tv_closed_p367).setOnClickListener {
            setStateClosed("2", true)
        }
        findViewById<TextView>(R.id.tv_unclosed_p367).setOnClickListener {
            setStateClosed("3", true)
        }
        //opendate
        findViewById<TextView>(R.id.tv_timer_p367).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_SELL_REPORT_PRICE_TIMER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
        findViewById<ImageView>(R.id.iv_delete_filt_p367).setOnClickListener {
            // Clears the date range and both state filters together, restores the time label's
            // default text, and reloads.
            findViewById<TextView>(R.id.tv_timer_p367).text = "时间"
            mListResult.clear()
            setStateClosed("", true)
        }

        // The position indexes mPerson directly, which matches the adapter because both share the
        // same list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = mPerson[position]
            val intent = Intent(this, SellReportPriceListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", item)
            baseStartActivity(intent)
        }
    }

    /**
     * Highlights the chosen button and stores its code. "0"/"1" set currentFState, "2"/"3" set
     * currentFClosed, and "" resets both along with all four highlights. Any other value changes
     * nothing but can still refresh. The isRefresh parameter, not the field, decides whether to
     * reload.
     */
    private fun setStateClosed(index: String, isRefresh: Boolean) {
        when (index) {
            "0" -> {
                findViewById<TextView>(R.id.tv_uncheck_p367).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_check_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState = index
            }
            "1" -> {
                //审核
                findViewById<TextView>(R.id.tv_check_p367).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_uncheck_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState = index
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_closed_p367).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_unclosed_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed = index
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_unclosed_p367).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_closed_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed = index
            }
            "" -> {
                findViewById<TextView>(R.id.tv_uncheck_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_check_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_unclosed_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_closed_p367).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed = index
                currentFState = index
            }
        }
        if (isRefresh) {
            refreshData()
        }
    }

    override fun onLoadMore() {
        // Page numbers move ahead before the request; if it fails, failLoadMore moves them back so
        // the same page is asked for again.
        mPageNum++
        getSellOrder()
    }

    fun refreshData() {
        // Cancels a request still in flight so a late reply from an old query cannot be added to
        // the fresh list.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p367).text.toString().trim()
        getSellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p367).isRefreshing) findViewById<SwipeRefreshLayout>(
            R.id.refresh_p367
        ).isRefreshing = false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no data, such as a cancelled picker, leaves the filters as they are.
        data ?: return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
                // An empty or missing list keeps the current date range and skips the refresh.
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    //这意味着没有选择
                    return
                } else {
                    mListResult.clear()
                    mListResult.addAll(stringArrayListExtra)
                    refreshData()
                }
            }
            REQUEST_CODE_TIME -> {
                val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return
                }
                // Expects at least three entries: the label shows the third entry without its
                // first five characters, and the first two become the range.
                findViewById<TextView>(R.id.tv_timer_p367).text = stringArrayListExtra[2].substring(
                    5,
                    stringArrayListExtra[2].length
                )
                mListResult.clear()
                mListResult.addAll(arrayListOf(stringArrayListExtra[0], stringArrayListExtra[1]))
                refreshData()
            }
        }
    }

    /**
     * Builds one page request from the refreshed keyword, time range and filters. The keyword is
     * trimmed, fname is always empty, and start_time/end_time are sent only when a range is set.
     */
    private fun getSellOrder() {
        val keyword = currentSearch
        val map: MutableMap<String?, Any?> =
            HashMap()
        // Only indices 0 and 1 are read, so a range must hold at least two entries.
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
        }
        map["fname"] = ""
        map["fclosed"] = currentFClosed
        map["fstate"] = currentFState
        // Page size of 10, which succSellOrder compares against to decide whether more pages
        // exist.
        map["limit"] = 10
        map["page"] = mPageNum
        map["keyword"] = keyword
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/sellReportPriceList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited response. Failures from the request or from
        // succSellOrder reach catch. launchIn ties the job to the activity's lifecycle scope.
        sellOrderJob = flow { emit(await.await()) }
            .onEach { s -> //获取数据成功
                KLog.e(javaClass, "exception", s)
                succSellOrder(s)
            }
            .catch { e -> //获取数据失败
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean =
            JSON.parseObject(responses, SellReportPriceListBean::class.java)
        // Any code other than 200, including a missing one, counts as failure: the toast shows the
        // server message and no rows change.
        if (bean.code != null && bean.code == 200) {
            val result = bean.result
            // isRefresh is cleared here, after a successful response. If a refresh fails, the
            // flag is cleared too, so the old rows stay.
            if (isRefresh) {
                //刷新时先清空旧数据
                mPerson.clear()
                isRefresh = false
            }
            // Empty only on the first page of a refresh or when nothing has loaded yet. If that
            // page is also empty, the retry layout (empty_data) replaces the content as the
            // empty-list view.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result.isNotEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. For example, 10 rows calls loadMoreComplete
            // so scrolling asks for the next page, while 7 rows calls loadMoreEnd and stops
            // paging.
            if (result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * Runs for network or parsing exceptions. Like a non-200 reply, it stops the spinner, rolls
     * back the page and leaves the rows as they were.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only load-more requests are rolled back. For example, if page 3 fails, mPageNum returns
        // to 2 so the next scroll asks for 3 again. A failed refresh stays at page 1 and shows no
        // load-more failure.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a refresh; returning false for other actions
        // lets the system handle them as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
