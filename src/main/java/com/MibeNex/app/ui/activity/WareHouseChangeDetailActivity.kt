/*
 * Shows a paged list of detail rows for one warehouse change order that the caller passes in
 * through the intent, with a footer of action labels below the rows. onCreate builds the views,
 * reads the order and then starts the first load. Pull-to-refresh, the empty-state retry and the
 * list's auto load-more all lead to getSellOrder, which posts the order id and page number and
 * passes the JSON text to succSellOrder, or any error to erroSellOrder. mPageNum and isRefresh are
 * the shared state: refreshData resets to page 1 and sets isRefresh so that the next good response
 * replaces the rows instead of appending them.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.WareHouseChangeDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.WareHouseChangeDetailBean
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

class WareHouseChangeDetailActivity : BaseActivity(), OnLoadMoreListener {


    /**
     * Backing list handed to the adapter by reference; rows are cleared and added here, and the
     * adapter is then notified.
     */
    private var mPerson = ArrayList<WareHouseChangeDetailBean.ResultBean>()
    private var adapter: WareHouseChangeDetailAdapter? = null
    /**
     * One-based page index sent as "page"; load-more raises it and failLoadMore rolls it back.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData and cleared by the next handled response, so only that response clears
     * mPerson before adding rows.
     */
    private var isRefresh = false
    private var stateView: StateView? = null

    /**
     * Its finterid keys every detail request and both footer actions.
     */
    private var orderBean: WareHouseChangeListBean.ResultBean.OrderBean? = null

    private var tvTotal: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvCheckFirst: TextView? = null
    private var tvUnCheckFirst: TextView? = null
    private var tvShelf: TextView? = null
    private var tvSupply: TextView? = null
    private var tvPrint: TextView? = null

    companion object {
        /**
         * Intent extra key under which the caller must put a serializable OrderBean.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warehouse_change_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The footer is inflated without a parent and attached to the adapter, so these labels sit
        // below the last row and scroll with the list.
        val footer = View.inflate(this, R.layout.footer_layout_warehouse_change_detail, null)
        tvTotal = footer.findViewById(R.id.tv_p338_total)
        tvUnCheck = footer.findViewById(R.id.tv_p338_un_check)
        tvCheck = footer.findViewById(R.id.tv_p338_check)
        tvCheckFirst = footer.findViewById(R.id.tv_p338_first_check)
        tvUnCheckFirst = footer.findViewById(R.id.tv_p338_un_first_check)
        tvShelf = footer.findViewById(R.id.tv_p338_shelf)
        tvSupply = footer.findViewById(R.id.tv_p338_supply)
        tvPrint = footer.findViewById(R.id.tv_p338_print)
        val root = findViewById<FrameLayout>(R.id.fl_root_p299)
        // The retry layout is empty_data, so the "retry" state is what appears when the first page
        // comes back empty.
        stateView = StateView.inject(root)
        stateView?.setRetryResource(R.layout.empty_data)
        val refreshView = findViewById<SwipeRefreshLayout>(R.id.refresh_p299)
        refreshView.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p299).layoutManager =
            LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL,
                false
            )
        adapter = WareHouseChangeDetailAdapter(
            R.layout.warehouse_change_detail_item_layout,
            mPerson
        )
        adapter?.addFooterView(footer)
        // With auto load-more on, scrolling near the end calls onLoadMore until succSellOrder
        // calls loadMoreEnd.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p299).adapter = adapter
    }

    private fun initData() {
        // The extra must be present and be an OrderBean, since the cast is not a safe cast and
        // throws otherwise.
        orderBean =
            intent.getSerializableExtra(FROM_BEAN) as com.MibeNex.app.bean.WareHouseChangeListBean.ResultBean.OrderBean
        // The order is read before refreshData, so the first request already carries its finterid.
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p299)
            .setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p299)
            .setOnRefreshListener {
                refreshData()
            }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {

            override fun onRetryClick() {
                refreshData()
            }
        })

        tvShelf?.setOnClickListener {
            val finterid = orderBean?.finterid.toString()
            if (UIUtils.isNull(finterid)) return@setOnClickListener

            val intent = Intent(this, ShelfEditWithOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_WAREHOUSE_CHANGE_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", finterid)
            baseStartActivity(intent)
        }
        tvPrint?.setOnClickListener {
            val fBillNo = UIUtils.nullClear(orderBean?.fBillNo)
            val finterid = UIUtils.nullClear("" + orderBean?.finterid.toString())
            if (UIUtils.isNull(finterid) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // The print screen receives a list in fixed order: interid, bill number, then the
            // constant "41".
            val pass = ArrayList<String>()
            pass.add(finterid)
            pass.add(fBillNo)
            pass.add("41")
            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", pass)
            baseStartActivity(intent)
        }
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        // If this page fails, failLoadMore steps the index back so the next load-more asks for the
        // same page again.
        mPageNum += 1
        getSellOrder()
    }

    private fun getSellOrder() {
        val map = HashMap<String, Any?>()
        map["finterid"] = orderBean?.finterid
        // The page size of 10 must match the size check in succSellOrder that decides whether more
        // pages exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getWareHouseChangeDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Launched in lifecycleScope, so the request is cancelled with the activity. Because catch
        // comes after onEach, it also receives exceptions thrown while succSellOrder parses.
        flow {
            val body = await.await()
            emit(body)
        }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch { e ->
                KLog.e(this.javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Handles network and parse failures: stops the spinner, undoes any page increment and shows
     * the message.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // Only pages after the first are rolled back. For example, a failure on page 3 sets
        // mPageNum to 2, so the next load-more asks for 3 again. A failed first page stays at 1
        // and keeps the old rows.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun stopRefresh() {
        // The spinner is cleared only if a pull gesture started it.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p299).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p299).isRefreshing =
                false
        }
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val bean = JSON.parseObject(
            responses,
            WareHouseChangeDetailBean::class.java
        )
        // On a non-200 code the message is shown and the list stays as it was; a failed later page
        // steps the page number back and marks load-more failed.
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            failLoadMore()
        } else {
            val results = bean.result
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // When nothing is shown yet, the content view is restored first. An empty or null
            // result then swaps in the empty_data retry view, whose tap calls refreshData.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (results == null || results.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged();
                }
            }
            if (results != null && results.isNotEmpty()) {
                mPerson.addAll(results)
                adapter?.notifyDataSetChanged()
            }
            // Exactly 10 rows means more may exist and load-more stays armed. For example, 7 rows
            // or a null result call loadMoreEnd(false), and onLoadMore is not called again until a
            // refresh.
            if (results != null && results.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete();
            } else {   //结束加载更多
                adapter?.loadMoreModule?.loadMoreEnd(false);
            }
        }
    }

    private fun setInfo() {

    }
}
