/*
 * Shows a paged list of production plans fetched from the server, with keyword search, filter
 * conditions returned by another screen, pull-to-refresh and load-more paging. The FROM_INDEX
 * extra chooses the mode: in browse mode (0) tapping a row opens its detail screen; in picker
 * modes tapping a row returns its bill number and id to the caller. refreshData resets the page
 * and cancels the in-flight request before getSellOrder runs, and succSellOrder or failSellOrder
 * then use isRefresh to pick between replacing rows and appending them. The add button first posts
 * an access check and opens the add screen only when the check passes.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductPlanListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PlanProductListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_plan_product_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements the load-more and editor-action listeners so the adapter and the search field call
 * straight back into this activity.
 */
class ProductPlanListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {

    companion object {
        /**
         * Values 5 to 8 mark picker modes that return a selection; a missing extra reads as 0,
         * which is browse mode.
         */
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_PRODUCT_IN = 5
        const val FROM_PRODUCT_IN_MING = 6
        const val FROM_PRODUCT_IN_WULIAO = 7
        const val FROM_SELL_OUT_MINGXI = 8

        const val REQUEST_CODE_FILT = 3
        const val REQUEST_CODE_FILT_BEAN = "REQUEST_CODE_FILT_BEAN" // 筛选条件bean

    }

