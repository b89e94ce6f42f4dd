/*
 * Shows a paged list of per-client detail rows fetched by JSON POST, filtered by a client id and a
 * start/end time. onCreate sets up the views, reads the starting client id from the intent and
 * loads page 1. Picking a client or a time range in another activity comes back through
 * onActivityResult, which updates the filter fields and reloads. Each request goes through
 * getSellPerson and ends in succSellOrder or erroSellOrder. Those methods share mPersons, which is
 * the adapter's backing list, plus the page counter and the isRefresh flag.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.RankClientDetailListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.RankClientDetailListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_rank_client_list_layout.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 排行管理-客户明细 页面
 */
class RankClientDetailListActivity : BaseActivity(),OnLoadMoreListener {
    /**
     * The two request codes tell the results of the time picker and the client picker apart.
     * REQUEST_FILT_BEAN is the extra key under which both pickers return a string list.
     */
    companion object{
        private const val REQUEST_CODE_TIME=3
        private const val REQUEST_CODE_CLIENT=5
        const val FROM_BEAN="FROM_BEAN"
        const val REQUEST_FILT_BEAN="REQUEST_FILT_BEAN"
    }

    private var stateView: StateView? = null

    /**
     * This is the same list instance handed to the adapter, so it is only cleared or appended in
     * place and then followed by notifyDataSetChanged.
     */
    private var mPersons: ArrayList<RankClientDetailListBean.ResultBean> = ArrayList()
    private var adapter: RankClientDetailListAdater?=null
    /**
     * Set by refreshData and consumed by the next successful response, which clears the old rows
     * before appending.
     */
    private var isRefresh: Boolean = false
    private var clientID=""
    private var startTime=""
    private var endTime=""
    /**
     * One-based page sent to the server. Load more advances it, and a failed load more rolls it
     * back.
     */
    private var mPageNum=1
    /**
     * Held so refreshData can cancel an in-flight request before its response is appended to a
     * list that is being reloaded.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank_client_list_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView= StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p573))
        // The retry layout is the empty-data view, so an empty result shows it and tapping it
        // reloads.
        stateView?.setRetryResource(R.layout.empty_data)
        refreshlayout_p573.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        // 设置布局管理器
        rv_parent_p573.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // 设置适配器
        adapter= RankClientDetailListAdater(
            R.layout.rank_client_detail_item_layout,
            mPersons
        )
        // With auto load more, scrolling near the end calls onLoadMore without any user action.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_parent_p573.adapter=adapter
    }

    private fun initData() {
        val fromBean = intent.getStringExtra(FROM_BEAN)
        // The starting client filter comes from the caller's FROM_BEAN extra after
        // UIUtils.nullClear.
        clientID=UIUtils.nullClear(fromBean)
        refreshData()
    }

    private fun initListener() {
        iv_result_p573.setOnClickListener {
            ll_result_p573.visibility=View.VISIBLE
        }
        ll_result_p573.setOnClickListener {
            ll_result_p573.visibility=View.GONE
        }
        iv_back_p573.setOnClickListener { finish() }
        refreshlayout_p573.setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener  (object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // Clears all three filters and resets both labels, then reloads from page 1 with no
        // filtering.
        iv_deletefilt_p573.setOnClickListener {
            tv_timer_p573.text="时间"
            tv_client_p573.text="客户"
            startTime=""
            endTime=""
            clientID=""
            refreshData()
        }
        tv_client_p573.setOnClickListener {
            val intent= Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_RANK_DETAIL_CLIENT)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }
        tv_timer_p573.setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_RANK_CLIENT_DETAIL_TIME)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
    }

    override fun onLoadMore() {
        mPageNum++
        getSellPerson()
    }



    private fun refreshData() {
        loadJob?.cancel()
        mPageNum=1
        isRefresh = true
        getSellPerson()
    }

    private fun stopRefresh() {
        if (refreshlayout_p573.isRefreshing)
        refreshlayout_p573.isRefreshing = false
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent means nothing was picked, so the filters stay as they are.
        if (data==null) return
        when(requestCode){
            REQUEST_CODE_TIME->{
                val listResult=data.getStringArrayListExtra(REQUEST_FILT_BEAN)
                if (listResult.isNullOrEmpty()) return
                // The time picker returns [start, end, label]. The label is shown from index 5 on,
                // so a 12-character label displays its last 7 characters.
                tv_timer_p573.text=listResult[2].substring(5, listResult[2].length)
                startTime=listResult.get(0)
                endTime=listResult.get(1)
                refreshData()
            }
            REQUEST_CODE_CLIENT->{
                val stringArrayListExtra=data.getStringArrayListExtra(REQUEST_FILT_BEAN)
                if(stringArrayListExtra.isNullOrEmpty()) return
                // The client picker returns [display name, client id].
                tv_client_p573.text=stringArrayListExtra.get(0)
                clientID=stringArrayListExtra.get(1)
                refreshData()
            }
        }
    }

    private fun getSellPerson() {
        val paramMap=hashMapOf<String, Any>()
        paramMap["clientid"] = clientID
        // The page size of 10 must match the full-page check in succSellOrder.
        paramMap["limit"] = "10"
        paramMap["page"] = mPageNum
        paramMap["start_time"] = startTime
        paramMap["end_time"] = endTime
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryRankClientDetailList"))
            .addAll(paramMap)
            .toParser(object : SimpleParser<String>() {})
        // The await runs inside a flow launched in lifecycleScope, so it ends with the activity.
        // catch also receives exceptions thrown in onEach, such as a JSON parse failure in
        // succSellOrder.
        loadJob = flow { emit(await.await()) }
            .onEach { responses ->
                KLog.e(javaClass, "exception", responses)
                succSellOrder(responses)
            }
            .catch { error ->
                KLog.e(javaClass, "exception", error.message)
                erroSellOrder(error)
            }
            .launchIn(lifecycleScope)
    }
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }
    /**
     * Only pages after the first are rolled back, so the next load more retries the same page.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }
    /**
     * The total label is updated before the code is checked, so a non-200 reply still sets it.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val result =JSON.parseObject(
            responses,
            RankClientDetailListBean::class.java
        )
        setTotal(result.total)
        if (result.code!=200) { UIUtils.showToastDefault(result.message); failLoadMore() }
        else{
            val dealOrderBeans=result.result
            if (isRefresh){
                mPersons.clear()
                isRefresh=false
            }
            // When the list is empty here, the content view is shown first. If this page brought
            // no rows either, the retry view is shown instead.
            if (mPersons.isEmpty()){
                stateView?.showContent()
                if (dealOrderBeans.isNullOrEmpty()){
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!dealOrderBeans.isNullOrEmpty()){
                mPersons.addAll(dealOrderBeans)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. For example, 7 rows or a null list ends
            // loading more.
            if (dealOrderBeans?.size==10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else{
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setTotal(total: String?) {
        // The total string is formatted by UIUtils.getTotalBigDecimal and placed after a fixed
        // label.
        tv_total_p573.text="合计："+UIUtils.getTotalBigDecimal(total)
    }

}
