/*
 * Shows a paged, searchable list of money-pay records loaded from the /api/app2/moneyPayList
 * endpoint, with a filter screen and a time screen that send criteria back. onCreate builds the
 * views, seeds the search text and filter from the intent, then loads the first page. Every reload
 * trigger goes through refreshData: search, the clear buttons, swipe, retry and the returned
 * results. refreshData cancels the pending request, resets paging, snapshots the keyword and calls
 * getSellOrder, whose flow hands the response to succSellOrder or the error to erroSellOrder.
 * mPerson backs the adapter, isRefresh tells the success path to clear it first, and mPageNum
 * moves forward on load-more and back on failure.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyPayListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyPayListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class MoneyPayListActivity :
    BaseActivity(),
    OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Built in initView over mPerson, so every change to that list must be followed by a notify
     * call on this adapter.
     */
    private var adapter: MoneyPayListAdapter? = null
    /**
     * One-based page number sent as "page"; refreshData resets it and onLoadMore increments it.
     */
    private var mPageNum = 1
    /**
     * Rows shown by the adapter; pages are appended here and it is cleared only when a refresh
     * response succeeds.
     */
    private val mPerson = java.util.ArrayList<MoneyPayListBean.ResultBean>()
    private var stateView: StateView? = null
    /**
     * Filter values that getSellOrder reads by position; when empty, no filter fields are sent.
     */
    private val mListResult = ArrayList<String>()

    private var fromIndex = 0
    /**
     * In-flight request, cancelled by refreshData so a response for an older page cannot land
     * after a reset.
     */
    private var loadJob: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_pay_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val viewById = findViewById<FrameLayout>(R.id.fl_root_p378)
        stateView = StateView.inject(viewById)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p378).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_order_p378).layoutManager = LinearLayoutManager(this)
        adapter = MoneyPayListAdapter(R.layout.money_pay_item_layout, mPerson)
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p378).adapter = adapter
        findViewById<EditText>(R.id.et_search_p378).setOnEditorActionListener(this)
    }

    private fun initData() {
        val fBillNo = intent.getStringExtra(FROM_FBILLNO)
        // Prefills the search box so the first refreshData picks the bill number up as the
        // keyword.
        findViewById<EditText>(R.id.et_search_p378).setText(UIUtils.nullClear(fBillNo))
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        mListResult.clear()
        // Only this launch source starts with a nine-entry filter whose last entry is "0", so
        // fclosed is sent as "0" and the other fields are blank; otherwise the list stays empty.
        if (fromIndex == FROM_PRODUCT_IN) {
            mListResult.addAll(
                arrayListOf(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "0"
                )
            )
        }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p378_delete).setOnClickListener {
            // Resets the label and the filter to the same nine-entry default as the
            // FROM_PRODUCT_IN start, whatever the launch source.
            findViewById<TextView>(R.id.tv_timer_p378).text = "时间"
            mListResult.clear()
            mListResult.addAll(
                arrayListOf(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "0"
                )
            )
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p378_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p378_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p378_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p378_result).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_timer_p378).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_MONEY_PAY)
            // The answer arrives in onActivityResult under REQUEST_CODE_TIME.
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
        findViewById<ImageView>(R.id.iv_back_p378).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_delete_p378).setOnClickListener {
            // The text is cleared before refreshData so the keyword snapshot is empty.
            findViewById<EditText>(R.id.et_search_p378).setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p378).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_filt_p378).setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.FROM_MONEY_PAY)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }
        adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, i: Int ->
            val bean = mPerson[i]
            val intent = Intent(this@MoneyPayListActivity, MoneyPayListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", bean as Serializable)
            baseStartActivity(intent)
        }
    }

    override fun onLoadMore() {
        // The page is advanced before the request; erroSellOrder steps it back if the request
        // fails, and isRefresh stays false so the results are appended.
        mPageNum++
        getSellOrder()
    }

    fun refreshData() {
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p378).text.toString().trim()
        getSellOrder()
    }

    /**
     * Set by refreshData and cleared by the next response, successful or not.
     */
    private var isRefresh = false
    /**
     * Snapshot taken at refresh, so later pages use the same keyword even if the box is edited
     * without searching again.
     */
    private var currentSearch = ""

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p378).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p378).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing result Intent, such as a screen closed with nothing returned, leaves the
        // filter and list untouched.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val list =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                // An empty or missing list keeps the current filter; otherwise the returned list
                // replaces it whole.
                if (list.isEmpty()) return
                mListResult.clear()
                mListResult.addAll(list)
                refreshData()
            }
            REQUEST_CODE_TIME -> {
                val list =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                if (list.isEmpty()) return
                // The label shows list[2] without its first five characters, so the list needs at
                // least three entries and that entry at least five characters.
                findViewById<TextView>(R.id.tv_timer_p378).text =
                    list[2].substring(5, list[2].length)
                mListResult.clear()
                // Only the start and end times are kept; the supplier and fclosed slots become
                // empty strings, dropping any earlier filter.
                mListResult.addAll(arrayListOf(list[0], list[1], "", "", "", "", "", "", ""))
                refreshData()
            }
        }
    }

    private fun getSellOrder() {
        val keyword = currentSearch
        val map: HashMap<String?, Any?> = HashMap()
        // When the filter list is non-empty it must hold at least nine entries: indexes 0 and 1
        // are the start and end time, 2 is the supplier sent as fname and 8 is fclosed. An empty
        // list sends no filter fields at all.
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
            map["fname"] = mListResult[2]
            map["fclosed"] = mListResult[8]
        }
        // The page size 10 matches the size check in succSellOrder that decides whether more pages
        // may follow.
        map["limit"] = 10
        map["page"] = mPageNum
        map["keyword"] = keyword
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyPayList")).addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // catch sits after onEach, so an exception thrown inside succSellOrder also ends up in
        // erroSellOrder; launching in lifecycleScope cancels the request with the activity.
        loadJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(this@MoneyPayListActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val process = JSON.parseObject(responses, MoneyPayListBean::class.java)
        // The total is updated before the code check, so it is set even when the server reports
        // failure.
        setTotalPrice(process.total)
        if (process.code != null && process.code == 200) {
            val result = process.result
            // Old rows are cleared only once new data arrives, so they stay visible while a
            // refresh is loading.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                // An empty first page shows the retry layout (empty_data) as the empty state; a
                // non-empty one shows content.
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result == null || result.isEmpty()) {
            } else {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // a full page means more data may follow
            if (result != null && result.size == 10) {
                // For example, 7 rows call loadMoreEnd and stop paging, while exactly 10 keep
                // paging on; if the next page then returns 0 rows, paging ends.
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // On a server error code the list keeps its previous rows and the message is shown as
            // a toast.
            isRefresh = false
            UIUtils.showToastDefault(process.message)
        }
    }

    private fun setTotalPrice(total: String?) {
        // The amount is formatted by UIUtils.getTotalBigDecimal and then put after the fixed total
        // prefix.
        val str = String.format("合计 : %s", UIUtils.getTotalBigDecimal(total))
        findViewById<TextView>(R.id.tv_p378_total).text = str
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // Only load-more failures roll the page back: if page 3 fails, mPageNum returns to 2, so
        // the next load-more asks for 3 again. A failed refresh stays on page 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action reloads; other actions return false so the default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    /**
     * The FROM_* and REQUEST_CODE_FILT_BEAN keys are shared with other screens; the two request
     * codes tell onActivityResult which screen answered.
     */
    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
        private const val REQUEST_CODE_FILT = 3
        private const val REQUEST_CODE_TIME = 6
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val FROM_PRODUCT_IN = 5
    }
}
