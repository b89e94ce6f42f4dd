/*
 * Shows a paged list of settlement detail rows for one order passed in through the intent, loaded
 * from a JSON POST endpoint. Every load goes from refreshData or onLoadMore into getSellOrder,
 * which starts a coroutine flow on the lifecycle scope and hands the raw response to succSellOrder
 * or erroSellOrder. Those handlers share mPageNum, isRefresh and mPersons with the loaders. A
 * refresh resets the page to 1 and marks the list to be cleared when the response arrives.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellSettlementDetailAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellSettlementDetailBean
import com.MibeNex.app.bean.ShouldReceivedBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_should_received_all_detail.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 应收明细(p255)
 *
 */
class ShouldReceivedAllDetailActivity : BaseActivity(), OnLoadMoreListener {
    private lateinit var stateView: StateView
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private val mPersons = ArrayList<SellSettlementDetailBean.ResultBean>()
    private var adapter: SellSettlementDetailAdater? = null

    /**
     * Set by refreshData and cleared by either result handler; while true, the next successful
     * response replaces mPersons instead of appending to it.
     */
    private var isRefresh = false
    private var mPageNum = 1
    /**
     * Holds the running request so a refresh can cancel an in-flight load before starting its own.
     */
    private var loadJob: Job? = null
    /**
     * Sent as the status parameter; setStatus only ever alternates it between 0 and 1.
     */
    private var currentStatus=0

    companion object {
        const val REQUEST_FILT_RETURE: String = "REQUEST_FILT_RETURE"
        const val FROM_BEAN: String = "FROM_BEAN"
    }

    private var orderBean: ShouldReceivedBean.ResultBean.OrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_received_all_detail)

        // initView must run before initListener, because the retry listener is attached to the
        // stateView created there.
        initView()
        initData()
        initListener()
    }


    private fun initView(){
        stateView = StateView.inject(fl_content_p255)
        stateView.setRetryResource(R.layout.empty_data)
        refresh_p255.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p255.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SellSettlementDetailAdater(R.layout.sell_settlement_detail_item_layout, mPersons)
        // With auto load-more on, scrolling near the end of the list calls onLoadMore on this
        // activity.
        adapter?.loadMoreModule?.isAutoLoadMore=true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p255.adapter = adapter
    }

    private fun initData(){
        // The cast throws if the extra is missing, so callers must put an OrderBean under
        // FROM_BEAN.
        orderBean=intent.getSerializableExtra(FROM_BEAN) as ShouldReceivedBean.ResultBean.OrderBean
        refreshData()
    }

    private fun initListener(){
        iv_back_p255.setOnClickListener { finish() }

        tv_tuo_p255.setOnClickListener {
            setStatus()
        }
        refresh_p255.setOnRefreshListener { refreshData() }

        iv_p255_result.setOnClickListener { ll_p255_result.setVisibility(View.VISIBLE) }

        ll_p255_result.setOnClickListener { ll_p255_result.setVisibility(View.GONE) }

        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    //结算状态
    private fun setStatus() {
        if(currentStatus==1){
            currentStatus=0
            tv_tuo_p255.background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            tv_tuo_p255.setTextColor(UIUtils.getColor(R.color.color_666666))
        }else{
            currentStatus=1
            tv_tuo_p255.background = UIUtils.getDrawable(R.drawable.blue_white_rectangle_corner_line)
            tv_tuo_p255.setTextColor(UIUtils.getColor(R.color.main_blue))
        }

        refreshData()
    }

    override fun onLoadMore() {
        // The page is advanced before the request; both failure paths step it back so the same
        // page is retried.
        mPageNum++
        getSellOrder()
    }

    //刷新数据
    private fun refreshData() {
        mPageNum=1
        isRefresh=true
        // Cancelling the previous job keeps a stale page from arriving after the reset and being
        // appended to the fresh list.
        loadJob?.cancel()
        getSellOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 销售结算明细
     */
    private fun getSellOrder(){
        val map = HashMap<String, Any?>()
        map["start_time"] =""
        map["end_time"] =""
        map["fname"] =""
        map["fywyname "] =""
        map["keyword"] =""
        // Page size is 10; succSellOrder compares the returned row count with this same number to
        // decide whether more pages exist.
        map["limit"] ="10"
        map["sort"] =""
        map["page"] =mPageNum
        map["status"] =currentStatus
        map["ftrannumber"] =orderBean?.ftrannumber

        val await=RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/sellSettlementDetail"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        // The request runs only when launchIn collects the flow, and it is cancelled along with
        // the lifecycle scope when the activity is destroyed.
        loadJob = flow { emit(await.await()) }.onEach {
            KLog.e(this@ShouldReceivedAllDetailActivity.javaClass, "exception", it)
            //成功
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            //失败
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }


    //成功获取销售结算明细
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, SellSettlementDetailBean::class.java)
        // On a non-200 code, the server message is shown and the list stays unchanged. A failed
        // later page steps the page number back and marks load-more failed.
        if(bean.code!=null && bean.code==200){
            val mData =bean.result
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // On an empty list the content is shown first, then swapped for the retry layout if
            // this page also brought no rows.
            if (mPersons.isEmpty()) {
                stateView.showContent()
                if (mData==null || mData.isEmpty()) {
                    stateView.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (mData!=null && !mData.isEmpty()) {
                mPersons.addAll(mData)
                adapter?.notifyDataSetChanged()
            }

            // Exactly 10 rows means another page may exist; fewer, or null, ends loading. For
            // example, 23 rows arrive as 10, 10 and 3, and the third page ends it.
            if (mData !=null && mData.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }

            setWJSTotal(orderBean?.fbalamount,bean.wjstotal)
        }else{
            UIUtils.showToastDefault(bean.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        }
    }

    //未结算 期初
    private fun setWJSTotal(fbalamount:String?,wjstotal:String?){
        tv_p255_wjstotal.text= "未结算: ${UIUtils.getTotalBigDecimal(wjstotal)}"
        // The opening amount is fbalamount minus wjstotal, each passed through getTotalBigDecimal
        // and wrapped in BigDecimal; if those give 500 and 120, 380 is shown.
        tv_p255_qctotal.text= "期初: ${UIUtils.getTotalBigDecimal(BigDecimal(UIUtils.getTotalBigDecimal(fbalamount)).subtract(BigDecimal(UIUtils.getTotalBigDecimal(wjstotal))))}"
    }

    //失败获取销售结算明细
    private fun erroSellOrder(error:Throwable){
        stopRefresh()
        // Only a failed load-more rolls the page back; a failed first page leaves mPageNum at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun stopRefresh(){
        // Both result handlers call this, so the swipe spinner stops whether the load succeeds or
        // fails.
        if (refresh_p255.isRefreshing) refresh_p255.isRefreshing = false
    }
}
