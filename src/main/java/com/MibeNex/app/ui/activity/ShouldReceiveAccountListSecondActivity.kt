/*
 * Shows a paged list of receivable-account order rows from the server, filtered by client,
 * salesperson, date, grouping, a search keyword and an optional six-field filter condition, and
 * sorted by a chosen column and direction. All filter and sort state lives in this activity's
 * fields. Each filter or sort change goes through refreshData, which resets the page, reads the
 * search box, cancels any running load and calls getSellOrder. getSellOrder posts that state as
 * JSON and collects the reply on lifecycleScope, handing it to succSellOrder or erroSellOrder,
 * which update the rows, the empty view, load-more status and totals. onLoadMore calls
 * getSellOrder directly, so its rows are appended instead of replacing the list.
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
import com.MibeNex.app.adapter.ShouldReceiveAccountListSecondAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldReceiveAccountListBean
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
 * Acts as the load-more listener for the adapter's load-more module and as the editor-action
 * listener for the search box.
 */
class ShouldReceiveAccountListSecondActivity : BaseActivity() ,OnLoadMoreListener, TextView.OnEditorActionListener{
    private var adapter: ShouldReceiveAccountListSecondAdater? = null
    /**
     * Starts at 0 and is flipped between 1 and 2 by every changeSequenceData call, whichever
     * column is chosen. For example, the first call from initData turns 0 into 1, then tapping the
     * total column turns 1 into 2.
     */
    private var currentSortUp = 0   //1是降序 2是升序
    /**
     * Set by refreshData so the next successful reply clears mPersons before adding rows; every
     * reply path resets it to false.
     */
    private var isRefresh = false

    private var stateView: StateView? = null

    /**
     * The same list object is handed to the adapter in initView, so it is changed in place and
     * followed by notifyDataSetChanged.
     */
    private val mPersons: ArrayList<ShouldReceiveAccountListBean.ResultBean.OrderBean> = ArrayList()
    /**
     * Filled from the filter screen's result. Whenever it is non-empty, getSellOrder reads indexes
     * 0 to 5, so a stored list is expected to hold at least six entries.
     */
    private var mListResult: ArrayList<String> = ArrayList()


    /**
     * Set only by setGroupBy. It is sent as groupby and also passed to the adapter before each
     * request.
     */
    private var currentGroupBy = ""
    private var currentClient = ""
    private var currentSeller = ""
    private var currentTimer = ""
    /**
     * Column index from changeSequenceData (1 to 3), sent as sort.
     */
    private var currentSort = 1
    /**
     * One-based page number. onLoadMore increments it, and a failed later page steps it back.
     */
    private var mPageNum=1
    private var currentSearch = ""
    /**
     * Job collecting the current request. refreshData cancels it so an earlier query's reply is
     * not applied after a new query starts.
     */
    private var loadJob: Job? = null