    // 根据不同的状态返回不同的信息
    private var fromIndex = 0
    /**
     * The adapter is built over this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private val mPerson: java.util.ArrayList<PlanProductListBean.ResultBean> = java.util.ArrayList()
    private var adapterPlan: ProductPlanListAdapter? = null
    private var stateView: StateView? = null //加载布局
    /**
     * One-based page index: onLoadMore raises it before a request and failSellOrder lowers it
     * again when that request fails.
     */
    private var mPageNum: Int = 1
    /**
     * Set by refreshData and cleared by the first success or failure, so it tells succSellOrder to
     * clear old rows and tells failSellOrder not to roll back the page.
     */
    private var isRefresh = false
    /**
     * Keyword captured at refresh time, so later pages use the same keyword even if the field is
     * edited afterwards.
     */
    private var currentSearch = ""
    private var sellOrderJob: Job? = null
    /**
     * Filter values by position; when non-empty, getSellOrder reads indexes 0, 1, 7 and 8, so the
     * list must hold at least nine entries.
     */
    private val strList: ArrayList<String> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_product_list_layout)
        initView();
        initData()
        initListener()
    }

    private fun initView() {

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p267))
        stateView?.setRetryResource(R.layout.empty_data)

        refresh_p267.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p267.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapterPlan = ProductPlanListAdapter(R.layout.plan_product_item_layout, mPerson)
        // With auto load-more on, the adapter calls onLoadMore as the user scrolls near the last
        // row.
        adapterPlan?.loadMoreModule?.isAutoLoadMore = true
        adapterPlan?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_order_p267.adapter = adapterPlan

        et_search_p267.setOnEditorActionListener(this)
    }

    private fun initData() {
        // 0表示直接进入该页面 查看数据的
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        // Picker modes pre-fill nine entries, so the filter keys are sent with empty values and
        // fclosed "0". In browse mode the list stays empty until the filter screen returns.
        if (fromIndex == FROM_PRODUCT_IN || fromIndex == FROM_PRODUCT_IN_MING || fromIndex == FROM_PRODUCT_IN_WULIAO || fromIndex == FROM_SELL_OUT_MINGXI) {
            // 默认筛选条件: 8个空值, 最后一项为 "0"
            for (i in 0..7) {
                strList.add("")
            }
            strList.add("0")
        }
        refreshData()
    }

    private fun initListener() {
        iv_back_p267.setOnClickListener { finish() }
        // Clearing the field and then refreshing resets currentSearch to empty.
        iv_delete_p267.setOnClickListener { et_search_p267.setText(""); refreshData() }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        refresh_p267.setOnRefreshListener { refreshData() }

        // 筛选
        iv_filt_p267.setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.FROM_PLAN_PRODUCT)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }

        // 添加 获取权限
        iv_add_p267.setOnClickListener { addPlanPermissionHttp() }

        // position indexes mPerson directly because the adapter shares that list.
        adapterPlan?.setOnItemClickListener { adapter, view, position ->
            val bean = mPerson[position]
            if (fromIndex == 0) {
                // 表示直接进入该页面的 不需要返回数据
                val intent = Intent(this, ProductPlanListDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            } else {
                // The result list holds the bill number at index 0 and the interid at index 1,
                // each passed through UIUtils.nullClear.
                val list = java.util.ArrayList<String>()
                list.clear()
                list.add(UIUtils.nullClear(bean.fbillno))
                list.add(UIUtils.nullClear(bean.finterid.toString()))
                val intent = Intent()
                when (fromIndex) {
                    FROM_PRODUCT_IN -> {
                        intent.putExtra("SUPPLIER_REQUEST_BEAN", list)
                    }
                    FROM_PRODUCT_IN_MING, FROM_PRODUCT_IN_WULIAO, FROM_SELL_OUT_MINGXI -> {
                        intent.putExtra("SELECT_ORDER_NUM", list)
                    }
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun addPlanPermissionHttp() {
        val map: MutableMap<String, Any?> = HashMap()
        map["fapp"] = "SYERP"
        map["ffrm"] = "2"
        map["ffunc"] = "New"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        // The request is only prepared here; await runs when the flow is collected in
        // lifecycleScope, so it is cancelled along with that scope.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await());
        }.onEach {
                    KLog.e(this@ProductPlanListActivity::class.java, "exception", it)
                    succPermissionOrder(it)
                }.catch {
                    KLog.e(this::class.java, "exception", it.message)
                    erroSellOrder(it)
                }.launchIn(lifecycleScope)
    }

    private fun succPermissionOrder(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        // A missing or non-integer code makes this cast throw, which lands in the flow's catch
        // block.
        val code = jsonObject["code"] as Int
        if (code == 200) {
            // 跳入添加页面
            baseStartActivity(Intent(this, AddPlanProductActivity::class.java))
        } else {
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }

    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    fun refreshData() {
        // Cancelling the previous job keeps an older page's response from being appended after the
        // list has been reset.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        currentSearch = et_search_p267.text.toString().trim()
        getSellOrder()
    }

    private fun stopRefresh() {
        if (refresh_p267.isRefreshing) {
            refresh_p267.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A filter screen closed without a result returns null data, and the current filters stay.
        if (data == null) {
            return
        }
        if (requestCode == REQUEST_CODE_FILT) {
            val stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_BEAN)
            // An empty result keeps the previous filters instead of wiping them.
            if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                return
            }
            strList.clear()
            strList.addAll(stringArrayListExtra)
            refreshData()
        }
    }

    private fun getSellOrder() {
        val strSearch = currentSearch
        val map = java.util.HashMap<String, Any>()
        // Only positions 0, 1, 7 and 8 are sent; the other filter entries are not used by this
        // request.
        if (!strList.isEmpty()) {
            map["start_time"] = strList[0]
            map["end_time"] = strList[1]
            map["fname"] = strList[7]
            map["fclosed"] = strList[8]
        }
        map["keyword"] = strSearch
        map["page"] = mPageNum
        map["limit"] = 10
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/productplanlist"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // Only this job is stored, so only refreshData can cancel a running list request.
        sellOrderJob = flow {
            emit(await.await());
        }.onEach {
                    KLog.e(this@ProductPlanListActivity::class.java, "exception", it)
                    succSellOrder(it)
                }.catch {
                    KLog.e(this::class.java, "exception", it.message)
                    erroSellOrder(it)
                    // Both calls are needed: erroSellOrder stops the spinner and shows the
                    // message, and failSellOrder undoes the page step for a load-more.
                    failSellOrder()
                }.launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String) {
        // The spinner stops whatever the server code is.
        stopRefresh()
        val bean = JSON.parseObject(responses, PlanProductListBean::class.java)
        val code = bean.code
        // A non-200 code is handled like a network failure, including the page rollback.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(bean.message)
            failSellOrder()
        } else {
            val result = bean.result
            // The old rows are dropped only when a successful refresh response arrives. If the
            // request fails, isRefresh is reset and the old rows stay.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // After a refresh with no rows, an empty or null result shows the retry layout
            // (empty_data) instead of the list.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapterPlan?.notifyDataSetChanged()
                }
            }
            if (result != null && result.isNotEmpty()) {
                mPerson.addAll(result)
                adapterPlan?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. For example, with 25 rows the pages hold
            // 10, 10 and 5, and the third call ends loading. With exactly 20 rows, a third request
            // returns nothing and ends it.
            if (result != null && result.size == 10) {
                adapterPlan?.loadMoreModule?.loadMoreComplete()
            } else {
                adapterPlan?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun failSellOrder() {
        // For example, if loading page 3 fails, mPageNum goes back to 2, so the next load-more
        // asks for page 3 again.
        if (isRefresh) {
            isRefresh = false
        } else {
            mPageNum--
            adapterPlan?.loadMoreModule?.loadMoreFail()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // Only the search action triggers a refresh and consumes the event; other actions return
        // false so the system handles them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true;
        }
        return false;
    }
}
