/*
 * Shows a paged, searchable list of shelf stock summaries with a quantity total, loaded from the
 * server as JSON. Search, clearing search, clearing or picking a client, toggling the sort,
 * swiping, and tapping the empty view all call refreshData, which resets to page 1. Scrolling to
 * the end calls onLoadMore, which moves to the next page. Both paths end in getSellOrder, which
 * sends the current filters and routes the reply to succSellOrder or erroSellOrder. Those two
 * methods fill the shared mPersons list and settle the page counter, the refresh flag and the
 * load-more state.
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
import com.MibeNex.app.adapter.WuLiaoShelfStockListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WuLiaoShelfStockListBean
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

/**
 * 物料货架库存汇总列表
 */
class WuLiaoShelfStockListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {


    /**
     * Created in initView over mPersons, so it must exist before any reply arrives.
     */
    private var adapter: WuLiaoShelfStockListAdater? = null
    private var stateView: StateView? = null
    /**
     * The adapter shows this list directly, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private val mPersons = ArrayList<WuLiaoShelfStockListBean.ResultBean>()
    /**
     * Cleared by the filter delete button and set from the first name returned by
     * ClientListActivity.
     */
    private var currentFClient = ""

    /**
     * Set by refreshData and read in succSellOrder to decide whether the list is replaced or
     * appended to; failLoadMore also resets it.
     */
    private var isRefresh = false
    private var currentSort = 1
    /**
     * Starts at 0, then each changeSequenceData(2) call toggles it: 0 becomes 1 (down arrow), 1
     * becomes 2 (up arrow), 2 becomes 1.
     */
    private var currentSortUp = 0

    //-----------------page-------------
    private var mPageNum = 1//第x页
    /**
     * Captured only in refreshData, so load-more pages keep the keyword of the last refresh even
     * if the box has been edited since.
     */
    private var currentSearch = ""

