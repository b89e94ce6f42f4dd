/*
 * Shows a paged list of stock waiting-time rows, fetched by posting JSON filters to the
 * ICStockbillEntryTopZL endpoint, with totals for amount and quantity. A filter change, sort
 * change, search action, swipe or retry goes through refreshData, which cancels the running
 * request, resets to page 1 and flags the next response to replace the list; load-more only
 * advances the page. getSellOrder builds the request from the shared filter fields and passes the
 * response to succSellOrder or the error to erroSellOrder. The list mPersons is shared with the
 * adapter, so it is changed in place and followed by notifyDataSetChanged. Filter values come back
 * from other screens through onActivityResult.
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
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.StockWaitTimeListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.StockWaitTimeListBean
import com.MibeNex.app.bean.StockWaitTimeListBean.ResultBean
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
 * Acts as the adapter's load-more listener and as the editor action listener of the search box.
 */
class StockWaitTimeListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {
    /**
     * Set by refreshData and cleared by the next handled response, success or failure; while true,
     * the next successful page replaces mPersons instead of being appended to it.
     */
    private var isRefresh: Boolean = false
    /**
     * Holds the current request so refreshData can cancel it before starting a new one; onLoadMore
     * does not cancel it.
     */
    private var sellOrderJob: Job? = null

    private var stateView: StateView? = null

    /**
     * Backing list handed to the adapter at construction; it is never reassigned, only cleared and
     * appended to.
     */
    private var mPersons = ArrayList<ResultBean>()

    private var adapter: StockWaitTimeListAdater? = null

    /**
     * 1-based page number sent as "page"; it is incremented before each load-more and decremented
     * when that page fails, so the next load-more requests the same page again.
     */
    private var mPageNum = 1
    /**
     * Search text captured by refreshData, so later pages keep the keyword of the first page even
     * if the box has been edited since.
     */
    private var currentSearch = ""

    /**
     * FILT_CONDITION is the extra key read from the picker screens' results; the request codes
     * pick the branch in onActivityResult.
     */
    companion object {
        const val FILT_CONDITION = "FILT_CONDITION"
        private const val REQUEST_CODE_PINPAI = 7
        private const val REQUEST_CODE_WAREHOUSE_LIST = 6
        private const val REQUEST_CODE_FILT = 3
        private const val REQUEST_CODE_TIME = 8
    }

    //排序方式 1:数量排序,2:合计排序,3:时间排序
    private var currentSort = 1

    /**
     * Sort direction sent as "sortup": 0 before the first sort, then changeSequenceData flips it
     * between 1 (down arrow shown) and 2 (up arrow shown) on every call.
     */
    private var currentSortUp = 0

    //默认品牌为空
    private var currentPinPai = ""
    /**
     * Age filter text returned from TimeSelectActivity and sent as "timer"; empty means no age
     * filter.
     */
    private var currentTimer = ""
    /**
     * Warehouse value sent as "fstockid"; empty means no warehouse filter.
     */
    private var fstockid = ""

