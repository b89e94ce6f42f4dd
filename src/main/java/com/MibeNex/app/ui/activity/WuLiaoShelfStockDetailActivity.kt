/*
 * Shows a paged, searchable list of shelf stock detail rows loaded from a JSON POST endpoint,
 * filtered by brand, warehouse and keyword and sorted by one quantity column. The search key,
 * swipe gesture, filter picks, clear buttons, retry view and sort toggle all funnel into
 * refreshData, which resets to page 1, captures the search text and calls getSellOrder; the
 * load-more callback only advances the page. Responses land in succSellOrder or erroSellOrder,
 * which share mPageNum, isRefresh and mPersons with the adapter. Brand and warehouse values come
 * back from WareHouseListActivity through onActivityResult.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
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
import com.MibeNex.app.adapter.WuLiaoShelfStockDetailAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WuLiaoShelfStockListBean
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

class WuLiaoShelfStockDetailActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    /**
     * Sent as stockid; set from the second element of the warehouse picker result, while the label
     * shows the first.
     */
    private var currentWareHouse: String = ""
    private var currentPinPai: String = ""
    private var fromBean: WuLiaoShelfStockListBean.ResultBean? = null

    /**
     * initView must run before initData, because initData fires the first request whose response
     * uses the adapter and stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuliao_shelf_stock_detail_layout)
        initView()
        initData()
        initListener()
    }

    private var stateView: StateView? = null
    private val mPersons = ArrayList<WuLiaoShelfStockListBean.ResultBean>()
    private var adapter: WuLiaoShelfStockDetailAdater? = null
    /**
     * One-based page index, advanced before a load-more request and rolled back by failLoadMore if
     * that request fails.
     */
    private var mPageNum = 1
    private var currentSearch = ""
    /**
     * Set by refreshData so the next successful response clears mPersons before adding rows.
     */
    private var isRefresh = false   //是否刷新
    private var currentSort = 1
    /**
     * Starts at 0 and then alternates between 1 (down arrow) and 2 (up arrow); the first
     * changeSequenceData call makes it 1.
     */
    private var currentSortUp = 0
    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p561_goods_content))
        stateView?.retryResource = R.layout.empty_data
        findViewById<SwipeRefreshLayout>(R.id.sw_p561_goods_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p561_goods).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WuLiaoShelfStockDetailAdater(R.layout.goods_p561_item_layout, mPersons)
        // With auto load more on, the adapter calls onLoadMore when the list is scrolled near its
        // end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        if (adapter != null) {
            adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        findViewById<RecyclerView>(R.id.rv_p561_goods).adapter = adapter
        val editText = findViewById<EditText>(R.id.et_p561_goods_search)
        // The IME search action reloads from page 1 with the trimmed text; returning true consumes
        // the action.
        editText.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

    }

    private fun initData() {

        // The cast throws if the extra holds a different Serializable type.
        intent.getSerializableExtra(FROM_BEAN)?.let {
            this.fromBean = it as WuLiaoShelfStockListBean.ResultBean

        }
        // Sets the initial sort and also issues the first request.
        changeSequenceData(2)

    }

    private fun initListener() {

        findViewById<TextView>(R.id.tv_fqtysort_p561).setOnClickListener {
            changeSequenceData(2)
        }
        // Restores both placeholder labels, drops both filters and reloads.
        findViewById<ImageView>(R.id.iv_p561_delete).setOnClickListener {
            findViewById<TextView>(R.id.tv_pinpai_p561).text = "品牌"
            findViewById<TextView>(R.id.tv_warehouse_p561).text = "仓库"
            currentPinPai = ""
            currentWareHouse = ""
            refreshData()
        }
        findViewById<TextView>(R.id.tv_warehouse_p561).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            // Both pickers open the same activity and differ only in this extra and the request
            // code, which onActivityResult uses to route the result.
            intent.putExtra("FROM_STOCK_FILT_CINDITION", 26)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE)
        }
        findViewById<TextView>(R.id.tv_pinpai_p561).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", 23)
            baseStartActivityForResult(intent, REQUEST_CODE_PINPAI)
        }

        findViewById<ImageView>(R.id.iv_p561_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p561_result).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p561_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p561_result).visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p561_goods_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p561_goods_delete).setOnClickListener {
            // Clearing the field first means refreshData reads an empty search string.
            findViewById<EditText>(R.id.et_p561_goods_search).text = Editable.Factory.getInstance().newEditable("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p561_goods_back).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }

        })
    }

    private fun changeSequenceData(type: Int) {
        val downRecourseImg: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws using the drawable's bounds, so without setBounds the arrow
        // would not appear.
        downRecourseImg?.setBounds(0, 0, 20, 12)
        val upRecourseImg: Drawable? = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        upRecourseImg?.setBounds(0, 0, 20, 12)
        currentSort = type
        if (type == 2) {
            findViewById<TextView>(R.id.tv_fqtysort_p561).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
            // Toggle: from 1 the arrow turns up and the value becomes 2; from 0 or 2 it turns down
            // and becomes 1.
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_fqtysort_p561).setCompoundDrawables(null, null, upRecourseImg, null)
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_fqtysort_p561).setCompoundDrawables(null, null, downRecourseImg, null)
                currentSortUp = 1
            }
        }

        refreshData()
    }

    override fun onLoadMore() {
        // Incremented before the request; failLoadMore decrements it again on failure so the same
        // page is retried.
        mPageNum++
        getSellOrder()
    }

    private var loadJob: Job? = null
    private fun refreshData() {
        // A page still in flight is cancelled, so it cannot land in the reloaded list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The search text is captured here, so later load-more pages keep the keyword from the
        // last reload even if the field is edited.
        currentSearch = findViewById<EditText>(R.id.et_p561_goods_search).text.toString().trim()
        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent leaves the filters unchanged and triggers no reload.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_PINPAI -> {
                val reston = data.getStringExtra(REQUEST_CODE_RETURE)
                if (UIUtils.isNull(reston)) return
                currentPinPai = reston!!
                findViewById<TextView>(R.id.tv_pinpai_p561).text = currentPinPai
                refreshData()

            }
            REQUEST_CODE_WAREHOUSE -> {
                val reston = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (reston.isNullOrEmpty()) return
                // Element 0 is the display label and element 1 is the value sent to the server.
                currentWareHouse = reston[1]
                findViewById<TextView>(R.id.tv_warehouse_p561).text = reston[0]
                refreshData()

            }

        }
    }

    private fun getSellOrder() {

        val input = currentSearch
        // limit is 10, matching the size check in succSellOrder that decides whether more pages
        // exist.
        val map = hashMapOf<String, Any?>().apply {
            put("stockid", currentWareHouse)
            put("pinpai", currentPinPai)
            put("keyword", input)
            put("limit", "10")
            put("page", mPageNum)
            put("sort", currentSort)
            put("sortup", currentSortUp)
        }
        val organizeService = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/wuliaoShelfStockDetailList"))
            .addAll(map)
            .toFlow<String>()
        // Kept so refreshData can cancel it; launchIn(lifecycleScope) also cancels it when the
        // activity is destroyed.
        loadJob = organizeService
            .onEach {
                // Logs the raw response body.
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        // Stops the spinner before the code check so it ends for failed codes too.
        stopRefresh()
        val jsonBean = JSON.parseObject(responses, WuLiaoShelfStockListBean::class.java)
        if (jsonBean.code == 200) {
            val orderList = jsonBean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // Empty state: when the list is empty after the optional clear and the page brings no
            // rows, the retry layout (empty_data) is shown; otherwise content is shown.
            if (mPersons.isNullOrEmpty()) {
                stateView?.showContent()
                if (orderList.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (orderList != null && orderList.isNotEmpty()) {
                mPersons.addAll(orderList)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 marks loading complete, so another page may be asked for; for
            // example 7 rows or none ends load more.
            if (orderList.isNullOrEmpty() || orderList.size != 10) {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            } else {
                adapter?.loadMoreModule?.loadMoreComplete()
            }
            // The response's fAuxQty total goes to the summary line, replaced on every successful
            // page.
            setTotalPrice(jsonBean.fAuxQty)
        } else {
            // A non-200 code is handled like a network failure, and the server message is shown.
            failLoadMore()
            UIUtils.showToastDefault(jsonBean.message)
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only load-more pages roll back: page 3 failing returns mPageNum to 2, so the next load
        // more asks for 3 again; a failed page 1 stays at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Cleared so a later response is not taken as a reload and does not wipe the list.
        isRefresh = false
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p561_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p561_goods_refresh).isRefreshing = false
        }
    }

    private fun setTotalPrice(count: String?) {
        // count may be null; its formatting is left to UIUtils.getNumBigDecimal.
        val countText =
            String.format("合计 : %s", UIUtils.getNumBigDecimal(count))
        findViewById<TextView>(R.id.tv_p561_fcommitqtyun).text = countText
    }

    /**
     * FROM_BEAN and REQUEST_CODE_RETURE are public extra keys for callers and the picker; the
     * request codes are private to this screen.
     */
    companion object {
        const val FROM_BEAN = "FROM_BEAN"
        const val REQUEST_CODE_RETURE = "REQUEST_CODE_RETURE"
        private const val REQUEST_CODE_PINPAI = 6
        private const val REQUEST_CODE_WAREHOUSE = 9
    }

    /**
     * Same search-action rule as the listener in initView: IME search reloads and returns true,
     * and any other action returns false.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

}
