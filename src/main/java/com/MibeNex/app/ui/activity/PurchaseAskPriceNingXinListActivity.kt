/*
 * Shows a paged, searchable list of purchase ask-price documents loaded as JSON from the
 * purchaseAskPriceNingXinList endpoint. The list can be filtered by keyword, review state, closed
 * state and an optional time range. Every filter change goes through refreshData, which cancels
 * the pending request, resets to page 1, marks the next success as a replacement and calls
 * getSellOrder. Load-more only raises the page and calls getSellOrder. Responses land in
 * succSellOrder or erroSellOrder, which share isRefresh, mPageNum and the mPerson list that the
 * adapter displays.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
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
import com.MibeNex.app.adapter.PurchaseAskPriceNingXinListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseAskPriceListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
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

class PurchaseAskPriceNingXinListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: PurchaseAskPriceNingXinListAdapter? = null
    /**
     * Read from the FROM_INDEX extra, default 0. At 0, tapping a row opens its detail;
     * FROM_PRODUCT_IN also presets the closed filter.
     */
    private var fromIndex = 0
    /**
     * Set by refreshData and cleared by the first response that follows, so only that response
     * replaces the rows.
     */
    private var isRefresh = false
    /**
     * Snapshot of the trimmed search text taken in refreshData, so load-more pages reuse the same
     * keyword even if the field is edited later.
     */
    private var currentSearch = ""
    private var sellOrderJob: Job? = null
    private var stateView: StateView? = null
    /**
     * The same list instance is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged.
     */
    private var mPerson = ArrayList<PurchaseAskPriceListBean.ResultBean>()
    /**
     * Empty means no time filter; when non-empty, getSellOrder reads indexes 0 and 1 as start and
     * end time.
     */
    private var mListResult = ArrayList<String>()
    private var currentFClosed= "" // 是否关闭
    private var currentFState= "" // 单据状态  0：待审核  1:已审核
    /**
     * One-based page number, raised on load-more and rolled back when a load-more request fails.
     */
    private var mPageNum = 1 //当前页
    /**
     * initView must run before initData, because refreshData reads the search field and responses
     * need the adapter and stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_ask_price_ningxin_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is the empty-data view, so showRetry doubles as the empty-list state.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p595))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout?>(R.id.refresh_p595).setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue).toInt()
        )
        findViewById<RecyclerView>(R.id.rv_order_p595).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        adapter = PurchaseAskPriceNingXinListAdapter(R.layout.purchase_ask_price_ningxin_item_layout, mPerson).apply {
            // With auto load-more on, reaching the list end calls onLoadMore, unless loadMoreEnd
            // has been signalled.
            this.loadMoreModule?.isAutoLoadMore = true
            this.loadMoreModule?.setOnLoadMoreListener(this@PurchaseAskPriceNingXinListActivity)
        }
        findViewById<RecyclerView>(R.id.rv_order_p595).adapter = adapter
        findViewById<EditText>(R.id.et_search_p595).setOnEditorActionListener(this@PurchaseAskPriceNingXinListActivity)
    }

   private fun initData() {
       val searchName = intent.getStringExtra(FROM_FBILLNO)
       // Prefilled before refreshData reads the field, so the first request is already filtered by
       // the passed bill number.
       findViewById<EditText>(R.id.et_search_p595).setText(UIUtils.nullClear(searchName))
       fromIndex = intent.getIntExtra(FROM_INDEX, 0)
       if (fromIndex == FROM_PRODUCT_IN){
       // Assigned directly rather than through setStateClosed, so no closed-state button is
       // highlighted for it.
       currentFClosed="0" //默认未关闭
           }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p595).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_delete_p595).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p595).setText("")
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout?>(R.id.refresh_p595).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_add_p595).setOnClickListener { baseStartActivity(Intent(this@PurchaseAskPriceNingXinListActivity,AddPlanProductActivity::class.java)) }
        // Codes "0" and "1" set the review state, while "2" and "3" set the closed state; each
        // leaves the other dimension untouched and reloads.
        findViewById<TextView>(R.id.tv_check_p595).setOnClickListener {setStateClosed("1",true)}
        findViewById<TextView>(R.id.tv_uncheck_p595).setOnClickListener {setStateClosed("0",true)}
        findViewById<TextView>(R.id.tv_closed_p595).setOnClickListener {setStateClosed("2",true)}
        findViewById<TextView>(R.id.tv_unclosed_p595).setOnClickListener {setStateClosed("3",true)}
        findViewById<TextView>(R.id.tv_timer_p595).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_PURCHASE_ASK_PRICE_TIMER)
            // The chosen range comes back through onActivityResult under REQUEST_CODE_TIME.
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
        // Resets the time label and range, then clears both state filters; setStateClosed performs
        // the single reload.
        findViewById<ImageView>(R.id.iv_delete_filt_p595).setOnClickListener {
            findViewById<TextView>(R.id.tv_timer_p595).text="时间"
            mListResult.clear()
            setStateClosed("",true)
        }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPerson[position]
            // Only fromIndex 0 opens the detail screen; any other entry just shows a toast.
            if (fromIndex == 0) {
                val intent = Intent(this, PurchaseAskPriceListDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", bean as Serializable)
                baseStartActivity(intent)
            } else {
                UIUtils.showToastDefault("单据选择")
            }
        }
    }

    /**
     * Highlights the chosen button in blue and its partner in gray, and stores the code. An empty
     * string grays all four buttons and clears both filters; any other value changes nothing but
     * still reloads when refresh is true.
     */
    private fun setStateClosed(index: String, refresh: Boolean) {
        when (index) {
            "0" -> {
                findViewById<TextView>(R.id.tv_uncheck_p595).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_check_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFState="0"
            }

            "1" -> {
                findViewById<TextView>(R.id.tv_check_p595).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line) //审核
                findViewById<TextView>(R.id.tv_uncheck_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line) //未审核
                currentFState="1"
            }

            "2" -> {
                findViewById<TextView>(R.id.tv_closed_p595).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_unclosed_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed="2"
            }

            "3" -> {
                findViewById<TextView>(R.id.tv_unclosed_p595).setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                findViewById<TextView>(R.id.tv_closed_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed="3"
            }
            ""->{
                findViewById<TextView>(R.id.tv_uncheck_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_check_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_unclosed_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_closed_p595).setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                currentFClosed=index
                currentFState=index
            }
        }
        if (refresh) {
            refreshData()
        }
    }

    /**
     * The page is raised before the request; erroSellOrder lowers it again, so the next load-more
     * asks for the same page.
     */
    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    fun refreshData() {
        // Cancelling the previous job stops an older request from adding its rows after the reset.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p595).text.toString().trim()
        getSellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout?>(R.id.refresh_p595).isRefreshing) {
            findViewById<SwipeRefreshLayout?>(R.id.refresh_p595).isRefreshing = false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An activity that returns no data leaves the filters unchanged.
        if (data == null) return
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
                findViewById<TextView>(R.id.tv_timer_p595).text =
                    stringArrayListExtra[2].substring(5, stringArrayListExtra[2].length)
                mListResult.clear()
                // Only the first two elements are kept, as start and end time.
                mListResult.addAll(arrayListOf(stringArrayListExtra[0], stringArrayListExtra[1]))
                refreshData()
            }
        }
    }

    /**
     * 获取采购询价单列表数据
     */
    private fun getSellOrder() {
        val searchString = currentSearch
        val param= hashMapOf<String, Any?>().apply {
            // start_time and end_time are sent only when a range has been chosen.
            if (mListResult.isNotEmpty()){
                put("start_time",mListResult[0])
                put("end_time",mListResult[1])
            }
            put("fname","")
            put("fclosed",currentFClosed)
            put("fstate",currentFState)
            // The page size of 10 must match the size check in succSellOrder that decides whether
            // more pages exist.
            put("limit",10)
            put("page",mPageNum)
            put("keyword",searchString)
            put("ismerge", getQueryType("60"))
        }
        //采购询价单列表
        val sellPlanDetail = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseAskPriceNingXinList"))
            .addAll(param)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits once. catch sits downstream of onEach, so it receives exceptions from
        // await and from succSellOrder alike. The job is bound to lifecycleScope and is cancelled
        // with the activity.
        sellOrderJob = flow {
            emit(sellPlanDetail.await())
        }
            .onEach {
                KLog.e(
                    this@PurchaseAskPriceNingXinListActivity::class.java,
                    "exception",
                    it
                )
                succSellOrder(it)
            }
            .catch {
                KLog.e(this::class.java, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * 返回采购询价单列表的正常响应
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // On an empty body the list is left as it is, and isRefresh stays set, so the next success
        // still replaces the rows.
        if (responses.isNullOrEmpty()) {
            UIUtils.showToastDefault("response of null")
            return
        }
        val bean =
            JSON.parseObject(responses, PurchaseAskPriceListBean::class.java)
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            isRefresh = false
        } else {
            val result = bean.result
            // The list is replaced only on the first successful response after refreshData(). If
            // that request fails or returns a non-200 code, the flag is cleared and the old rows
            // stay.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // After a reset the content view is shown first; it switches to the empty view only
            // when this page brought no rows.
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
            // Exactly 10 rows means another page may exist. With 23 records, pages of 10, 10 and 3
            // arrive, and the third ends loading.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * 返回数据的异常响应
     */
    private fun erroSellOrder(error: Throwable?) {
        stopRefresh()
        // Only load-more failures roll back the page and mark load-more failed; a first-page
        // failure keeps page 1 and the current rows.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * Only the keyboard search action reloads; returning true consumes it, and other actions pass
     * through.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            true
        } else {
            false
        }
    }

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_PRODUCT_IN = 5
        const val REQUEST_CODE_FILT = 3
        private const val REQUEST_CODE_TIME = 6
        /**
         * The same extra key carries the string list for both the filter and the time results.
         */
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN"
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }
}
