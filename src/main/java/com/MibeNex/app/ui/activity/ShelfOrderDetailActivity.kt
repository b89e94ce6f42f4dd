/*
 * Shows one order's shelf-detail rows as a list loaded ten at a time from the server. initData
 * reads the order identifiers from the intent and calls refreshData. refreshData resets to page 1
 * and calls orderOfShelf, which posts the identifiers with the page and limit and collects the
 * reply in lifecycleScope. Swipe-to-refresh, the empty-state retry and the adapter's load-more all
 * go back through orderOfShelf. succOrderOfShelf and erroOrderOfShelf share mPageNum and isRefresh
 * to decide whether to replace or append rows and whether to step the page back.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShelfOrderDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShelfListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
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
 * 订单上架详情
 */
class ShelfOrderDetailActivity : BaseActivity(),OnLoadMoreListener{


    /**
     * Set by refreshData and cleared once a reply or failure arrives; while it is true the next
     * successful reply replaces mPersons instead of appending to it.
     */
    private var isRefresh = false
    /**
     * Holds the latest request so refreshData can cancel it; onLoadMore starts a request without
     * cancelling this one.
     */
    private var listJob: Job? = null
    /**
     * Page numbers start at 1; the value is 0 only before the first refresh.
     */
    private var mPageNum = 0
    private var stateView: StateView? = null
    /**
     * The adapter is given this same list, so rows change by editing it in place and then calling
     * notifyDataSetChanged.
     */
    private val mPersons : ArrayList<ShelfListDetailBean.ResultBean> = arrayListOf()
    private var adapter:ShelfOrderDetailAdapter? = null
    private var currentFTranType = ""
    private var currentFinterID = ""
    private var currentFbillNO = ""

    companion object{
        const val FROM_BEAN = "FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_order_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView(){
        stateView = StateView.inject(this@ShelfOrderDetailActivity.findViewById<FrameLayout>(R.id.fl_p610_root))
        stateView?.setRetryResource(R.layout.empty_data)

        this.findViewById<SwipeRefreshLayout>(R.id.sw_p610_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val linearLayoutManager = LinearLayoutManager(this@ShelfOrderDetailActivity, LinearLayoutManager.VERTICAL, false)
        this.findViewById<SlideRecyclerView>(R.id.rv_p610_list).layoutManager = linearLayoutManager
        adapter = ShelfOrderDetailAdapter(R.layout.shelf_order_detail_item_layout, mPersons)
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this@ShelfOrderDetailActivity)
        this.findViewById<SlideRecyclerView>(R.id.rv_p610_list).adapter = adapter
    }

    private fun initData(){
        // Indexes 0, 1 and 2 are read as bill number, inter ID and tran type; without the extra,
        // the three fields stay empty and the request is still sent.
        val intentStringArrayListExtra = intent.getStringArrayListExtra(FROM_BEAN)
        if(intentStringArrayListExtra != null && intentStringArrayListExtra.isNotEmpty()){
            currentFbillNO = intentStringArrayListExtra[0]
            currentFinterID = intentStringArrayListExtra[1]
            currentFTranType = intentStringArrayListExtra[2]
        }
        refreshData()
    }

    private fun initListener(){
        this.findViewById<ImageView>(R.id.iv_p610_back).setOnClickListener { finish() }
        this.findViewById<SwipeRefreshLayout>(R.id.sw_p610_refresh).setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
    }

    override fun onLoadMore() {
        // The page is advanced before the request; a failed page steps it back, so the next
        // load-more asks for the same page again.
        mPageNum++
        orderOfShelf()
    }

    private fun refreshData(){
        // Cancelling first keeps an older reply from arriving after the list has been reset to
        // page 1.
        listJob?.cancel()
        mPageNum = 1
        isRefresh = true
        orderOfShelf()
    }

    private fun stopRefresh(){
        if (this@ShelfOrderDetailActivity.findViewById<SwipeRefreshLayout>(R.id.sw_p610_refresh).isRefreshing) {
            this@ShelfOrderDetailActivity.findViewById<SwipeRefreshLayout>(R.id.sw_p610_refresh).isRefreshing = false
        }
    }

    private fun orderOfShelf(){
        val params: MutableMap<String, Any>  = HashMap()
        params["ftrantype"] = currentFTranType
        params["finterid"] = currentFinterID
        params["page"] = mPageNum
        // Pairs with the size check in succOrderOfShelf: a full page of 10 is taken to mean more
        // pages may follow.
        params["limit"] = 10

        // Only the request is built here; the network call is made by await when the flow below is
        // collected.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/shelfOrderListDetail"))
            .addAll(params)
            .toParser(object : SimpleParser<String>() {})

        // catch sits below onEach, so an exception thrown while handling a reply, such as a JSON
        // parse error, also ends up in erroOrderOfShelf.
        listJob = flow {emit(await.await())}
            .onEach { succOrderOfShelf(it) }
            .catch {erroOrderOfShelf(it)}
            .launchIn(lifecycleScope)
    }

    private fun erroOrderOfShelf(error: Throwable){
        stopRefresh()
        // Example: page 3 fails, mPageNum goes back to 2, and the next load-more requests page 3
        // again; a failure on page 1 leaves the number at 1.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succOrderOfShelf(responses:String){
        stopRefresh()
        val objs = JSON.parseObject(responses, ShelfListDetailBean::class.java)

        if (objs.code == 200) {
            val result = objs.result

            // A refresh replaces the list. A failure also clears the flag, so a later page after
            // a failed refresh is appended.
            if(isRefresh){
                mPersons.clear()
                isRefresh = false
            }

            // After a refresh that returns nothing, the retry view (the empty_data layout)
            // replaces the list.
            if(mPersons.isEmpty()){
                stateView?.showContent()
                if(result.isNullOrEmpty()){
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if(!result.isNullOrEmpty()){
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }

            // Example: 7 rows call loadMoreEnd and stop further paging; a last page of exactly 10
            // triggers one more request that comes back short.
            if(result != null && result.size == 10){
                adapter?.loadMoreModule?.loadMoreComplete()
            }else{
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }

        } else {
            // The list is left as it was. A failed later page steps the page number back and marks
            // load-more failed.
            UIUtils.showToastDefault(objs.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            return
        }

    }


}