    /**
     * initData starts the first load, and that load uses the adapter and state view that initView
     * creates, so the order of these calls matters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_receive_account_list_second_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //StateView的注入
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p527_goods_content))
        // With this layout as the retry view, showRetry in succSellOrder shows it for an empty
        // result, and tapping it triggers the retry listener set in initListener.
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p527_goods_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )

        findViewById<RecyclerView>(R.id.rv_p527_goods).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ShouldReceiveAccountListSecondAdater(R.layout.should_receive_account_second_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        // Load-more fires automatically at the list end, but not when the first page is too short
        // to fill the screen.
        adapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = false
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p527_goods).adapter = adapter

        (findViewById<EditText>(R.id.et_p527_goods_search)).setOnEditorActionListener(this)

    }

    private fun initData() {
        // The first entry is the starting client filter, the second (if any) the salesperson.
        val list = intent.getStringArrayListExtra(FROM_ARRAY)
        // With no extra or an empty list, client and seller stay as empty strings.
        if (!list.isNullOrEmpty()) {
            currentClient = list[0]
            currentSeller = list.getOrElse(1) { "" }
        }
        // Picks the first sort column, sets currentSortUp from 0 to 1 and, through refreshData,
        // sends the first request.
        changeSequenceData(1)
    }

    private fun initListener() {
        // The result icon shows the ll_p527_result panel, and tapping the panel hides it again.
        findViewById<ImageView>(R.id.iv_p527_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p527_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p527_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p527_result).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_gqdatasort_p527).setOnClickListener {
            changeSequenceData(1)
        }
        findViewById<TextView>(R.id.tv_qktotalsort_p527).setOnClickListener {
            changeSequenceData(2)
        }
        // Resets the client, date and salesperson labels and values and drops the filter
        // condition, then setGroupBy("") clears grouping and reloads. The search text is kept.
        findViewById<ImageView>(R.id.iv_p527_delete).setOnClickListener {
            findViewById<TextView>(R.id.tv_client_p527).text = "客户"
            findViewById<TextView>(R.id.tv_timer_p527).text = "日期"
            findViewById<TextView>(R.id.tv_seller_p527).text = "业务员"
            currentClient = ""
            currentSeller = ""
            currentTimer = ""
            mListResult.clear()
            setGroupBy("")
        }
        findViewById<TextView>(R.id.tv_clientgroup_p527).setOnClickListener {
            setGroupBy("1")
        }

        findViewById<TextView>(R.id.tv_sellergroup_p527).setOnClickListener {
            setGroupBy("2")
        }

        // The chosen date string comes back in onActivityResult under REQUEST_CODE_TIMER.
        findViewById<TextView>(R.id.tv_timer_p527).setOnClickListener {
            //开始时间选择
            val timeSelectActivity = Intent(this, TimeSelectActivity::class.java)
            timeSelectActivity.putExtra("FROM_INDEX", TimeSelectActivity.FROM_SHOULD_RECEIVE_ACCOUNT)
            (this).baseStartActivityForResult(
                timeSelectActivity, REQUEST_CODE_TIMER
            )
        }


        findViewById<TextView>(R.id.tv_client_p527).setOnClickListener {
            //客户
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SHOULD_RECEIVE_ACCOUNT)
            (this).baseStartActivityForResult(
                intent, REQUEST_CODE_CLIENT
            )
        }

        findViewById<TextView>(R.id.tv_seller_p527).setOnClickListener {
            //业务员
            val intent = Intent(this, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_SHOULD_RECEIVE_ACCOUNT)
            (this).baseStartActivityForResult(
                intent, REQUEST_CODE_SELLER
            )
        }

        // The filter screen's result list is stored in mListResult under
        // REQUEST_P8_CODE_FILT_CONDITION.
        findViewById<ImageView>(R.id.iv_p527_filtration).setOnClickListener {
            this.baseStartActivityForResult(
                Intent(
                    this,
                    GrossMarginSellFiltConditionActivity::class.java
                ), REQUEST_P8_CODE_FILT_CONDITION
            )

        }

        findViewById<SwipeRefreshLayout>(R.id.sw_p527_goods_refresh).setOnRefreshListener {
            refreshData()
        }


        // Clearing the text first means refreshData reads an empty keyword.
        findViewById<ImageView>(R.id.iv_p527_goods_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p527_goods_search).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p527_goods_back).setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(StateView.OnRetryClickListener { //点击重试时触发的操作
            refreshData()
        })

        // Row taps are accepted but do nothing.
        adapter?.setOnItemClickListener { _, _, _ -> }

    }




    /**
     * Gives the chosen column a yellow border, grays the other two and shows an arrow on the
     * chosen one. The 20 by 12 bounds are set because setCompoundDrawables draws with the
     * drawable's own bounds. Every call flips currentSortUp and reloads, so tapping the same
     * column again reverses the order.
     */
    private fun changeSequenceData(sort: Int) {
        val drawableDown = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        drawableDown?.setBounds(0, 0, 20, 12)
        val drawableLeft = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableLeft?.setBounds(0, 0, 20, 12)
        currentSort = sort
        when (sort) {
            1 -> {
                findViewById<TextView>(R.id.tv_gqdatasort_p527).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_qktotalsort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_qkdatasort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                // drawableLeft holds the up arrow. A previous value of 1 shows it and stores 2,
                // and any other value (including the initial 0) shows the down arrow and stores 1.
                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_gqdatasort_p527).setCompoundDrawables(null, null, drawableLeft, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_gqdatasort_p527).setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
            2 -> {
                findViewById<TextView>(R.id.tv_qktotalsort_p527).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_gqdatasort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_qkdatasort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_qktotalsort_p527).setCompoundDrawables(null, null, drawableLeft, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_qktotalsort_p527).setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_qkdatasort_p527).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_qktotalsort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_gqdatasort_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (currentSortUp == 1) {
                    findViewById<TextView>(R.id.tv_qkdatasort_p527).setCompoundDrawables(null, null, drawableLeft, null)
                    currentSortUp = 2
                } else {
                    findViewById<TextView>(R.id.tv_qkdatasort_p527).setCompoundDrawables(null, null, drawableDown, null)
                    currentSortUp = 1
                }
            }
        }
        refreshData()
    }

    /**
     * Highlights the chosen grouping in blue and the other in gray; "" grays both. Any other
     * string leaves the backgrounds as they are, but it is still stored and triggers a reload.
     */
    private fun setGroupBy(indexStr: String) {
        when (indexStr) {
            "" -> {
                findViewById<TextView>(R.id.tv_sellergroup_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_clientgroup_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_clientgroup_p527).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_sellergroup_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_sellergroup_p527).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_clientgroup_p527).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        currentGroupBy = indexStr
        refreshData()
    }


    /**
     * The running job is not cancelled and isRefresh is not set, so the reply is appended to the
     * existing rows.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // The keyword is captured here, so text typed without pressing search is only picked up on
        // the next refresh.
        currentSearch = findViewById<EditText>(R.id.et_p527_goods_search).text.toString().trim()
        loadJob?.cancel()
        getSellOrder()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentData)
        // A cancelled screen with no data leaves every filter unchanged.
        intentData ?: return
        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                // All four result screens return their data under the same extra key; only
                // requestCode tells them apart.
                val timer =
                    intentData.getStringExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                // If UIUtils.isNull flags the returned string, the date filter stays as it was.
                if (UIUtils.isNull(timer)) {
                    return
                }
                currentTimer = timer!!
                findViewById<TextView>(R.id.tv_timer_p527).text = timer
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val infos: List<String>? =
                    intentData.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (infos.isNullOrEmpty()) {
                    return
                }
                // Entry 5 is the value sent as client and entry 0 is the label, so this reply must
                // hold at least six entries.
                currentClient = infos[5]
                findViewById<TextView>(R.id.tv_client_p527).text = infos[0]
                refreshData()
            }
            REQUEST_CODE_SELLER -> {
                val infos: List<String>? =
                    intentData.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (infos.isNullOrEmpty()) {
                    return
                }
                // For a salesperson, entry 0 is both the value sent and the label shown.
                currentSeller = infos[0]
                findViewById<TextView>(R.id.tv_seller_p527).text = infos[0]
                refreshData()
            }
            REQUEST_P8_CODE_FILT_CONDITION -> {
                val infos: List<String>? =
                    intentData.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (infos.isNullOrEmpty()) {
                    return
                }
                // Replaces the whole filter condition instead of merging with the previous one.
                mListResult.clear()
                mListResult.addAll(infos)
                refreshData()
            }
        }
    }

    /**
     * Sends the current state for page mPageNum. Filter-condition indexes map as 0 to start_time,
     * 1 to end_time, 2 to fname, 3 to fywyname, 4 to fbillno and 5 to fwlxx. The limit of 10 must
     * match the full-page check in succSellOrder.
     */
    private fun getSellOrder() {
        adapter?.fromGroupByText(currentGroupBy)
        val search = currentSearch

        val map: MutableMap<String, Any> = HashMap()
        if (mListResult.isNotEmpty()) {
            map["fwlxx"] = mListResult[5]
            map["fbillno"] = mListResult[4]
            map["fywyname"] = mListResult[3]
            map["fname"] = mListResult[2]
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
        }
        map["seller"] = currentSeller
        map["timer"] = currentTimer
        map["client"] = currentClient
        map["groupby"] = currentGroupBy
        map["keyword"] = search
        map["limit"] = "10"
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp

        // The raw response body is kept as a String and parsed with fastjson in succSellOrder.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/shouldReceiveAccountList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        // The flow emits the single response. Because catch sits after onEach, an exception thrown
        // inside succSellOrder (for example while parsing) also reaches erroSellOrder. launchIn
        // ties the collection to the activity's lifecycle.
        loadJob = flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)


    }

    /**
     * Stops the swipe spinner first, whether the reply succeeded or not.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()

        val bean = JSON.parseObject<ShouldReceiveAccountListBean>(responses , ShouldReceiveAccountListBean::class.java)
        val code = bean.code
        // A missing or non-200 code leaves the list as it is and shows the server message. A
        // failed later page steps the page number back and marks load-more failed.
        if (code == null || code != 200) { //请求失败
            UIUtils.showToastDefault(bean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false


        } else { //请求成功
            val result = bean.result
            val beanOrderList = result?.order
            // The list is cleared only when a response succeeds, not when the refresh starts.
            // An error or a non-200 code clears isRefresh, so the old rows stay.
            if (isRefresh) {
                isRefresh = false
                mPersons.clear()
            }


            // The list is empty here only on a refresh or when nothing had loaded yet. For
            // example, a refresh returning no rows shows the retry view, while one returning 3
            // rows shows content, appends 3 rows and then ends load-more because 3 is not 10.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (beanOrderList.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }

            }
            if (!beanOrderList.isNullOrEmpty()) {
                mPersons.addAll(beanOrderList)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. A shorter page, an empty list or a missing
            // list ends load-more. For example, page 1 returns 10 rows, load-more asks for page 2,
            // and 4 rows come back, which ends paging.
            if (beanOrderList?.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }


            // The totals come from top-level fields of the response, not from the rows.
            setTotalPrice(bean.fbillsumamount, bean.fwjsamount)
        }
    }

    /**
     * Stepping the page back means the next load-more asks for the same page again: if page 3
     * fails, mPageNum returns to 2, and the next onLoadMore asks for 3 again. Rows already shown
     * are kept.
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

    private fun stopRefresh() {
        // Only clears the spinner when it is showing, as it is not showing for load-more or for
        // loads started from code.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p527_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p527_goods_refresh).isRefreshing = false
        }
    }


    private fun setTotalPrice(total: String?, unsettled: String?) {

        findViewById<TextView>(R.id.tv_p527_totalm).text = String.format("合计 : %s", UIUtils.getTotalBigDecimal(total ))
        findViewById<TextView>(R.id.tv_p527_num).text = String.format(
            "未结算 : %s", UIUtils.getTotalBigDecimal(
            unsettled))
    }


    /**
     * The request codes tell the result screens apart in onActivityResult. FROM_ARRAY is the extra
     * key that initData reads, holding the client first and optionally the salesperson second.
     */
    companion object {
        private const val REQUEST_CODE_TIMER = 5
        private const val REQUEST_CODE_CLIENT = 6
        private const val REQUEST_CODE_SELLER = 7
        private const val REQUEST_P8_CODE_FILT_CONDITION = 3
        const val FROM_ARRAY = "FROM_ARRAY"
        const val REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE"
    }


    /**
     * Only the keyboard's search action reloads and consumes the event; other actions return false
     * and keep their default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
