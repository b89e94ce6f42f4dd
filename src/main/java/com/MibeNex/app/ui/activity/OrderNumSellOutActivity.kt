/*
 * Paged list of sales orders for picking one. refreshData returns to page 1 and captures the
 * search text; onLoadMore moves to the next page; both call getSellOrder, whose result appends
 * rows or, after a refresh, replaces them. Tapping an order returns its customer name, customer id
 * and bill number when opened with FROM_SELL_OUT, and RESULT_OK with no extra otherwise.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOrderAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOrder02Bean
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
 * 描述：选择单号  销售出库----选择销售订单 (AddSellOutOrderActivity, SellOutEditActivity)
 * 返回 SELECT_ORDER_NUM: 客户名称, 客户id, 单号
 */
class OrderNumSellOutActivity : BaseActivity(), OnLoadMoreListener {

    companion object {
        const val FROM_INDEX_NAME = "FROM_INDEX_NAME"
        const val FROM_SELL_OUT = 5
    }

    private var stateView: StateView? = null
    /**
     * Backing list shared with the adapter; each change is followed by notifyDataSetChanged.
     */
    private val mPerson = ArrayList<SellOrder02Bean.ResultBean.OrderBean>()
    private var adapter: SellOrderAdater? = null
    /**
     * Set by refreshData and cleared once the next response or error is handled; while set, a good
     * response replaces the rows instead of adding to them.
     */
    private var isRefresh = false
    /**
     * Captured at refresh time, so load-more pages keep the query that started the list even if
     * the box was edited since.
     */
    private var currentSearch = ""
    private var mPageNum = 1      //查询页数
    /**
     * Kept so a new refresh can cancel a request still in flight.
     */
    private var sellJob: Job? = null
    private var fromIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_num)
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p125_root))
        // The retry layout also serves as the empty view, shown when no orders are held.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<RecyclerView>(R.id.rv_p125_contact).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SellOrderAdater(R.layout.sell_order_item_layout, mPerson)
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p125_contact).adapter = adapter
        // Defaults to -1, in which case a tap returns RESULT_OK without the order extra.
        fromIndex = intent.getIntExtra(FROM_INDEX_NAME, -1)
        initListener()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p125_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p125_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p125_search).setText("")
        }
        findViewById<TextView>(R.id.tv_p125_query).setOnClickListener { refreshData() }
        //点击条目返回所选单号
        adapter?.setOnItemClickListener { _, _, position ->
            val order = mPerson[position]
            val itemList = ArrayList<String>()
            // Item order is fixed for the caller: name at 0, customer id at 1, bill number at 2; a
            // null id reaches nullClear as null.
            itemList.add(UIUtils.nullClear(order.fcustidname))
            itemList.add(UIUtils.nullClear(order.fCustID?.toString()))
            itemList.add(UIUtils.nullClear(order.fBillNo))
            val resultIntent = Intent()
            if (fromIndex == FROM_SELL_OUT) {
                resultIntent.putStringArrayListExtra("SELECT_ORDER_NUM", itemList)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onLoadMore() {
        // The page moves on before the request; the error path steps it back so a retry asks for
        // the same page.
        mPageNum++
        getSellOrder()
    }

    private fun refreshData() {
        // Cancelling the earlier job keeps a late reply from an older query from landing after the
        // new one.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p125_search).text.toString().trim()
        getSellOrder()
    }

    /**
     * 获取销售订单
     */
    private fun getSellOrder() {
        val map = HashMap<String, Any>()
        map["keyword"] = currentSearch
        // The page size of 10 matches the size check in succSellOrder that decides whether more
        // pages may follow.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["objid"] = "70000081"
        map["ismerge"] = getQueryType("81")
        // The request is built now from the current map values; the flow only awaits it, and catch
        // also traps exceptions thrown in succSellOrder.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000081"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        sellJob = flow { emit(await.await()) }
            .onEach { KLog.e(javaClass, "exception", it); succSellOrder(it) }
            .catch {
                // On error the spinner stops; a failed refresh only clears the flag and keeps the
                // old rows, while a failed load-more steps the page back and marks load-more as
                // failed so it can be retried.
                KLog.e(javaClass, "exception", it.message); UIUtils.showToastDefault(it.message)
                findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).isRefreshing = false
                if (isRefresh) {
                    isRefresh = false
                } else {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        findViewById<SwipeRefreshLayout>(R.id.re_p125_refresh).isRefreshing = false
        val retBean = JSON.parseObject(responses, SellOrder02Bean::class.java)
        // A non-200 code shows the server message and keeps the current rows; clearing the flag
        // means the next good page is added, not swapped in.
        if (retBean.code != 200) {
            UIUtils.showToastDefault(retBean.message)
            isRefresh = false
            return
        }
        val orders = retBean.result?.order
        // Old rows are cleared only after a good response, so a failed refresh leaves the list in
        // place.
        if (isRefresh) {
            mPerson.clear()
            isRefresh = false
        }
        if (orders != null) {
            mPerson.addAll(orders)
        }
        if (mPerson.isEmpty()) stateView?.showRetry() else stateView?.showContent()
        adapter?.notifyDataSetChanged()
        // A full page of 10 means more may follow, and fewer ends loading. Example: 25 orders
        // arrive as 10, 10 and 5, and the third page ends load-more; with exactly 20, a third
        // request returns none and then ends it.
        if (orders != null && orders.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }
}
