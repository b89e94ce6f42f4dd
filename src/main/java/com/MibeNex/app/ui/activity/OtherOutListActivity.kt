/*
 * Shows a paged, searchable list of other-outbound orders from the server and either opens a
 * tapped order or hands it back to the screen that launched this one. refreshData resets to page
 * 1, takes a snapshot of the search text and cancels the running load before sellPerson posts the
 * query; onLoadMore raises the page and calls sellPerson again. Each response goes to
 * succSellOrder, which clears the list only on a refresh and appends otherwise, or to
 * erroSellOrder, which rolls back the page. A start and end time returned by the filter screen
 * stay in every later query until replaced.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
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
import com.MibeNex.app.adapter.OtherOutListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherOutListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 其他出库单
 */
class OtherOutListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Overlay on the root frame that switches between the list and the empty-data retry layout.
     */
    private var stateView: StateView? = null
    private var adapter: OtherOutListAdapter? = null

    /**
     * Backing list shared with the adapter, which reads it directly, so every change here must be
     * followed by a notify call.
     */
    private val mPersons: MutableList<OtherOutListBean.ResultBean.OrderBean> = ArrayList()
    /**
     * Filter result: when not empty, index 0 is sent as start_time and index 1 as end_time on
     * every query.
     */
    private val mListResult: MutableList<String> = ArrayList()
    private var mergeParams ="" //合并订单
    /**
     * Set by refreshData and consumed by succSellOrder to clear old rows before the first page is
     * added; reset on error so a later load-more appends instead.
     */
    private var isRefresh = false
    /**
     * Any value other than -1 makes a tap return the order to the caller instead of opening the
     * detail screen.
     */
    private var fromIndex=-1    //区分入口 -1默认参数  3物料清点扫码  8上架编辑

    private var mPageNum = 1
    /**
     * Snapshot taken at refresh, so load-more pages keep using the same keyword even if the user
     * edits the box meanwhile.
     */
    private var currentSearch = ""
    /**
     * Handle to the latest request, which refreshData cancels before starting a new query.
     */
    private var loadJob: Job? = null

    companion object {
        /**
         * Matches the filter screen's reply in onActivityResult.
         */
        private const val REQUEST_CODE_FILT_CONDITION = 7
        //区分入口标识
        const val FROM_INDEX="FROM_INDEX"
        const val FROM_WULIAO_SCAN:Int=3
        const val FROM_SHELF_EDIT:Int=8
        const val FROM_FBILLNO="FROM_FBILLNO"
        /**
         * Extra key under which the filter screen returns its string list.
         */
        const val REQUEST_CODE_FILT_CONDITION_RETURE =
            "REQUEST_CODE_FILT_CONDITION_RETURE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_out_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p120_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p120_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p120_worker).setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        adapter =
            OtherOutListAdapter(R.layout.other_out_list_item_layout, mPersons);
        // Calls onLoadMore by itself when the user scrolls near the end of the list.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p120_worker).setAdapter(adapter)
        findViewById<EditText>(R.id.et_p120_search).setOnEditorActionListener(this)
    }

    private fun initData() {
        // Sent unchanged as ismerge with every query.
        mergeParams = getQueryType("29")
        fromIndex=intent.getIntExtra(FROM_INDEX,-1)
        var mOrderNumber=intent.getStringExtra(FROM_FBILLNO)
        // A preset order number fills the search box so the first refresh already filters by it.
        if(!UIUtils.isNull(mOrderNumber)){
            findViewById<EditText>(R.id.et_p120_search).setText(mOrderNumber)
        }
         refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p120_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p120_search).setText("")
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p120_add).setOnClickListener {
            val intent = Intent(this, OtherOutEditActivity::class.java)
            baseStartActivity(intent)
        }

        stateView?.setOnRetryClickListener(object :
            StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sw_p120_refresh).setOnRefreshListener {
            refreshData()
        }
        findViewById<ImageView>(R.id.iv_p120_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_p120_filtration).setOnClickListener {
            val intent = Intent(this, PurchaseOrderFiltConditionActivity::class.java)
            // Tells the filter screen which list it is filtering for.
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.OTHER_OUT_LIST);
            this.baseStartActivityForResult(
                intent,
                REQUEST_CODE_FILT_CONDITION
            )
        }
        adapter?.setOnItemClickListener{ adapter, view, position ->
            val bean=mPersons[position]
            if(UIUtils.isNull(bean.finterid.toString() + "")){
                UIUtils.showToastDefault("finterid 未被找到");
                return@setOnItemClickListener
            }
            // Default entry opens the detail screen; the other entries return the order and close.
            if(fromIndex==-1){
                val intent = Intent(this@OtherOutListActivity, OtherOutListDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            }else{
                setShelfResult(bean)
            }
        }
    }
    private fun setShelfResult(orderBean: OtherOutListBean.ResultBean.OrderBean) {
        val intent_req = Intent()
        // For a fromIndex that is neither 3 nor 8, no extra is added, yet RESULT_OK is still
        // returned.
        when(fromIndex){
            FROM_WULIAO_SCAN->{
                //物料清点
                intent_req.putExtra("RESULT_CODE_BEAN", orderBean)
            }
            FROM_SHELF_EDIT->{
                intent_req.putExtra("CODE_REQUEST_BEAN", orderBean)
            }
        }

        setResult(Activity.RESULT_OK, intent_req)
        finish()
    }

    override fun onLoadMore() {
        // The page is raised before the request; erroSellOrder lowers it again on failure so the
        // next attempt asks for the same page.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p120_search).text.toString().trim()
        // Cancelling the earlier job keeps a slow answer to the old query from clearing or
        // extending the list after a new search.
        loadJob?.cancel()
        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p120_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p120_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closing the filter screen without data leaves the current filter as it was.
        if (data == null)
            return
        if (requestCode == REQUEST_CODE_FILT_CONDITION) {
            val codeList=data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE);
            // An empty list keeps the previous date range.
            if (codeList != null && codeList.isNotEmpty()) {
                mListResult.clear()
                mListResult.addAll(codeList)
                refreshData();
            }
        }
    }

    private fun sellPerson() {
        val search = currentSearch
        val map = HashMap<String, Any>()
        if (mListResult.isNotEmpty()) {
            map["start_time"] = mListResult.get(0)
            map["end_time"] = mListResult.get(1)
        }
        map["keyword"] = search
        // Page size of 10; succSellOrder treats a full page of 10 as a sign that more may follow.
        map["limit"] = "10"
        map["page"] = mPageNum
        //其他出库单70000029
        map["objid"] = "70000029"
        map["ismerge"] = mergeParams
        val call = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000029"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // A single-emission flow run in lifecycleScope, so it stops with the screen; catch also
        // receives exceptions thrown inside onEach, such as a parse failure in succSellOrder.
        loadJob = flow { emit(call.await()) }
            .onEach { response ->
                KLog.e(
                    javaClass,
                    "exception",
                    response
                )
                succSellOrder(response)
            }.catch { e ->
            KLog.e(
                javaClass,
                "exception",
                e.message
            )
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        // Only load-more pages are rolled back; a failed refresh stays at page 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean: OtherOutListBean =
            JSON.parseObject<OtherOutListBean>(
                responses,
                OtherOutListBean::class.java
            )
        // A missing or non-200 code shows the server message and leaves the list as it is.
        if (bean.code == null || bean.code != 200) {
            UIUtils.showToastDefault(bean.message)
            isRefresh = false
            return
        }
        val result = bean.result
        val orderList = result?.order
        // Clearing happens here, not in refreshData, so the old rows stay visible until new data
        // arrives.
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When a refresh returns no orders, the empty-data retry layout is shown over the cleared
        // list.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (orderList == null || orderList.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (orderList != null && orderList.isNotEmpty()) {
            mPersons.addAll(orderList)
            adapter?.notifyDataSetChanged()
        }
        // Example: 10 orders keep load-more enabled for the next page; 7 orders or a null list end
        // it, so onLoadMore no longer fires.
        if (orderList != null && orderList.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete();
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action starts a refresh; returning true consumes it.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            true
        } else {
            false
        }
    }
}
