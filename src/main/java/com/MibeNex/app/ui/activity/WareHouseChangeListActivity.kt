/*
 * Lists order rows fetched page by page from a server endpoint, filtered by search text, a two-way
 * status choice and an optional start/end time pair. Tapping a row either opens its detail screen
 * or hands it back to the calling screen. Every filter change, search action, pull-to-refresh and
 * retry goes through refreshData, which resets to page 1 and bumps a generation counter.
 * sellPerson then sends the request, and succSellOrder or erroSellOrder update mPersons, the
 * paging state and the empty view. The add button first asks the server for access, and only a
 * code 200 answer opens a full-screen popup for choosing what to add.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.WareHouseChangeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WareHouseChangeListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class WareHouseChangeListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {

    companion object {
        const val FROM_FBILLNO = "FROM_FBILLNO"
        /**
         * Values compared with fromIndex in setShelfResult; each picks the extra key under which
         * the tapped row is returned.
         */
        const val FROM_WULIAO_SCAN = 3
        const val FROM_SHELF_EDIT = 5
        const val FROM_INDEX = "FROM_INDEX"
        /**
         * Request code for the filter screen; onActivityResult handles only this code.
         */
        private const val REQUEST_CODE_FILT_CONDITION = 7
        /**
         * Extra key under which the filter screen returns its string list; sellPerson reads
         * entries 0 and 1 as start_time and end_time.
         */
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
    }

    private var adapter: WareHouseChangeListAdapter? = null
    /**
     * 0 means no status filter, 1 and 2 are the two status buttons; sellPerson maps 1 to fstatus
     * "1", 2 to "0" and 0 to an empty string.
     */
    private var currentStatus = 0 //当前状态
    private var stateView: StateView? = null                                    //状态view
    private var flPopRoot: FrameLayout? = null
    /**
     * Backing list shared with the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private val mPersons: ArrayList<WareHouseChangeListBean.ResultBean.OrderBean> = arrayListOf()

    /**
     * Content view of the add-type popup, inflated once in initView and reused each time the popup
     * is created or shown.
     */
    private var inflateView: View? = null
    private var popupWindowType: PopupWindow? = null
    private var tvPopMing: TextView? = null
    private var tvPopXLH: TextView? = null
    private var tvPopWuLiao: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ware_house_change_list)
        // initView must run before initData, because the first refresh reads the search field and
        // fills the adapter that initView creates.
        initView()
        initData()
        initListener()
    }

    private fun initView() {

        inflateView = View.inflate(this, R.layout.pop_warehouse_change_type_layout, null)
        flPopRoot = inflateView?.findViewById(R.id.fl_root_p602)
        tvPopMing = inflateView?.findViewById(R.id.tv_mingxi_p602)
        tvPopXLH = inflateView?.findViewById(R.id.tv_xlh_p602)
        tvPopWuLiao = inflateView?.findViewById(R.id.tv_wuliao_p602)

        // The retry layout is set to the empty-data view, so showRetry doubles as the "no rows"
        // screen, and its retry click runs refreshData.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p122_root))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p122_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue));
        findViewById<RecyclerView>(R.id.rv_p122_worker).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = WareHouseChangeListAdapter(R.layout.warehouse_change_list_item_layout, mPersons)
        // With auto load-more on, scrolling to the end calls onLoadMore until loadMoreEnd is
        // signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p122_worker).adapter = adapter
        findViewById<EditText>(R.id.et_p122_search).setOnEditorActionListener(this)

    }

    private fun initData() {
        val fromBillNo = intent.getStringExtra(FROM_FBILLNO)
        // A bill number passed in is put into the search box before the first request, so the
        // first page is already filtered by it as keyword.
        if (!fromBillNo.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_p122_search).setText(UIUtils.nullClear(fromBillNo))
        }

        // -1 means opened normally, and a row tap opens the detail screen; any other value makes a
        // row tap return the row to the caller.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1);

        // Stored once here and sent as ismerge with every page request.
        mergeParams = getQueryType("41")
        refreshData()
    }

    private fun initListener() {

        findViewById<TextView>(R.id.tv_check_p122).setOnClickListener {
            setStatus(1)
        }

        findViewById<TextView>(R.id.tv_uncheck_p122).setOnClickListener {
            setStatus(2)
        }

        // Clearing the status filter greys both buttons and requeries through setStatus(0).
        findViewById<ImageView>(R.id.iv_deletefilt_p122).setOnClickListener {
            setStatus(0)
        }

        findViewById<ImageView>(R.id.iv_p122_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p122_search).setText("")
            refreshData()
        }

        // The popup is not shown directly; requestPermissionHttp shows it only after the server
        // grants access.
        findViewById<ImageView>(R.id.iv_p122_add).setOnClickListener {
            requestPermissionHttp()
        }

        flPopRoot?.setOnClickListener {
            dismissTypePop()
        }

        tvPopMing?.setOnClickListener {
            dismissTypePop()
            val intent = Intent(this, AddWareHouseChangeMingXiActivity::class.java)
            baseStartActivity(intent)
        }
        tvPopXLH?.setOnClickListener {
            dismissTypePop()
            val intent = Intent(this, AddWareHouseChangeXLHActivity::class.java)
            baseStartActivity(intent)
        }
        // This choice only shows a toast and closes the popup; it opens no screen.
        tvPopWuLiao?.setOnClickListener {
            UIUtils.showToastDefault("waiting")
            dismissTypePop()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p122_refresh).setOnRefreshListener {
            refreshData()
        }

        findViewById<ImageView>(R.id.iv_p122_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p122_filtration).setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.WAREHOUSE_CHANGE_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }

        // position indexes mPersons directly, which holds because the adapter was built on the
        // same list.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            if (fromIndex == -1) {
                val intent = Intent(this, WareHouseChangeDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            } else {
                setShelfResult(bean)
            }
        }

    }

    /**
     * With fromIndex 3 the row goes under RESULT_CODE_BEAN, with 5 under CODE_REQUEST_BEAN; any
     * other value still returns RESULT_OK but with no row attached.
     */
    private fun setShelfResult(orderBean: WareHouseChangeListBean.ResultBean.OrderBean) {
        val intent = Intent().apply {
            when (fromIndex) {
                FROM_WULIAO_SCAN -> putExtra("RESULT_CODE_BEAN", orderBean)
                FROM_SHELF_EDIT -> putExtra("CODE_REQUEST_BEAN", orderBean)
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Highlights the chosen status button yellow and greys the other; any index other than 1 or 2
     * greys both and stores 0.
     */
    private fun setStatus(index: Int) {

        when (index) {
            1 -> {
                findViewById<TextView>(R.id.tv_check_p122).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_uncheck_p122).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = index
            }
            2 -> {
                findViewById<TextView>(R.id.tv_uncheck_p122).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_check_p122).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = index
            }
            else -> {
                findViewById<TextView>(R.id.tv_check_p122).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p122).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 0
            }
        }

        // Every status change requeries from page 1, even when the same button is tapped again.
        refreshData()

    }

    /**
     * One-based page number shared by refresh and load-more; onLoadMore raises it before the
     * request, and the error paths lower it again.
     */
    private var mPageNum: Int = 1
    override fun onLoadMore() {
        mPageNum++
        sellPerson()
    }

    private var isRefresh: Boolean = false
    /**
     * Incremented only by refreshData; sellPerson captures it so answers from before a newer
     * refresh are ignored. Load-more does not change it.
     */
    private var refreshGen: Int = 0
    private fun refreshData() {
        refreshGen++
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }

    /**
     * Hides the pull-to-refresh spinner only if it is running, so answers to load-more or
     * button-triggered requests can call this too.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p122_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p122_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen with no data returns here without changing anything.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FILT_CONDITION -> {    //筛选回调
                if (resultCode == Activity.RESULT_OK) {
                    val listResult: ArrayList<String>? = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                    // An empty or missing list leaves the previous date filter in place; only a
                    // non-empty list replaces it and requeries.
                    if (!listResult.isNullOrEmpty()) {
                        mListResult.clear()
                        mListResult.addAll(listResult)
                        refreshData()
                    }
                }
            }
        }
    }

    private val mListResult = arrayListOf<String>();
    private var mergeParams: String = ""
    private var fromIndex = -1
    private fun sellPerson() {
        val etString = findViewById<EditText>(R.id.et_p122_search).text.toString().trim()
        // Example: after tapping tv_uncheck_p122, currentStatus is 2 and the request carries
        // fstatus "0".
        val status = when (currentStatus) {
            1 -> "1"
            2 -> "0"
            else -> ""
        }

        val params: MutableMap<String, Any?> = HashMap()
        if (mListResult.isNotEmpty()) {
            params["start_time"] = mListResult[0]
            params["end_time"] = mListResult[1]
        }
        params["fstatus"] = status
        params["keyword"] = etString;
        // Page size 10; succSellOrder compares the returned row count with this same 10 to decide
        // whether more pages may exist.
        params["limit"] = "10"
        params["page"] = mPageNum
        params["objid"] = "70000041"
        params["ismerge"] = mergeParams;

        // The request is only built here; it is sent when the flow below is collected and calls
        // await.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000041"))
                .addAll(params)
                .toParser(object : SimpleParser<String>() {})

        // catch sits after onEach, so an exception thrown while parsing or binding the response
        // also ends in erroSellOrder. The collection runs in lifecycleScope and ends with the
        // activity. An answer from before the latest refresh is dropped.
        val requestGen = refreshGen
        // Captured so that isRefresh is set from the page this answer belongs to, not from
        // mPageNum at the time the answer arrives.
        val requestPage = mPageNum
        flow {
            val warehouseChangePageBean: String? = await.await()
            emit(warehouseChangePageBean)
        }.onEach {
            if (requestGen != refreshGen) return@onEach
            KLog.e(javaClass, "exception", it)
            // A page-1 answer sets isRefresh, so succSellOrder clears the old rows; a later page
            // appends to them.
            isRefresh = requestPage == 1
            succSellOrder(it)
        }.catch {
            if (requestGen != refreshGen) return@catch
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Steps the page number back only for a later page, so the next load-more asks for the same
     * page again; a failed page 1 keeps the list as it was.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val warehouseChangePageBean = JSON.parseObject(responses, WareHouseChangeListBean::class.java)
        // A missing or non-200 code shows the message and, for a later page, steps the page number
        // back and marks load-more failed. The list and the refresh flag stay as they were.
        if (warehouseChangePageBean.code == null || warehouseChangePageBean.code != 200) {
            UIUtils.showToastDefault(warehouseChangePageBean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
        } else {
            val listOrder = warehouseChangePageBean.result?.order;
            // Old rows are dropped only when a page-1 answer succeeds. A failed refresh keeps the
            // previous list on screen.
            if (isRefresh) {
                isRefresh = false
                mPersons.clear()
            }
            // When nothing is left after a clear, the content is shown first and then swapped for
            // the empty view if this page has no rows.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (listOrder.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!listOrder.isNullOrEmpty()) {
                mPersons.addAll(listOrder)
                adapter?.notifyDataSetChanged()
            }

            // Example: 10 rows means another page may follow, so load-more stays on; 7 rows or a
            // null list ends paging.
            if (listOrder != null && listOrder.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * Asks the server whether the current user, identified by the device model and the stored user
     * name, may create a new record; the answer goes to succPermissionOrder.
     */
    private fun requestPermissionHttp() {
        val params: MutableMap<String, Any> = HashMap()
        params["fapp"] = "SYERP"
        params["ffunc"] = "New"
        params["ffrm"] = "41"
        params["FSrcMac"] = "1"
        params["Fstation"] = Build.MODEL
        params["fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(params)
                .toParser(object : SimpleParser<String>() {})

        flow {
            val warehouseChangePageBean: String? = await.await()
            emit(warehouseChangePageBean)
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succPermissionOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroPermissionOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(responses: String?) {
        val parseObject = JSON.parseObject(responses)
        // A missing or non-integer code makes this cast throw inside onEach, so the catch below
        // reports it through erroPermissionOrder as a toast.
        val code = parseObject.get("code") as Int
        val message = parseObject.get("message") as String?
        if (code == 200) {
            showTypePop()
        } else {
            UIUtils.showToastDefault(message)
        }
    }

    /**
     * Only the keyboard search action requeries and consumes the event; other actions return false
     * so the default handling runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            true
        } else {
            false
        }
    }

    private fun showTypePop() {
        // Created lazily on first use and then kept; its full-screen size lets taps outside the
        // choices hit flPopRoot, which closes the popup.
        if (popupWindowType == null) {
            popupWindowType = PopupWindow(inflateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        popupWindowType?.let {
            if (!it.isShowing) {
                // The back icon only provides a window token, and Gravity.CENTER with offset 0,0
                // centers the popup on the screen.
                it.showAtLocation(findViewById<ImageView>(R.id.iv_p122_back), Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun dismissTypePop() {
        popupWindowType?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

}
