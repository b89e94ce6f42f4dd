/*
 * Shows a paged list of currency types fetched from the server and hands the tapped entry's name
 * and number back to the calling activity. Pull-to-refresh, the retry view and the adapter's auto
 * load-more all lead into sellPerson, which posts the page parameters and collects the reply as a
 * coroutine flow on lifecycleScope. The shared fields mPageNum, isRefresh and mPersons decide
 * whether a reply replaces the list or extends it. The currentFrom code read in initData picks
 * which extra key the result intent uses.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrencyTypeAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.CurrencyTypeBean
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
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class CurrencyTypeActivity : BaseActivity(), OnLoadMoreListener {

    private var stateView: StateView? = null
    private var adapter: CurrencyTypeAdapter? = null
    /**
     * Set by refreshData so that the next code-200 reply clears mPersons first; the error path and
     * non-200 replies set it back to false.
     */
    private var isRefresh: Boolean = false
    /**
     * This same list instance is passed to CurrencyTypeAdapter, and the activity mutates it and
     * then calls notifyDataSetChanged.
     */
    private val mPersons: ArrayList<CurrencyTypeBean.ResultBean> = ArrayList()

    /**
     * Defaults to -1 when the extra is absent, which matches neither companion constant, so the
     * result intent then carries no extra.
     */
    private var currentFrom: Int = -1
    /**
     * One-based page number, sent as the "page" parameter.
     */
    private var mPageNum: Int = 1
    /**
     * Holds the latest request's job so that refreshData can cancel it before resetting paging
     * state.
     */
    private var sellJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_type)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The retry layout is empty_data, so the StateView's retry state also serves as the
        // empty-list state.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p28_sell_person_root) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p28)
            .setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        findViewById<RecyclerView>(R.id.rv_p28_sell_person)
            .layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = CurrencyTypeAdapter(R.layout.currency_type_item_layout, mPersons)
            .apply {
                // With auto load-more on, the adapter calls onLoadMore as the list nears its end.
                loadMoreModule?.isAutoLoadMore = true
                loadMoreModule?.setOnLoadMoreListener(this@CurrencyTypeActivity)
            }
        findViewById<RecyclerView>(R.id.rv_p28_sell_person)
            .adapter = adapter
    }

    private fun initData() {
        currentFrom  = intent.getIntExtra(SELL_PERSON_FROM_INDEX, -1)
        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p28)
            .setOnRefreshListener {
                refreshData()
            }
        findViewById<ImageView>(R.id.iv_p28_sell_person_back)
            .setOnClickListener {
                finish()
            }
        // Builds the list [fName, fNumber] with nulls cleared, then finishes with RESULT_OK. A
        // code of 13 stores it under CLIENT_REQUEST_BEAN and a code of 3 under
        // SUPPLIER_REQUEST_BEAN.
        adapter?.setOnItemClickListener { _, _, position ->
            val clientBean =mPersons[position]
            val clientInfo = ArrayList<String>().also {
                it.add(UIUtils.nullClear(clientBean.fName))
                it.add(UIUtils.nullClear(clientBean.fNumber))
            }

            val resultIntent = Intent()
            when(currentFrom){
               FILT_CONDITION_FROM_GROSS_MARGIN_SELL -> {
                    resultIntent
                        .putStringArrayListExtra(
                            "CLIENT_REQUEST_BEAN",
                            clientInfo
                        )
                }

                FROM_MONEY_TYPE -> {
                    resultIntent
                        .putStringArrayListExtra(
                            "SUPPLIER_REQUEST_BEAN",
                            clientInfo
                        )
                }
            }

            this@CurrencyTypeActivity.setResult(Activity.RESULT_OK, resultIntent)
            this@CurrencyTypeActivity.finish()
        }
    }

    override fun onLoadMore() {
        // The page is advanced before the request. erroSellOrder steps it back, so a retried
        // load-more asks for the same page.
        mPageNum++
        sellPerson()
    }

    private fun refreshData() {
        // Cancels before mPageNum and isRefresh are reset, so an earlier request's result is not
        // collected after the reset.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        sellPerson()
    }
    
    private fun stopRefresh(){
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p28).isRefreshing){
            findViewById<SwipeRefreshLayout>(R.id.refresh_p28).isRefreshing = false
        }
    }

    private fun sellPerson(){
        val params = HashMap<String, String>().apply {
            put("fname", "")
            put("page", mPageNum.toString())
            // A page size of 10 is what succSellOrder compares against to decide whether more
            // pages may exist.
            put("limit", "10")
        }
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/Currency"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited body. Because catch sits downstream of onEach,
        // exceptions thrown inside succSellOrder reach erroSellOrder as well as network failures.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }
    
    private fun erroSellOrder(error: Throwable){
        stopRefresh()
        // A failed load-more is undone here, while a failed refresh leaves the page at 1 and the
        // list unchanged.
        if (!isRefresh){
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }
    private fun succSellOrder(responses: String?){
        stopRefresh()
        // A null or empty body returns early, leaving the list, isRefresh and the load-more state
        // as they were.
        if (responses == null || responses.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }
        val bd = JSON.parseObject(responses, CurrencyTypeBean::class.java)
        when(bd?.code){
            200 -> {
                val resultBeans = bd?.result
                if (isRefresh){
                    mPersons.clear()
                    isRefresh = false
                }

                // The list is empty here only on a first page. The content is shown first, then
                // swapped for the retry view when the page holds no results.
                if (mPersons.isEmpty()){
                    stateView?.showContent()
                    if (resultBeans == null || resultBeans?.isEmpty()!!){
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (resultBeans == null || resultBeans?.isEmpty()!!){

                }else{
                    mPersons.addAll(resultBeans)
                    adapter?.notifyDataSetChanged()
                }

                // The elvis operator binds before ==. For example, 10 results give
                // loadMoreComplete, while 7, 0 or null give loadMoreEnd and stop further loading.
                if (resultBeans?.size ?: 0 == 10){
                    adapter?.loadMoreModule?.loadMoreComplete()
                }else{
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
            else -> {
                // A non-200 code leaves the list unchanged and shows the server's message.
                isRefresh = false
                UIUtils.showToastDefault(bd.message)
            }
        }
    }

    /**
     * Holds the intent key and the caller codes that the item click handler matches on.
     */
    companion object{
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"
        const val FILT_CONDITION_FROM_GROSS_MARGIN_SELL = 13
        const val FROM_MONEY_TYPE = 3
    }
}
