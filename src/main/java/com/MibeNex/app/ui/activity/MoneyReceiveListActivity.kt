/*
 * Shows a paged list of money-receive records fetched from the server, filtered by a keyword, a
 * time range, a closed flag, a seller and a client. Each filter change or search calls
 * refreshData, which resets paging and calls getSellOrder; load-more calls getSellOrder directly
 * with the next page. The filter state lives in mListResult, currentSellerID, currentClientID and
 * currentSearch, and the picker screens fill it in through onActivityResult. succSellOrder and
 * erroSellOrder then update the adapter, the empty view, the total and the load-more state.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.MoneyReceiveListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyReceiveListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_money_receive_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Serves as its own load-more listener for the adapter and its own editor-action listener for the
 * search box.
 */
class MoneyReceiveListActivity : BaseActivity() , OnLoadMoreListener,
    OnEditorActionListener {

    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private var mPerson = ArrayList<MoneyReceiveListBean.ResultBean>()//列表数据集
    private var stateView: StateView? = null
    /**
     * Set by refreshData and read once by succSellOrder, which then clears the old rows before
     * adding the new page.
     */
    private var isRefresh = false
    private var adapter: MoneyReceiveListAdapter? = null

    private var fromIndex = 0//从哪里跳转过来的
    companion object{
        const val FROM_INDEX : String = "FROM_INDEX"//跳转参数
        const val FROM_FBILLNO = "FROM_FBILLNO"
        /**
         * Request codes 3, 6, 7 and 8 are all distinct, so onActivityResult can tell the four
         * pickers apart; every picker returns its values under the REQUEST_CODE_FILT_BEAN key.
         */
        private const val REQUEST_CODE_TIME = 6
        private const val REQUEST_CODE_SELLER = 7
        private const val REQUEST_CODE_CLIENT = 8
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
        private const val REQUEST_CODE_FILT = 3
    }

    /**
     * When not empty it needs at least nine entries, because getSellOrder reads indexes 0, 1 and
     * 8.
     */
    private var mListResult = ArrayList<String>()//0为开始时间，1为结束时间，8为fclosed
    private var currentSellerID = ""
    private var currentClientID = ""//客户id

    private var mPageNum = 1
    /**
     * Snapshot of the search box taken in refreshData, so later load-more pages use the same
     * keyword even if the box is edited in between.
     */
    private var currentSearch = ""
    /**
     * Holds only the latest request; refreshData cancels it so a stale response cannot land after
     * a new search.
     */
    private var sellJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_money_receive_list_layout)

        // initView must run before initData, because initData calls refreshData, which needs the
        // adapter and the search box listener already set up.
        initView()

        initData()

        initListener()
    }

    private fun initView() {
        // The retry layout doubles as the empty-data view shown by succSellOrder when the first
        // page has no rows.
        stateView = StateView.inject(fl_root_p377)
        stateView?.setRetryResource(R.layout.empty_data)

        refresh_p377.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p377.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = MoneyReceiveListAdapter(R.layout.money_receive_item_layout, mPerson)
        // With auto load-more on, the adapter calls onLoadMore by itself when the list nears its
        // end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_order_p377.adapter = adapter

        et_search_p377.setOnEditorActionListener(this)
    }

    private fun initData() {
        val searchDate = intent.getStringExtra(FROM_FBILLNO)
        // Fills the search box before the first request, so refreshData picks up the passed
        // keyword as currentSearch.
        et_search_p377.setText(UIUtils.nullClear(searchDate))
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        mListResult.clear()
        // Default filter covers from the first day of the month to now, with the seven other
        // slots, including the fclosed slot at index 8, left empty.
        mListResult.addAll(
            arrayListOf(
                UIUtils.getMonthFirstDay(),
                UIUtils.getCurrentTime(),
                "",
                "",
                "",
                "",
                "",
                "",
                ""
            )
        )
        // Drops the first five characters of the start date for the short label.
        tv_timer_p377.text = UIUtils.getMonthFirstDay().substring(5, UIUtils.getMonthFirstDay().length)
        refreshData()
    }

    private fun initListener() {
        iv_p377_result.setOnClickListener {
            ll_p377_result.visibility = View.VISIBLE
        }

        ll_p377_result.setOnClickListener {
            ll_p377_result.visibility = View.GONE
        }

        iv_p377_delete.setOnClickListener {
            tv_timer_p377.text = "时间"
            tv_seller_p377.text = "业务员"
            tv_client_p377.text = "客户"
            currentClientID = ""
            currentSellerID = ""
            mListResult.clear()
            // Clearing keeps nine slots so getSellOrder's index reads still hold, but sets fclosed
            // to "0" instead of empty.
            mListResult.addAll(arrayListOf("", "", "", "", "", "", "", "", "0"))
            refreshData()
        }

        tv_timer_p377.setOnClickListener {
            val intent = Intent(this@MoneyReceiveListActivity, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_MONEY_RECEIVE)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }

        tv_seller_p377.setOnClickListener {
            val intent = Intent(this@MoneyReceiveListActivity, SellerListActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", SellerListActivity.FROM_MONEY_RECEIVE)
            baseStartActivityForResult(intent, REQUEST_CODE_SELLER)
        }

        tv_client_p377.setOnClickListener {
            val intent = Intent(this@MoneyReceiveListActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_MONEY_RECEIVE)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }

        iv_back_p377.setOnClickListener {
            finish()
        }

        iv_delete_p377.setOnClickListener {
            et_search_p377.setText("")
            refreshData()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        refresh_p377.setOnRefreshListener {
            refreshData()
        }

        iv_filt_p377.setOnClickListener {
            val intent =
                Intent(this@MoneyReceiveListActivity, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.FROM_MONEY_RECEIVE)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }

        // Uses the position to index mPerson directly, which works because the adapter was built
        // on the same list.
        adapter?.setOnItemClickListener { _, _, position ->
            val beans = mPerson[position]
            val intent = Intent(this@MoneyReceiveListActivity, MoneyReceiveListDetailActivity::class.java)
            intent.putExtra("FROM_BEAN", beans)
            baseStartActivity(intent)
        }
    }


    override fun onLoadMore() {
        // The page is advanced before the request and is rolled back if the request fails.
        mPageNum++
        getSellOrder()
    }

    /**
     *  刷新数据
     */
    fun refreshData() {
        sellJob?.cancel()
        // Starts again from page 1; onLoadMore later moves it forward one page at a time.
        mPageNum = 1
        isRefresh = true
        currentSearch = et_search_p377.text.toString().trim()
        getSellOrder()
    }


    private fun stopRefresh() {
        if (refresh_p377.isRefreshing) {
            refresh_p377.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker returns no data, so the current filters stay as they are.
        if (data == null) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val results =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                if (results.isEmpty()) return
                mListResult.clear()
                // Replaces the whole filter list with the picker's values; the seller and client
                // IDs are kept.
                mListResult.addAll(results)
                refreshData()
            }
            REQUEST_CODE_TIME -> {
                val results =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                if (results.isEmpty()) return
                // The picker returns start, end and a display label at index 2, and the label
                // loses its first five characters like the default one.
                tv_timer_p377.text = results[2].substring(5, results[2].length)
                mListResult.clear()
                // Picking a time range clears every other slot, including fclosed.
                mListResult.addAll(arrayListOf(results[0], results[1], "", "", "", "", "", "", ""))
                refreshData()
            }
            REQUEST_CODE_SELLER -> {
                val results =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                if (results.isEmpty()) return
                // Seller and client pickers return the display name at index 0 and the ID at index
                // 1.
                tv_seller_p377.text = results[0]
                currentSellerID = results[1]
                refreshData()
            }
            REQUEST_CODE_CLIENT -> {
                val results =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN) ?: return
                if (results.isEmpty()) return
                tv_client_p377.text = results[0]
                currentClientID = results[1]
                refreshData()
            }
        }
    }

    private fun getSellOrder() {
        val searchContent = currentSearch
        val params: MutableMap<String, Any> = HashMap()
        // With an empty filter list the time and fclosed keys are simply left out of the request.
        if (mListResult.isNotEmpty()) {
            params["start_time"] = mListResult[0]
            params["end_time"] = mListResult[1]
            params["fclosed"] = mListResult[8]
        }
        params["seller"] = currentSellerID
        params["client"] = currentClientID
        // Must match the size check in succSellOrder: a page of exactly 10 rows means more may
        // follow.
        params["limit"] = 10
        params["page"] = mPageNum
        params["keyword"] = searchContent
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyReceiveList"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // The flow is launched in lifecycleScope, so the request is cancelled with the activity;
        // onEach handles the parsed body and catch routes any request or parse failure to
        // erroSellOrder.
        sellJob = flow {
            emit(
                await.await()
            )
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        // The total is shown before the status code is checked, so it updates even when the server
        // reports an error.
        val baseBean: MoneyReceiveListBean = JSON.parseObject(responses, MoneyReceiveListBean::class.java)
        setTotalPrice(baseBean.total)

        if (baseBean.code != 200) {
            UIUtils.showToastDefault(baseBean.message)
            failLoadMore()
        } else {
            val result = baseBean.result
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // Only an empty list after a refresh or the first load can switch to the empty view; a
            // later empty page leaves the existing rows visible.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            //满一页时还可以继续加载
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                // A short or empty page ends paging, e.g. 7 rows with limit 10 stops further
                // load-more calls.
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        }
    }

    /**
     * 设置合计
     */
    private fun setTotalPrice(total: String?) {
        tv_p377_total.text = String.format("合计 : %s", UIUtils.getTotalBigDecimal(total))
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
        failLoadMore()
    }

    private fun failLoadMore() {
        // Only load-more pages are rolled back, so a failed refresh leaves mPageNum at 1 and keeps
        // the previous rows.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Cleared even on failure, so the next success appends to the current rows instead of
        // replacing them.
        isRefresh = false
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            // Returning true consumes the search key; any other action falls through to the
            // default handling.
            return true
        }
        return false
    }
}