    /**
     * initView must run before initListener, because the retry listener goes on the stateView and
     * the item listener on the adapter that initView creates; initData then triggers the first
     * request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_wait_time_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val flContent = findViewById<FrameLayout>(R.id.fl_content_p500)
        // Wraps the list container so empty and retry states can replace its content; the
        // empty_data layout doubles as the retry view, so tapping it reloads.
        stateView = StateView.inject(flContent!!)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p500)
                .setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p500)
                .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        //初始化adapter
        adapter = StockWaitTimeListAdater(R.layout.stock_wait_time_item_layout, mPersons)
        // With auto load-more the adapter calls onLoadMore when the user scrolls to the end, until
        // succSellOrder signals loadMoreEnd.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p500)
                .adapter = adapter
        findViewById<EditText>(R.id.et_search_p500).setOnEditorActionListener(this)
    }

    private fun initData() {
        // Starts on the total sort; since currentSortUp is still 0, this sets it to 1 with the
        // down arrow, and the call ends in refreshData, which issues the first request.
        changeSequenceData(2)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p500).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p500).setOnRefreshListener {
            refreshData()
        }
        //删除搜索条件
        findViewById<ImageView>(R.id.iv_delete_search_p500).setOnClickListener {
            // Only clears the text; the list is not reloaded until a search action or another
            // refresh.
            findViewById<EditText>(R.id.et_search_p500).setText("")
        }
        //查询结果(选择按数量查询,按价税合计,按预计提货时间查)
        findViewById<ImageView>(R.id.iv_p500_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p500_result).setVisibility(View.VISIBLE)
        }
        findViewById<LinearLayout>(R.id.ll_p500_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p500_result).setVisibility(View.GONE)
        }

        //切换数量排序
        findViewById<TextView>(R.id.tv_fqtysort_p500).setOnClickListener {
            changeSequenceData(1)
        }
        //切换合计排序
        findViewById<TextView>(R.id.tv_totalsort_p500).setOnClickListener {
            changeSequenceData(2)
        }
        //切换时间排序
        findViewById<TextView>(R.id.tv_timesort_p500).setOnClickListener {
            changeSequenceData(3)
        }
        //选择账龄
        findViewById<TextView>(R.id.tv_waiting_p500)
                .setOnClickListener {
                    val intent = Intent(this@StockWaitTimeListActivity, TimeSelectActivity::class.java)
                    intent.putExtra("FROM_INDEX", TimeSelectActivity.FROM_STOCK_WAIT_TIME) //设置来源参数值是3
                    baseStartActivityForResult(intent, REQUEST_CODE_TIME)
                }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //筛选
        findViewById<ImageView>(R.id.iv_filt_p500)
                .setOnClickListener {
                    baseStartActivityForResult(
                            Intent(this, CurrentStockFiltConditionActivity::class.java),
                            REQUEST_CODE_FILT
                    )
                }
        //删除筛选条件
        findViewById<ImageView>(R.id.iv_delete_p500)
                .setOnClickListener {
                    // Resets the brand, warehouse and age labels and values together, then
                    // reloads; the search text is kept.
                    findViewById<TextView>(R.id.tv_pinpai_p500).setText("品牌")
                    currentPinPai = ""
                    findViewById<TextView>(R.id.tv_warehouse_p500).setText("仓库")
                    fstockid = ""
                    findViewById<TextView>(R.id.tv_waiting_p500).setText("账龄")
                    currentTimer = ""
                    refreshData()
                }
        //品牌列表
        findViewById<TextView>(R.id.tv_pinpai_p500)
                .setOnClickListener {
                    // The brand picker reuses WareHouseListActivity; the FROM_STOCK_TIME extra
                    // selects its mode, and its result comes back under REQUEST_CODE_PINPAI as a
                    // single string.
                    val intent = Intent(this, WareHouseListActivity::class.java)
                    //在仓库列表中表明request参数
                    intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_STOCK_TIME)
                    baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
                }
        //仓库列表
        findViewById<TextView>(R.id.tv_warehouse_p500)
                .setOnClickListener {
                    val intent = Intent(this, WareHouseListActivity::class.java)
                    //在仓库列表中表明request参数
                    intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_STOCK_STOCK_TIME)
                    baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST)
                }
        adapter?.setOnItemClickListener { adapter, view, position ->

        }
    }

    override fun onLoadMore() {
        // Pages hold 10 rows; this asks for the next page with the same filters, and its rows are
        // appended.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        // Cancelling the old job stops a slow earlier response from landing after the new one and
        // mixing two result sets into the list.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The search box is read here rather than in getSellOrder, so text changes only take
        // effect on a refresh.
        currentSearch = findViewById<EditText>(R.id.et_search_p500)!!.text.toString().trim()
        getSellOrder()
    }

    private fun changeSequenceData(i: Int) {
        val downDrawable = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow gets a
        // fixed 20 by 12 pixel box.
        downDrawable?.setBounds(0, 0, 20, 12)

        val upDrawable = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        upDrawable?.setBounds(0, 0, 20, 12)

        currentSort = i

        if (i == 1) {
            //切换到了数量排序,其他两个排序样式变化
            findViewById<TextView>(R.id.tv_fqtysort_p500)
                    .setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_totalsort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_timesort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            // The direction flips on every call, including a switch to another column: from the
            // initial total sort with sortUp 1, tapping quantity shows the up arrow and sends 2;
            // tapping quantity again shows the down arrow and sends 1.
            if (currentSortUp == 1) {
                //此时显示升序
                findViewById<TextView>(R.id.tv_fqtysort_p500)
                        .setCompoundDrawables(null, null, upDrawable, null)
                currentSortUp = 2
            } else {
                //此时显示降序
                findViewById<TextView>(R.id.tv_fqtysort_p500)
                        .setCompoundDrawables(null, null, downDrawable, null)
                currentSortUp = 1
            }
        } else if (i == 2) {
            //切换到了价税合计排序
            findViewById<TextView>(R.id.tv_totalsort_p500)
                    .setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_fqtysort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_timesort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                //此时显示升序
                findViewById<TextView>(R.id.tv_totalsort_p500)
                        .setCompoundDrawables(null, null, upDrawable, null)
                currentSortUp = 2
            } else {
                //此时显示降序
                findViewById<TextView>(R.id.tv_totalsort_p500)
                        .setCompoundDrawables(null, null, downDrawable, null)
                currentSortUp = 1
            }
        } else if (i == 3) {
            //切换到了时间排序
            findViewById<TextView>(R.id.tv_timesort_p500)
                    .setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            findViewById<TextView>(R.id.tv_totalsort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            findViewById<TextView>(R.id.tv_fqtysort_p500)
                    .setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            if (currentSortUp == 1) {
                //此时显示升序
                findViewById<TextView>(R.id.tv_timesort_p500)
                        .setCompoundDrawables(null, null, upDrawable, null)
                currentSortUp = 2
            } else {
                //此时显示降序
                findViewById<TextView>(R.id.tv_timesort_p500)
                        .setCompoundDrawables(null, null, downDrawable, null)
                currentSortUp = 1
            }
        }
        // Every sort change reloads from page 1.
        refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any result carrying a data intent is handled, and a picker
        // that returns no intent is ignored.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                // Reads the key defined on CurrentStockListActivity rather than FILT_CONDITION;
                // reading index 2 relies on the list holding at least three entries.
                val result = data.getStringArrayListExtra(CurrentStockListActivity.REQUEST_P8_CODE_FILT_CONDITION_RETURE)
                if (result == null || result.isEmpty()) {
                    return
                }
                // The filter screen writes 0 warehouse name, 1 goods type ID, 2 search text; the
                // request has no goods type field.
                findViewById<TextView>(R.id.tv_warehouse_p500).setText(result[0].ifEmpty { "仓库" })
                fstockid = result[0]
                // The search box is set before refreshData because refreshData reads the box into
                // currentSearch.
                findViewById<EditText>(R.id.et_search_p500).setText(result[2])
                refreshData()
            }
            REQUEST_CODE_WAREHOUSE_LIST -> {
                //返回仓库名称和仓库ID,传入网络请求参数
                val result = data.getStringArrayListExtra(FILT_CONDITION)
                if (result == null || result.isEmpty()) {
                    return
                }
                // Here entry 0 is the label and entry 1 the value sent as fstockid, so at least
                // two entries are expected.
                findViewById<TextView>(R.id.tv_warehouse_p500).setText(result[0])
                fstockid = result[1]
                refreshData()
            }
            REQUEST_CODE_PINPAI -> {
                val result = data.getStringExtra(FILT_CONDITION)
                // A result that UIUtils.isNull rejects leaves the current brand unchanged; the
                // non-null assertion below relies on this check excluding null.
                if (UIUtils.isNull(result)) {
                    return
                }
                currentPinPai = result!!
                findViewById<TextView>(R.id.tv_pinpai_p500).setText(currentPinPai)
                refreshData()
            }
            REQUEST_CODE_TIME -> {
                val result = data.getStringExtra(FILT_CONDITION)
                if (UIUtils.isNull(result)) {
                    return
                }
                currentTimer = result!!
                findViewById<TextView>(R.id.tv_waiting_p500).setText(currentTimer)
                refreshData()
            }
        }
    }

    private fun getSellOrder() {
        //获取搜索框数据
        val keyWord = currentSearch

        val params = HashMap<String, Any>()
        params["fstockid"] = fstockid
        params["pinpai"] = currentPinPai
        params["timer"] = currentTimer
        params["keyword"] = keyWord
        params["limit"] = "10"
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp


        // limit is sent as the string "10", while page, sort and sortup are sent as numbers;
        // succSellOrder compares the returned row count against the same 10 to decide whether more
        // pages exist.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ICStockbillEntryTopZL"))
                .addAll(params)
                .toParser<String>(object : SimpleParser<String>() {})
        // The flow emits the single awaited response. Because catch sits downstream of onEach, an
        // exception thrown inside succSellOrder, such as a parse failure, is also routed to
        // erroSellOrder. launchIn ties the job to the activity lifecycle, so it is cancelled when
        // the activity is destroyed.
        sellOrderJob = flow { emit(await.await()) }
                .onEach {
                    KLog.e(this@StockWaitTimeListActivity.javaClass, "exception", it)
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroSellOrder(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()

        // A code that is null or not 200 shows the server message, leaves the list unchanged and
        // clears isRefresh. A failed later page steps the page number back and marks load-more failed.
        val bean = JSON.parseObject(responses, StockWaitTimeListBean::class.java)
        val code = bean.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(bean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        } else {
            val result = bean.result
            // Clearing happens only after a successful response, so the old rows stay visible
            // while a refresh is in flight or when it fails.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list first shows the content; if this page also brought nothing, the retry
            // view (the empty-data layout) replaces it. For example, a refresh that returns zero
            // rows clears the list and shows the empty view.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (result != null && result.isNotEmpty()) {
                //获取到的数据有数据
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow, and anything shorter ends paging. For
            // example, 23 matching rows arrive as 10, 10 and 3, and the third response calls
            // loadMoreEnd; exactly 20 rows need one more request that returns none.
            // loadMoreEnd(false) keeps the end footer visible.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
            // Totals come from the latest response and replace the previous values rather than
            // adding up across pages.
            setTotalPrice(bean.totalPrice, bean.totalNum)
        }
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // Mirrors the failure branch of succSellOrder: the page increment from onLoadMore is
        // undone, so the next load-more retries that page.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    private fun setTotalPrice(totalPrice: String?, saleNum: String?) {
        // Both values pass through UIUtils formatting helpers before being placed after the "合计"
        // and "数量" labels.
        findViewById<TextView>(R.id.tv_total_p500).setText(
                String.format("合计 : %s", UIUtils.getTotalBigDecimal(totalPrice))
        )
        findViewById<TextView>(R.id.tv_num_p500).setText(
                String.format("数量 : %s", UIUtils.getNumBigDecimal(saleNum))
        )
    }

    private fun stopRefresh() {
        // Only stops the spinner if a swipe started it.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p500).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p500).setRefreshing(false)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the IME search action; other actions fall through to default
        // handling.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            true
        } else {
            false
        }
    }
}
