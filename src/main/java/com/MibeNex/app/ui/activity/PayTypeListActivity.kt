/*
 * Shows a paged list of settlement types fetched from the server and returns the tapped entry to
 * the calling screen as an activity result. Opening the screen, pull-to-refresh and the retry view
 * all go through refreshData, which restarts at page 1. Scrolling to the end calls onLoadMore for
 * the next page. Both paths run getSellPerson, whose flow routes the response to succSellOrder or
 * any thrown error to erroSellOrder. These handlers share mPageNum, isRefresh and mPerson, the
 * list the adapter displays.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PayTypeListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PayTypeListBean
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

/**
 *结算方式列表
 */
class PayTypeListActivity: BaseActivity(), OnLoadMoreListener {
    /**
     * Given to the adapter at creation and afterwards only changed in place, with
     * notifyDataSetChanged after each change.
     */
    private val mPerson: ArrayList<PayTypeListBean.ResultBean> = ArrayList()
    /**
     * Set by refreshData and cleared by the next success or failure. While it is true, a
     * successful response replaces the list instead of appending to it.
     */
    private var isRefresh = false
    /**
     * Holds the running request so refreshData can cancel it before asking for page 1.
     */
    private var sellPersonJob: Job? = null
    /**
     * One-based page sent as "page" in the request body.
     */
    private var mPageNum = 1
    private var stateView: StateView? = null
    private var adapter: PayTypeListAdapter?  = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_type_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry resource is the empty-data layout, so showRetry also serves as the empty-list
        // view.
        stateView = StateView.inject(findViewById(R.id.fl_root_p238) as FrameLayout)
        stateView?.setRetryResource(R.layout.empty_data);
        findViewById<SwipeRefreshLayout>(R.id.refresh_p238).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))    //设置刷新线的颜色
        findViewById<RecyclerView>(R.id.rv_order_p238).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = PayTypeListAdapter(R.layout.settlement_type_list_item_layout, mPerson)
        // With auto load on, the adapter calls onLoadMore near the list end until loadMoreEnd is
        // signalled.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p238).adapter = adapter
    }

    private fun initData() {
        refreshData()   //请求结算方式列表
    }

    private fun initListener() {
        //点击返回
        findViewById<ImageView>(R.id.iv_back_p238).setOnClickListener {
            finish()
        }
        //下拉刷新监听
        findViewById<SwipeRefreshLayout>(R.id.refresh_p238).setOnRefreshListener {
            refreshData()
        }
        //点击重试
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //选中列表
        adapter?.setOnItemClickListener { adapter, view, position ->
            val resultBean = mPerson[position]
            // The result list holds the name at index 0 and the ID as text at index 1, so readers
            // of this extra depend on that order.
            val payType = resultBean.fName
            val payTypeID = resultBean.fItemID.toString()
            val pName= ArrayList<String?>()
            pName.add(payType)
            pName.add(payTypeID)
            val intent = Intent()
            intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", pName)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    //刷新请求结算方式列表
    private fun refreshData() {
        // The old request is cancelled first so its late response cannot be applied after the page
        // has been reset.
        sellPersonJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellPerson()
    }

    //加载更多
    override fun onLoadMore() {
        // The page is advanced before the request and is rolled back on failure.
        mPageNum++
        getSellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p238).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p238).setRefreshing(false)
        }
    }

    //请求结算方式数据
    private fun getSellPerson() {

        // limit 10 matches the size check in succSellOrder that decides whether more pages exist.
        val sellOrder = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fkType"))
            .addAll(HashMap<String, Any>().apply {
                this["fname"] = ""
                this["limit"] = "10"
                this["page"] = mPageNum
            })
            .toParser<String>()
        // onEach sits upstream of catch, so a parse error in succSellOrder also ends in
        // erroSellOrder; the flow stops with the activity's lifecycleScope.
        sellPersonJob = flow {
            emit(sellOrder.await())
        }.onEach {
            succSellOrder(it)
        }.catch {
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    //请求失败
    private fun erroSellOrder(e: Throwable) {
        stopRefresh()
        // Only load-more failures roll the page back; for example, a failed page 3 returns to 2,
        // so the next onLoadMore asks for page 3 again.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(e.message)
    }

    //请求结算方式回调
    private fun succSellOrder(it: String?) {
        stopRefresh()
        val sellOrderResponse = JSON.parseObject(it, PayTypeListBean::class.java)
        // A non-200 code is handled like a failed request.
        if (sellOrderResponse.code != 200) {
            UIUtils.showToastDefault(sellOrderResponse.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }
        val result = sellOrderResponse.result
        // The list is cleared on the first successful response after a refresh, not when the
        // refresh starts. If that request fails, the flag is cleared and the old list stays.
        if (isRefresh) {
            mPerson.clear()
            isRefresh = false
        }
        // After a refresh that returns nothing, the cleared list stays empty and showRetry
        // displays the empty-data view.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (result.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (result?.isNotEmpty() == true) {
            mPerson.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // Exactly 10 items means more may follow; for example, 7 items calls loadMoreEnd and stops
        // further loading.
        if (result?.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

}
