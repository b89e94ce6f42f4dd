/*
 * Shows a paged, searchable list of process records for the client relationship item passed in the
 * intent, fetched from the server. The pull-to-refresh, query button, keyboard Done, retry view
 * and filter result all go through refreshData, which resets paging and captures the keyword
 * before getSellPerson posts the request. Reaching the end of the list calls onLoadMore, which
 * asks for the next page. succSellOrder either replaces or extends mPersons and updates the
 * load-more state, and erroSellOrder undoes the page step. mPersons, mPageNum, isRefresh,
 * currentSearch and searchArray are the shared state that ties these steps together.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ClientRelationDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientRelationDetailBean
import com.MibeNex.app.bean.ClinetRelationshipBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_client_relation_detail.*

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

class ClientRelationDetailActivity : BaseActivity(), TextView.OnEditorActionListener,
    OnLoadMoreListener {

    private var stateView: StateView? = null
    private var adapter: ClientRelationDetailAdapter? = null
    /**
     * This is the same list given to the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private var mPersons = ArrayList<ClientRelationDetailBean.ResultBean>()
    /**
     * Page numbers start at 1: refreshData resets it, onLoadMore increments it and failLoadMore
     * rolls it back.
     */
    private var mPageNum = 1
    /**
     * When true, the next successful response replaces the list instead of appending to it; both
     * success and failure clear it.
     */
    private var isRefresh = false
    /**
     * Captured only in refreshData, so load-more pages reuse the keyword from the last refresh
     * even if the field has changed since.
     */
    private var currentSearch = ""
    private var beanDetail: ClinetRelationshipBean.ResultBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_relation_detail)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_root_p90)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshlayout_p90.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_parent_p90.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ClientRelationDetailAdapter(R.layout.client_relation_detail_item_layout, mPersons)
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        adapter!!.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_parent_p90.adapter = adapter
        et_search_p90.setOnEditorActionListener(this)
    }

    private fun initData() {
        // The bean's fItemID is sent as finterid in every request and passed on to the add screen.
        beanDetail = intent.getSerializableExtra(FROM_BEAN) as ClinetRelationshipBean.ResultBean?
        setDetailInfo()
        refreshData()
    }

    private fun initListener() {
        iv_back_p90.setOnClickListener{finish()}
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        refreshlayout_p90.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshData() })
        iv_delete_p90.setOnClickListener{et_search_p90.setText("")}
        tv_query_p90.setOnClickListener{refreshData()}
        iv_add_p90.setOnClickListener {
            val finterid: String = beanDetail?.fItemID.toString() + ""
            // An empty id or "0" gives nothing to attach the new record to, so the click is
            // ignored.
            if (UIUtils.isNull(finterid) || "0".equals(finterid, ignoreCase = true)) return@setOnClickListener
            val intent = Intent(this@ClientRelationDetailActivity, AddProcessRecordActivity::class.java)
            intent.putExtra(FROM_BEAN, finterid)
            baseStartActivity(intent)
        }
        adapter?.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            val fid: String = bean.fid.toString() + ""
            if (UIUtils.isNull(fid) || "0".equals(fid, ignoreCase = true)) return@OnItemClickListener
            val intent = Intent(this@ClientRelationDetailActivity, AddProcessRecordActivity::class.java)
            intent.putExtra("FROM_DETAIL_FID", fid)
            baseStartActivity(intent)
        })

        iv_filt_p90.setOnClickListener {
            val intent = Intent(this@ClientRelationDetailActivity, PurchaseOrderFiltConditionActivity::class.java)
            intent.putExtra("FILT_CONDITION_FROM", 26)
            // The chosen conditions come back through onActivityResult under REQUEST_CODE_FILT.
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }
    }

    private fun setDetailInfo() {
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE)            //判断是否是android系统的enter键
        {
            refreshData()
            return true
        }
        // Returning false for other actions leaves them to the default editor handling.
        return false
    }

    /**
     * Filter values from the condition screen: entries 0 and 1 are sent as start_time and
     * end_time, and they stay until a new non-empty result replaces them.
     */
    private val searchArray = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                val filtBeans = data.getStringArrayListExtra(REQUEST_FILT_BEAN)
                // A missing or empty result keeps the previous filter and does not reload.
                if (filtBeans == null || filtBeans.isEmpty()) return
                searchArray.clear()
                searchArray.addAll(filtBeans)
                refreshData()
            }
        }
    }

    override fun onLoadMore() {mPageNum++
        getSellPerson()
    }

    private var loadJob: Job? = null
    private fun refreshData() {
        // Cancelling the pending request keeps a response for an older page or keyword from being
        // applied after the reset.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The trim predicate drops leading and trailing characters at or below the space
        // character.
        currentSearch = et_search_p90.text.toString().trim { it <= ' ' }
        getSellPerson()
    }

    private fun stopRefresh() {
        if (refreshlayout_p90.isRefreshing) {
            refreshlayout_p90.isRefreshing = false
        }
    }

    private fun getSellPerson() {
        val search = currentSearch
        val map = HashMap<String, Any?>()
        if(!searchArray.isNullOrEmpty()){
            map["start_time"] = searchArray[0]
            map["end_time"] = searchArray[1]
        }
        map["finterid"] = beanDetail?.fItemID
        // The page size of 10 is what succSellOrder compares against to decide whether more pages
        // may exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["keyword"] = search

        val ok = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/processRecordList"))
            .addAll(map).toParser(SellPersonParser())
        // The flow runs in lifecycleScope, so it ends with the activity, and loadJob is kept so
        // refreshData can cancel it.
        loadJob = flow<String> { emit(ok.await()) }
            .onEach { response ->
                KLog.e(javaClass, "exception", response)
                succSellOrder(response)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun failLoadMore() {
        // A failed refresh keeps page 1 and leaves the load-more footer as it was.
        if (isRefresh) return
        // For example, if page 3 fails the counter drops back to 2, so the next onLoadMore asks
        // for page 3 again.
        if (mPageNum > 1) mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val allBean = JSON.parseObject(responses,
            ClientRelationDetailBean::class.java)
        // A missing or non-200 code shows the server message, leaves the list as it was and
        // clears the refresh flag.
        if (allBean.code == null || allBean.code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(allBean.message)
            return
        }
        val result = allBean.result
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // The empty-state check runs before new rows are added, so the retry view shows only when
        // a first page comes back empty.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if(!result.isNullOrEmpty()){
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }

        // A full page of 10 rows means more may exist; a shorter page, such as 7 rows, ends
        // paging.
        if (result != null && result.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    companion object {
        /**
         * This key carries the incoming bean here and the outgoing finterid string to the add
         * screen.
         */
        const val FROM_BEAN = "FROM_BEAN"
        private const val REQUEST_CODE_FILT = 3
        const val REQUEST_FILT_BEAN = "REQUEST_FILT_BEAN"
    }
}
