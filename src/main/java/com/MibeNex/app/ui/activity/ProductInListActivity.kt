/*
 * Shows a paged, searchable list of orders loaded from the server, filtered by check status and by
 * a date range returned from a filter screen. refreshData resets paging and cancels any request
 * still running. sellPerson then posts the current keyword, status, dates and page, and hands the
 * JSON to succSellOrder or erroSellOrder. Those merge each page into mPersons, the list the
 * adapter also holds. Tapping an item opens a detail screen, or returns the order as the activity
 * result when the screen was started with a FROM_INDEX value. The add button asks the server for
 * permission before showing a full-screen popup that leads to three creation screens.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductInListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.bean.ProductInListBean.ResultBean.OrderBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Registers itself as the load-more listener and the search box's editor-action listener, so
 * paging and the keyboard search key both come back to methods here.
 */
class ProductInListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: ProductInListAdapter? = null
    private var stateView: StateView? = null
    /**
     * The adapter is built on this same instance, so pages are added and cleared in place and then
     * announced with notifyDataSetChanged.
     */
    private val mPersons: ArrayList<OrderBean> = ArrayList()
    /**
     * The 1-based page sent with the next request. onLoadMore raises it first, and erroSellOrder
     * lowers it again if that request fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData so the next successful response clears the old rows before adding new
     * ones. Every response, good or bad, resets it to false.
     */
    private var isRefresh = false
    /**
     * A copy of the search box taken at refresh time, so later load-more pages keep the same
     * keyword even if the box is edited meanwhile.
     */
    private var currentSearch = ""
    /**
     * Kept so refreshData can cancel a request still in flight, which stops an old page from being
     * added to a list that was just reset.
     */
    private var sellPersonJob: Job? = null
    private var inflateClientView: View? = null
    private var popClientView: PopupWindow? = null
    private var tvPopMing: TextView? = null
    private var tvPopWuLiao: TextView? = null
    private var tvPopXLH: TextView? = null
    private var flPopRoot: FrameLayout? = null
    /**
     * 0 means no status filter, and 1 and 2 are the two toggles set through setStatus.
     */
    private var currentStatus = 0
    /**
     * Filled from the filter screen's result, with the start time at index 0 and the end time at
     * index 1.
     */
    private val mListResult = ArrayList<String>()
    private var mergeParams = ""
    /**
     * Stays -1 for normal browsing. FROM_SHELF_EDIT or FROM_WULIAO_SCAN turns item taps into
     * picking a result.
     */
    private var fromIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_in_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The popup's content is inflated once here, so initListener can attach its click handlers
        // before the PopupWindow itself exists.
        inflateClientView = View.inflate(this, R.layout.pop_type_layout, null)
        flPopRoot = inflateClientView?.findViewById(R.id.fl_root_p589)
        tvPopMing = inflateClientView?.findViewById(R.id.tv_mingxi_p589)
        tvPopXLH = inflateClientView?.findViewById(R.id.tv_xlh_p589)
        tvPopWuLiao = inflateClientView?.findViewById(R.id.tv_wuliao_p589)
        // Wraps the list's root so it can switch between the content and the empty_data layout.
        // The empty layout is also the retry view, so tapping it reloads.
        stateView = StateView.inject(findViewById<View>(R.id.fl_p113_root) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p113_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p113_worker).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        adapter =
            ProductInListAdapter(R.layout.product_in_list_item_layout, mPersons)
        // With auto load more on, the adapter calls onLoadMore by itself when the user scrolls to
        // the last row.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p113_worker).setAdapter(adapter)
        findViewById<EditText>(R.id.et_p113_search).setOnEditorActionListener(this)
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(ProductInListActivity.FROM_INDEX, -1)
        mergeParams = getQueryType("2")
        val fromFbillno = intent.getStringExtra(ProductInListActivity.FROM_FBILLNO)
        // Because refreshData reads its keyword from the search box, a bill number passed in
        // becomes the first search.
        if (!UIUtils.isNull(fromFbillno)) {
            findViewById<EditText>(R.id.et_p113_search).setText(fromFbillno)
        }
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p113_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p113_search).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p113_add).setOnClickListener { requestPermissionHttp() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p113_refresh).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p113_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p113_filt).setOnClickListener {
            val intent =
                Intent(this@ProductInListActivity, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra(
                "FILT_CONDITION_FROM",
                PurchaseOrderFiltConditionActivity.PRODUCT_IN_LIST
            )
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }
        flPopRoot?.setOnClickListener { dismissTypePop() }
        tvPopMing?.setOnClickListener {
            baseStartActivity(
                Intent(
                    this@ProductInListActivity, AddProductInMingXiActivity::class.java
                )
            )
            dismissTypePop()
        }
        tvPopXLH?.setOnClickListener {
            baseStartActivity(
                Intent(
                    this@ProductInListActivity, AddProductInXLHActivity::class.java
                )
            )
            dismissTypePop()
        }
        tvPopWuLiao?.setOnClickListener {
            baseStartActivity(
                Intent(
                    this@ProductInListActivity, AddProductInWuLiaoActivity::class.java
                )
            )
            dismissTypePop()
        }
        findViewById<TextView>(R.id.tv_check_p113).setOnClickListener { setStatus(1) }
        findViewById<TextView>(R.id.tv_uncheck_p113).setOnClickListener { setStatus(2) }
        findViewById<ImageView>(R.id.iv_deletefilt_p113).setOnClickListener { setStatus(0) }
        // The position indexes mPersons directly, since the adapter displays that same list.
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
            if (fromIndex == -1) {
                val intent = Intent(
                    this@ProductInListActivity, ProductInListDetailActivity::class.java
                )
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            } else {
                setShelfResult(bean)
            }
        }
    }

    /**
     * Highlights the chosen toggle and greys the other, or greys both for any value other than 1
     * or 2. Each call reloads from page 1. For example, tapping tv_check_p113 stores 1, so
     * sellPerson sends fstatus "1".
     */
    private fun setStatus(status: Int) {
        when (status) {
            1 -> {
                findViewById<TextView>(R.id.tv_check_p113).background =
                    UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_uncheck_p113).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = status
            }

            2 -> {
                findViewById<TextView>(R.id.tv_uncheck_p113).background =
                    UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_check_p113).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = status
            }

            else -> {
                findViewById<TextView>(R.id.tv_check_p113).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p113).background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 0
            }
        }
        refreshData()
    }

    /**
     * The extra's key depends on which caller started the screen. With any other fromIndex, the
     * result is still RESULT_OK but carries no order.
     */
    private fun setShelfResult(orderBean: OrderBean) {
        val intent = Intent()
        when (fromIndex) {
            FROM_SHELF_EDIT -> {
                intent.putExtra("CODE_REQUEST_BEAN", orderBean)
            }

            FROM_WULIAO_SCAN -> {
                intent.putExtra("RESULT_CODE_BEAN", orderBean)
            }
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onLoadMore() {
        // The page is advanced before the request, so sellPerson always asks for the page after
        // the last one received.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancelling before the page is reset keeps a late response from the previous query out of
        // the new list.
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p113_search).text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p113_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p113_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // Only a filter result with a non-empty list replaces the date range and reloads. A
        // cancelled or empty result keeps the current range.
        if (requestCode == REQUEST_CODE_FILT_CONDITION && resultCode == RESULT_OK) {
            val strings = data.getStringArrayListExtra(
                ProductInListActivity.REQUEST_CODE_FILT_CONDITION_RETURE
            )
            if (strings == null || strings.isEmpty()) {
                return
            }
            mListResult.clear()
            mListResult.addAll(strings)
            refreshData()
        }
    }

    private fun sellPerson() {
        val keyword = currentSearch
        var statuString = ""
        // status 1 filters checked orders ("1"), status 2 unchecked ones ("0")
        when (currentStatus) {
            1 -> {
                statuString = "1"
            }

            2 -> {
                statuString = "0"
            }
        }
        val map: MutableMap<String, Any> = HashMap()
        // Dates are sent only when a range exists, and both are then read as a pair.
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
        }
        map["fstatus"] = statuString
        map["keyword"] = keyword
        // The page size of 10 matches the full-page check in succSellOrder that decides whether
        // more pages may follow.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["objid"] = "70000002"
        map["ismerge"] = mergeParams
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000002"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        // The single awaited call is wrapped in a flow so catch receives both network failures and
        // exceptions thrown while handling the response in onEach. launchIn ties the request to
        // the activity's lifecycle.
        sellPersonJob = kotlinx.coroutines.flow.flow<String> { emit(await.await()) }.onEach {
            KLog.e(this::class.java, "exception", it)
            succSellOrder(it)
        }.catch { e ->
            KLog.e(this::class.java, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Undoes the page step taken in onLoadMore, so the next scroll asks for the same page again.
     * For example, if page 3 fails, mPageNum returns to 2 and the next load-more requests 3 once
     * more. A failed first page leaves the current rows as they are.
     */
    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A missing or non-200 code shows the server's message and leaves the list untouched.
     * Otherwise the rows are merged and the load-more state is updated.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val sellOrderBean =
            JSON.parseObject(responses, ProductInListBean::class.java)
        if (sellOrderBean.code == null || sellOrderBean.code != 200) {
            UIUtils.showToastDefault(sellOrderBean.message)
            isRefresh = false
            return
        }
        val mPersonsTemp: ArrayList<OrderBean>? = sellOrderBean.result?.order
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When nothing is shown yet, the content view comes back first. If the response also has
        // no rows, the view switches to the empty layout and the adapter is told the list was
        // cleared.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (mPersonsTemp == null || mPersonsTemp.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (mPersonsTemp != null && mPersonsTemp.isNotEmpty()) {
            mPersons.addAll(mPersonsTemp)
            adapter?.notifyDataSetChanged()
        }
        // a full page means more data may follow
        if (mPersonsTemp != null && mPersonsTemp.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
        shwoResult(sellOrderBean)
    }

    private fun shwoResult(sellOrderBean: ProductInListBean) {
        // Totals are updated only on the first page, since a refresh or a new filter always starts
        // there.
        if (1 == mPageNum) {
            findViewById<TextView>(R.id.tv_p113_num).text =
                String.format("数量：%s", UIUtils.getNumBigDecimal(sellOrderBean.qty))
            String.format("成本金额：%s", UIUtils.getTotalBigDecimal(sellOrderBean.total))
        }
    }

    private fun requestPermissionHttp() {
        // The request sends the signed-in user's name and the device model along with fixed
        // values. A 200 code in the reply is what opens the creation popup.
        val map = HashMap<String, Any?>()
        map["fapp"] = "SYERP"
        map["ffunc"] = "New"
        map["ffrm"] = "2"
        map["FSrcMac"] = "1"
        map["Fstation"] = android.os.Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map).toParser(object : SimpleParser<String>() {})

        kotlinx.coroutines.flow.flow<String> { emit(await.await()) }
            .onEach {
                KLog.e(this::class.java, "exception", it)
                    succPermissionOrder(it)
            }.catch { e ->
                KLog.e(this::class.java, "exception", e.message)
                    erroPermissionOrder(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(responses: String) {
        // The reply is read as an untyped JSON object because only its code and message are used
        // here.
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject.get("code") as Int
        val message = jsonObject.get("message") as String?
        if (code == 200) {
            showTypePop()
        } else {
            UIUtils.showToastDefault(message)
        }
    }

    private fun showTypePop() {
        // Created on first use with a width and height of -1, meaning match parent, so the popup
        // covers the screen. A tap on its root frame dismisses it. Gravity 17 is Gravity.CENTER.
        if (popClientView == null) {
            popClientView = PopupWindow(inflateClientView, -1, -1)
        }
        if (popClientView != null && !popClientView!!.isShowing) {
            popClientView!!.showAtLocation(findViewById<ImageView>(R.id.iv_p113_back), 17, 0, 0)
        }
    }

    private fun dismissTypePop() {
        if (popClientView != null && popClientView!!.isShowing) {
            popClientView!!.dismiss()
        }
    }

    override fun onDestroy() {
        // The popup is closed before the activity goes away, so its window is not left attached to
        // a finished activity.
        dismissTypePop()
        super.onDestroy()
    }

    /**
     * Only the keyboard's search action triggers a reload and is consumed. Other actions return
     * false, so the default handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    /**
     * The keys and request codes that callers use to start this screen and to read its result.
     */
    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_FBILLNO = "FROM_FBILLNO"
        private const val REQUEST_CODE_FILT_CONDITION = 7
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
        const val FROM_SHELF_EDIT = 8
        const val FROM_WULIAO_SCAN = 9
    }
}
