/*
 * Shows a paged list of stock-taking summary rows loaded from a JSON endpoint, with a full-screen
 * popup for filters (user, start date, material code, sort subject) and a header arrow that flips
 * the sort direction. refreshData copies the popup texts into queryFilters, resets to page 1,
 * cancels the pending request and calls sellPerson. Load-more raises the page and calls sellPerson
 * again with the same copied filters. Each reply goes to succSellOrder, or to erroSellOrder on
 * failure. Picker screens fill popup fields through onActivityResult, and coming back from the
 * edit screen reloads the list.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.StockTakingSummaryDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.StockTakingSummaryBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

@SuppressLint("SetTextI18n")
class StockTakingSummaryActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must never be replaced by a new list.
     */
    private val mPersons = ArrayList<StockTakingSummaryBean.ResultBean>()
    private var adapter: StockTakingSummaryDetailAdapter? = null
    /**
     * One-based page number sent as "page"; it starts at 0, but initData's refreshData sets it to
     * 1 before the first request.
     */
    private var mPageNum = 0
    private var popupWindow: PopupWindow? = null
    private var inflterPop: View? = null
    private var llPopRoot: LinearLayout? = null
    private var llPopSearch: LinearLayout? = null
    private var llPopWarning: LinearLayout? = null
    private var tvPopUser: TextView? = null
    private var tvPopTime: TextView? = null
    private var tvPopGoOn: TextView? = null
    private var tvPopWuLiao: TextView? = null
    private var tvPopSortBase: TextView? = null
    private var tvPopClear: TextView? = null
    private var tvPopSure: TextView? = null
    private var stateView: StateView? = null
    /**
     * Set by refreshData so that the next successful reply clears the list before adding rows; the
     * success, non-200 and error paths all reset it.
     */
    private var isRefresh = false //是否刷新
    /**
     * Holds the latest request; only refreshData cancels it.
     */
    private var loadJob: Job? = null
    /**
     * Order is user, start time, material code, matching the destructuring in sellPerson.
     */
    private var queryFilters = arrayOf("", "", "")
    private var currentFnumber: String? = "" //当前物料

    private var wareHouse: String? = ""
    private var currentSortBase = 1 //排序物料1=物料 2=数量
    /**
     * 1 shows the down arrow and 2 the up arrow; sent as "sort".
     */
    private var currentSort = 1 //升降序
    /**
     * initView must run before initData, because refreshData reads the popup text views and the
     * first reply uses the adapter and stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_taking_summary_detail)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //弹窗
        inflterPop =
            View.inflate(this@StockTakingSummaryActivity, R.layout.pop_stock_taking_summary_detail_layout, null)
        llPopRoot = inflterPop?.findViewById(R.id.ll_root_p288)
        llPopWarning = inflterPop?.findViewById(R.id.ll_warning_p288)
        llPopSearch = inflterPop?.findViewById(R.id.ll_search_p288)
        tvPopUser = inflterPop?.findViewById(R.id.tv_user_p288)
        tvPopTime = inflterPop?.findViewById(R.id.tv_time_p288)
        tvPopGoOn = inflterPop?.findViewById(R.id.tv_goon_p288)
        tvPopWuLiao = inflterPop?.findViewById(R.id.tv_wuliao_p288)
        tvPopSortBase = inflterPop?.findViewById(R.id.tv_sort_base_p288)
        tvPopClear = inflterPop?.findViewById(R.id.tv_clear_p288)
        tvPopSure = inflterPop?.findViewById(R.id.tv_sure_p288)

        // The retry layout is the empty-data view, so the "retry" state is what shows when the
        // first page comes back empty.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p287_root))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p287_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p287).layoutManager =
            LinearLayoutManager(this@StockTakingSummaryActivity, RecyclerView.VERTICAL, false)
        adapter =
            StockTakingSummaryDetailAdapter(R.layout.stock_taking_summary_detail_item_layout, mPersons)
        // With auto load-more, onLoadMore fires as the list nears its end, until loadMoreEnd is
        // called.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p287).adapter = adapter
    }

    private fun initData() {
        wareHouse = intent.getStringExtra(FROM_INDEX_BEAN)
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p287_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p287_back).setOnClickListener { finish() }
        // Each tap flips 1↔2 and reloads at once, unlike the popup filters, which wait for a
        // refresh.
        findViewById<ImageView>(R.id.iv_p287_sort).setOnClickListener {
            when (currentSort) {
                1 -> {
                    findViewById<ImageView>(R.id.iv_p287_sort).setImageResource(R.mipmap.ic_arrow_up_gray)
                    currentSort = 2
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_p287_sort).setImageResource(R.mipmap.ic_arrow_down_gray)
                    currentSort = 1
                }
            }
            refreshData()
        }

        // Only changes the state; the new sort subject is sent with the next request. Any value
        // other than 1 or 2 falls back to 1.
        tvPopSortBase?.setOnClickListener {
            when (currentSortBase) {
                1 -> {
                    currentSortBase = 2
                    tvPopSortBase?.text = "排序科目：数量"
                }
                2 -> {
                    currentSortBase = 1
                    tvPopSortBase?.text = "排序科目：物料代码"
                }
                else -> {
                    currentSortBase = 1
                    tvPopSortBase?.text = "排序科目：物料代码"
                }
            }
        }

        tvPopTime?.setOnClickListener {
            UIUtils.showDatePickerDialog(
                this@StockTakingSummaryActivity,
                0,
                tvPopTime!!
            )
        }

        tvPopUser?.setOnClickListener {
            val intent = Intent(this@StockTakingSummaryActivity, WorkerListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.WORKER_SUMMARY_STOCK_TAKING)
            baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
        }

        // Empties the four fields, but currentSortBase is not changed here; showPop refills an
        // empty user and date the next time it opens.
        tvPopClear?.setOnClickListener {
            tvPopUser?.text = ""
            tvPopTime?.text = ""
            tvPopSortBase?.text = ""
            tvPopWuLiao?.text = ""
        }
        // Closing and then refreshing makes the current popup texts the new filters.
        tvPopSure?.setOnClickListener {
            dismissPop()
            refreshData()
        }

        tvPopWuLiao?.setOnClickListener {
            val intent = Intent(this, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.SUMMARY_STOCK_TAKING_WL)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }

        // Swaps the warning panel for the search panel; nothing here shows the warning again.
        tvPopGoOn?.setOnClickListener {
            llPopWarning?.visibility = View.GONE
            llPopSearch?.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.iv_p287_title).setOnClickListener { showPop() }
        // The root fills the MATCH_PARENT popup, so a tap on its background closes it.
        llPopRoot?.setOnClickListener { dismissPop() }

        // Opens the edit screen for the tapped row's material code; on return, onActivityResult
        // reloads the list.
        adapter?.setOnItemClickListener { _, _, position ->
            currentFnumber = mPersons[position].fitemidnumber
            val intent = Intent(this@StockTakingSummaryActivity, StockTakingEditActivity::class.java)
            intent.putExtra("FROM_FNUMBER", currentFnumber)
            baseStartActivityForResult(intent, REQUEST_CODE_EDIT)
        }
    }

    /**
     * The page is raised before the request; the failure paths lower it again when it is above 1.
     */
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    //刷新数据
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        queryFilters = arrayOf("${tvPopUser?.text}".trim(), "${tvPopTime?.text}".trim(), "${tvPopWuLiao?.text}".trim())
        // Cancelling first means an old reply cannot be taken as the refresh reply. For example,
        // with page 3 still pending, it could otherwise clear the list and show only page 3.
        loadJob?.cancel()
        sellPerson()
    }

    private fun stopRefresh() {
        // Only turns the spinner off when it is on; load-more replies also pass through here.
        if (this.findViewById<SwipeRefreshLayout>(R.id.sw_p287_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p287_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A picker closed without a result Intent leaves the fields as they were.
        if (data == null) return
        when (requestCode) {
            WORKER_REQUEST_CODE -> {
                // The worker picker returns a list of names; only the first is used.
                val stringArrayListExtra = data.getStringArrayListExtra(FROM_INDEX_BEAN)

                if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
                    tvPopUser?.text = stringArrayListExtra[0]
                }
            }
            REQUEST_CODE_WL -> {
                // The material picker returns a goods bean. A blank code shows a toast and keeps
                // the earlier value.
                val resultBean = data.getSerializableExtra(FROM_INDEX_BEAN) as GoodsBean.ResultBean
                if (UIUtils.isNull(resultBean.fnumber)) {
                    UIUtils.showToastDefault("物料信息不完整")
                    return
                }

                tvPopWuLiao?.text = resultBean.fnumber
            }
            //修改盘点汇总
            REQUEST_CODE_EDIT-> {
                // Reloads whenever the edit screen returns data, whatever the result code.
                refreshData()
            }
        }
    }

    private fun sellPerson() {


        // The filters are read from the popup's text fields when the list is refreshed. Edits in
        // the popup only take effect on the next refresh.
        val (person, time, wuliao) = queryFilters

        // With the defaults, the first request sends limit 10, page 1, sort 1, sortbase 1 and the
        // three filter strings.
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockSummary"))
            .addAll(hashMapOf<String, Any>().apply {
                put("limit", 10)
                put("page", mPageNum)
                put("sort", currentSort)
                put("sortbase", currentSortBase)
                put("start_time", time)
                put("fusername", person)
                put("fnumber", wuliao)
            })
            .toFlow<String>()
            .onEach { response ->
                KLog.e(javaClass, "exception", response)
                // catch sits after onEach, so an exception thrown while parsing in succSellOrder
                // also ends up in erroSellOrder.
                succSellOrder(response)
            }.catch { error ->
                KLog.e(javaClass, "exception", error.message)
                erroSellOrder(error)
            }.launchIn(lifecycleScope)
    }

    /*错误回调*/
    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        // A failed page 3 sets the page back to 2, so the next load-more asks for page 3 again. A
        // failed page 1 keeps 1 and leaves load-more alone.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // The rows already on screen stay, because the list is only cleared on success.
        isRefresh = false
        UIUtils.showToastDefault(throwable.message)
    }

    /*成功回调*/
    private fun succSellOrder(json: String?) {
        stopRefresh()

        val parseObject = JSON.parseObject(json, StockTakingSummaryBean::class.java)
        // The payload is parsed before the code is checked, and the swipe spinner is already
        // stopped, so a non-200 reply shows its message and leaves the list as it was. A failed
        // later page steps the page number back and marks load-more failed.
        when (parseObject.code) {
            200 -> {
                val persons = parseObject.result

                // Clearing waits for a successful reply, so a failed refresh never blanks the
                // list.
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }

                // Example: a refresh that returns [] clears the list, shows content and then
                // switches to the empty retry view.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (persons.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (persons!=null && persons.isNotEmpty()) {
                    mPersons.addAll(persons)
                    adapter?.notifyDataSetChanged()
                }

                // 10 matches "limit". A full page of 10 means more may follow; 7 rows, an empty
                // result or a null result ends load-more.
                if (persons?.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                UIUtils.showToastDefault(parseObject.message)
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
            }
        }
    }

    /**
     * Hides the keyboard using the back icon's window, then closes the popup only if it exists and
     * is showing.
     */
    private fun dismissPop() {
        //隐藏键盘
        UIUtils.hideInput(findViewById(R.id.iv_p287_back))
        //隐藏弹窗
        if (popupWindow != null) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
    }

    /**
     * The PopupWindow is created once around the view inflated in initView and reused on later
     * opens.
     */
    private fun showPop() {
        if (popupWindow == null) {
            //如果没有初始化，就初始化popupWindow
            popupWindow = PopupWindow(inflterPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // An empty user or date is filled with the logged-in user's name and today's date in
        // yyyy-MM-dd, so cleared fields come back on the next open.
        if (UIUtils.isNull("${tvPopUser?.text}".trim())) {
            tvPopUser?.text = UIUtils.getUserBean().fname
        }
        if (UIUtils.isNull("${tvPopTime?.text}".trim())) {
            tvPopTime?.text =UIUtils.getCurrentTime("yyyy-MM-dd")
        }

        //显示popupWindow
        if (!popupWindow!!.isShowing) {
            // Focus and INPUT_METHOD_NEEDED let the popup's fields take keyboard input;
            // ADJUST_RESIZE shrinks the popup when the keyboard appears.
            popupWindow!!.isFocusable = true
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // The back icon only supplies the window to attach to; the full-size popup is centred
            // over the screen.
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_p287_back), Gravity.CENTER, 0, 0)
        }
    }

    companion object {
        /**
         * Key used for the incoming warehouse extra and for the results of both pickers.
         */
        const val FROM_INDEX_BEAN = "FROM_INDEX_BEAN"
        //选取人员的RequestCode
        const val WORKER_REQUEST_CODE = 3
        //选取物料
        const val REQUEST_CODE_WL = 5
        //编辑汇总
        const val REQUEST_CODE_EDIT = 6
    }
}