    /**
     * initView runs first because initData already starts a request that relies on the adapter and
     * stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wuliao_shelf_stock_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry view uses the empty_data layout, so showRetry acts as the "no data" display.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_content_p560))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p560).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p560).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = WuLiaoShelfStockListAdater(R.layout.goods_p560_item_layout, mPersons)
        // With auto load more, the adapter calls onLoadMore itself when the end of the list is
        // reached.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p560).adapter = adapter
        findViewById<EditText>(R.id.et_search_p560).setOnEditorActionListener(this)
    }

    private fun initData() {
        // The first call sees currentSortUp 0, shows the down arrow, sets it to 1 and loads page
        // 1.
        changeSequenceData(2)
    }

    private fun initListener() {
        // Each tap flips the sort direction and reloads from page 1.
        findViewById<TextView>(R.id.tv_fqtysort_p560).setOnClickListener {
            changeSequenceData(2)
        }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p560).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_back_p560).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //----------filter-------------
        findViewById<ImageView>(R.id.iv_p560_result).setOnClickListener {
            //展示出选择器
            findViewById<LinearLayout>(R.id.ll_p560_result).visibility = View.VISIBLE
        }
        // Tapping the visible overlay hides it again.
        findViewById<LinearLayout>(R.id.ll_p560_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p560_result).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_delete_p560).setOnClickListener {
            // The keyword is cleared before refreshing so that refreshData reads an empty search.
            findViewById<EditText>(R.id.et_search_p560).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_deletefilt_p560).setOnClickListener {
            findViewById<TextView>(R.id.tv_fclient_p560).text = "客户"
            currentFClient = ""
            refreshData()
        }
        findViewById<TextView>(R.id.tv_fclient_p560).setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_WULIAO_SHELF_STOCK)
            // The chosen client comes back in onActivityResult under REQUEST_CODE_FCLIENT.
            baseStartActivityForResult(intent, REQUEST_CODE_FCLIENT)
        }
        adapter?.setOnItemClickListener { adapter, view, position ->

        }
    }


    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // The page is raised before the request; failLoadMore lowers it again if the request
        // fails.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p560).text.toString().trim()
        getSellOrder()
    }

    private fun changeSequenceData(sort: Int) {
        // Bounds are set because setCompoundDrawables draws with the drawable's own bounds: 20 by
        // 12 pixels here.
        val drawDowmable = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        drawDowmable?.setBounds(0, 0, 20, 12)
        val drawUpable = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawUpable?.setBounds(0, 0, 20, 12)
        currentSort = sort
        // Only sort 2 updates the button and the direction; any other value just sets currentSort
        // and refreshes.
        when (sort) {
            2 -> {//fcqty
                findViewById<TextView>(R.id.tv_fqtysort_p560).setBackgroundResource(R.drawable.yellow_rectangle_corner_line)
                if (currentSortUp == 1) { //升序
                    findViewById<TextView>(R.id.tv_fqtysort_p560).setCompoundDrawables(null, null, drawUpable, null)

                    currentSortUp = 2
                } else {//降序
                    findViewById<TextView>(R.id.tv_fqtysort_p560).setCompoundDrawables(null, null, drawDowmable, null)
                    currentSortUp = 1
                }
            }

        }
        refreshData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data leaves the client filter unchanged.
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_FCLIENT) {
            val contactList: ArrayList<String> =
                data.getStringArrayListExtra(CURRENT_STOCK_SAANER_RESULT_DATA) ?: return
            if (contactList.isEmpty()) {
                return
            }
            // Only the first entry of the returned list is used as the client filter.
            findViewById<TextView>(R.id.tv_fclient_p560).text = contactList[0]
            currentFClient = contactList[0]
            refreshData()
        }

    }

    private fun getSellOrder() {
        val searchString: String = currentSearch
        val hashMap = HashMap<String, Any>()
        hashMap["fclient"] = currentFClient
        hashMap["keyword"] = searchString
        // The page size is 10, matching the size check in succSellOrder.
        hashMap["limit"] = "10"
        hashMap["page"] = mPageNum
        hashMap["sort"] = currentSort
        hashMap["sortup"] = currentSortUp
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/wuliaoShelfStockSummaryList"))
            .addAll(hashMap)
            .toParser(object : SimpleParser<String>() {})
        // Errors from the call and from succSellOrder (which runs upstream of catch) both go to
        // erroSellOrder; launchIn ties the request to the activity's lifecycle.
        flow { emit(await.await()) }
            .onEach { succSellOrder(it) }
            .catch { erroSellOrder(it) }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val resultData = JSON.parseObject(responses, WuLiaoShelfStockListBean::class.java)
        if (resultData.code == 200) {
            val data: List<WuLiaoShelfStockListBean.ResultBean>? = resultData.result
            // isRefresh is cleared here and on a failure, so after a failed refresh the next page
            // is appended.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list here means page 1 is being shown. If that page also has no rows, the
            // empty view replaces the content.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (data == null || data.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (data != null && data.isNotEmpty()) {
                mPersons.addAll(data)
                adapter?.notifyDataSetChanged()
            }
            // A full page means more data may follow
            if (data != null && data.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // For any code other than 200 the page is rolled back and the server message is shown.
            failLoadMore()
            UIUtils.showToastDefault(resultData.message)
        }
        // The total is updated even when the code is not 200, from whatever fAuxQty the reply
        // carries.
        setTotal(resultData.fAuxQty)
    }

    private fun setTotal(s: String?) {
        // The quantity is formatted by UIUtils.getNumBigDecimal before being put into the label.
        findViewById<TextView>(R.id.tv_p560_totalfqty).text = String.format("数量：%s", UIUtils.getNumBigDecimal(s))
    }

    /**
     * Network or parsing failures stop the spinner, undo any page step and show the exception
     * message.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only a failed load-more changes the page; a failed page-1 load leaves it at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun stopRefresh() {
        // Turns off the swipe spinner only if it is spinning, so a load-more reply leaves it
        // unchanged.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p560).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p560).isRefreshing = false
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action is consumed; other actions keep their default
        // handling.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick up the client chosen in ClientListActivity.
         */
        private const val REQUEST_CODE_FCLIENT = 9
        /**
         * Key of the string list extra read back from the client picker's result.
         */
        const val CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA"

    }
}
