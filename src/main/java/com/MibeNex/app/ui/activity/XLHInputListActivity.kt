/*
 * Shows a paged list of records fetched from the server, filtered by values passed in through the
 * launching intent, with pull-to-refresh, automatic load-more, swipe-to-delete and a clear-all
 * action. refreshData and onLoadMore both go through fBillNoInfo. refreshData resets to page 1 and
 * sets isRefresh, and onLoadMore advances the page. The success and error handlers then reconcile
 * mPageNum, the list contents and the adapter's load-more state. Deleting one row or all rows
 * posts a request and, on code 200, reloads from page 1.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.XLHInputListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.XLHInputListBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class XLHInputListActivity : BaseActivity(),OnLoadMoreListener {
    private var mPageNum = 0
    private var isRefresh = false
    /**
     * Backing list shared with the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val mPersons: ArrayList<XLHInputListBean.ResultBean> = ArrayList()
    private var adapter: XLHInputListAdapter? = null
    private var fromIndex = 0
    private var currentFTranType = ""
    private var currentWarning = ""
    private var currentFItemID = ""
    private var fromFInterID = ""
    private var fromFEntryID = ""
    private var fromFStockID = ""
    private var stateView:StateView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xlh_input_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //初始化加载页面
        stateView = StateView.inject((findViewById(R.id.fl_p581_root) as ViewGroup))
        stateView?.setRetryResource(R.layout.empty_data)
        //找到刷新控件，控制上拉下拉刷新状态
        val sw = findViewById<View>(R.id.sw_p581_refresh) as SwipeRefreshLayout
        sw.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val recyclerView = findViewById<View>(R.id.rv_p581_list) as SlideRecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = XLHInputListAdapter(R.layout.xlh_input_item_layout, mPersons)
        adapter?.apply { addChildClickViewIds(R.id.tv_delete_p582) }
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_p581_list).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val bean = intent.getStringArrayListExtra(FROM_BEAN)
        // A non-empty list must hold at least three entries, in the order ftrantype, fitemid,
        // warning. The last three fields are read only when six or more entries exist; otherwise
        // they stay empty strings.
        if (!bean.isNullOrEmpty()) {
            currentFTranType = bean[0]
            currentFItemID = bean[1]
            currentWarning = bean[2]
            if (bean.size >= 6) {
                fromFInterID = bean[3]
                fromFEntryID = bean[4]
                fromFStockID = bean[5]
            }
        }
        // The first load runs after the filter fields are set, because fBillNoInfo sends them as
        // request parameters.
        refreshData()
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_p581_back).setOnClickListener { finish() }
        val sw = findViewById<View>(R.id.sw_p581_refresh) as SwipeRefreshLayout
        sw.setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // The literal "all" is sent as the fid, in place of a single row's id.
        findViewById<View>(R.id.tv_clearall_p59).setOnClickListener { deleteItemHttp("all") }
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = mPersons[position]
        }
        adapter?.setOnItemChildClickListener { _, view, position ->
            val bean = mPersons[position]
            if (view.id == R.id.tv_delete_p582) {
                deleteItemHttp(bean.fid.toString())
            }
            // Runs after any child click, so the open swipe menu closes whether or not a delete
            // was sent.
            findViewById<SlideRecyclerView>(R.id.rv_p581_list).closeMenu()
        }
    }

    override fun onLoadMore() {
        // The page is advanced before the request; failLoadMore steps it back if the request
        // fails.
        mPageNum++
        fBillNoInfo()
    }
    private var loadJob: Job? = null
    private fun refreshData() {
        // Cancelling the earlier load keeps its response from landing after the reset, where
        // isRefresh would make it replace the list.
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        fBillNoInfo()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p581_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p581_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // 根据物料行和条码号页面数据接口查询
    private fun fBillNoInfo() {
        val map = HashMap<String, Any?>()
        map["ftrantype"] = currentFTranType
        map["fitemid"] = currentFItemID
        map["finterid"] = fromFInterID
        map["fentryid"] = fromFEntryID
        map["warning"] = currentWarning
        map["fstockidout"] = fromFStockID
        // The page size of 10 must match the size == 10 check in succWiLiaoInfo that decides
        // whether more pages exist.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["Fname"] = UIUtils.getUserBean().Fname
        loadJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryXLHInputList")).addAll(map)
            .toParser(object : SimpleParser<String?>() {})
            .asFlow()
            .onEach { succWiLiaoInfo(it) }
            .catch { erroWiLiaoInfo(it) }
            .launchIn(lifecycleScope)
    }

    private fun erroWiLiaoInfo(it: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(it.message)
    }

    private fun failLoadMore() {
        // A failure on a later page rolls back to the last page that loaded. For example, if page
        // 3 fails, mPageNum returns to 2 and the next load-more asks for page 3 again. A page-1
        // failure leaves mPageNum at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Cleared so that a later load-more response does not wipe the list.
        isRefresh = false
    }

    private fun succWiLiaoInfo(it: String?) {
        stopRefresh()
        val bean = JSON.parseObject(it, XLHInputListBean::class.java)
        if (bean.code == 200) {
            val result = bean.result
            // The first successful response after refreshData replaces the old rows instead of
            // appending to them.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // With no rows yet, the content view is shown. If the server also returned nothing,
            // the retry view (the empty_data layout) is shown instead, and tapping it refreshes.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!result.isNullOrEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // Only a full page of 10 allows further loading. For example, 7 rows or a null result
            // call loadMoreEnd, which stops automatic paging.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            // A non-200 code is treated like a network failure for paging purposes, and the server
            // message is shown.
            failLoadMore()
            UIUtils.showToastDefault(bean.message)
        }
    }

    // 删除条码
    private fun deleteItemHttp(id: String) {
        val map = HashMap<String, Any?>()
        map["fid"] = id
        map["ftrantype"] = currentFTranType
        map["fstockidout"] = fromFStockID
        map["Fname"] = UIUtils.getUserBean().Fname
        // The delete request is posted to the same path as the list query, with fid, ftrantype,
        // fstockidout and Fname as its body.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryXLHInputList")).addAll(map)
            .toParser(object : SimpleParser<String?>() {})
            .asFlow()
            .onEach { succDelete(it) }
            .catch { UIUtils.showToastDefault(it.message) }
            .launchIn(lifecycleScope)
    }

    private fun succDelete(it: String?) {
        val map = JSON.parseObject(it)
        // Success is decided only by the code field. On success the whole list reloads from page
        // 1, not just the affected row.
        if (map["code"] == 200) {
            refreshData()
        } else {
            UIUtils.showToastDefault(map["message"] as String?)
        }
    }

    /**
     * Intent extra keys that callers use to pass the starting index and the ordered filter list
     * read in initData.
     */
    companion object {
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
    }
}
