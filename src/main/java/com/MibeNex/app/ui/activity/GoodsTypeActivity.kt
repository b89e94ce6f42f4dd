/*
 * Shows a paged list of goods categories fetched from the fitemclass endpoint, ten rows per
 * request, with pull-to-refresh, automatic load-more and an empty state that offers a retry.
 * refreshData and onLoadMore share mPageNum and isRefresh, and every response or failure is routed
 * back through succSellOrder, erroSellOrder and failLoadMore, which read those fields to decide
 * whether to replace or extend mHouse. Tapping a row finishes the screen with RESULT_OK, attaching
 * the row's name and number only when the caller passed the matching origin code.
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
import com.MibeNex.app.adapter.GoodsTypeAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsTypeBean
import com.MibeNex.app.bean.GoodsTypeBean.ResultBean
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
import rxhttp.wrapper.parse.SimpleParser

class GoodsTypeActivity : BaseActivity(), OnLoadMoreListener {
    companion object {
        /**
         * Only when the launching intent carries this value under
         * FROM_STOCK_FILT_CINDITION_GOODS_TYPE is the picked row put into the result; any other
         * value returns RESULT_OK with an empty intent.
         */
        const val FROM_INDEX_STOCK_FILT_CINDITION_GOODS_TYPE = 3
        const val FROM_STOCK_FILT_CINDITION_GOODS_TYPE = "FROM_STOCK_FILT_CINDITION_GOODS_TYPE"
        const val GOODS_TYPE_REQUEST_BEAN = "GOODS_TYPE_REQUEST_BEAN"
    }

    private var adapter: GoodsTypeAdater? = null
    private var isRefresh = false
    private var stateView: StateView? = null
    /**
     * The adapter is built on this same list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private val mHouse = ArrayList<ResultBean>()
    private var mPageNum = 1
    private var houseJob: Job? = null

    //判定哪个activity过来的
    private var fromIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_type)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p11_content))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p11_refreshlayout).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p11_house).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = GoodsTypeAdater(R.layout.goods_item_item_layout, mHouse)
        // With auto load-more on, scrolling near the end calls onLoadMore without a tap.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p11_house).adapter = adapter


    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_STOCK_FILT_CINDITION_GOODS_TYPE,-1)

        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p11_back).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p11_refreshlayout).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean: ResultBean = mHouse[position]
            // The result list always holds the name first and the number second, each passed
            // through nullClear.
            val goodsType = ArrayList<String>()
            goodsType.add(UIUtils.nullClear(resultBean.fname))
            goodsType.add(UIUtils.nullClear(resultBean.fNumber))

            val intent = Intent()
            if (fromIndex == FROM_INDEX_STOCK_FILT_CINDITION_GOODS_TYPE){
                intent.putExtra(GOODS_TYPE_REQUEST_BEAN,goodsType)
            }


            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun refreshData() {
        // Cancelling the running collection stops an older response from being handled after the
        // page and flag have been reset.
        houseJob?.cancel()
        mPageNum = 1
        isRefresh = true
        launchHouseList()
    }

    override fun onLoadMore() {
        // The page number moves forward before the request and is rolled back if it fails.
        mPageNum++
        launchHouseList()
    }

    private fun launchHouseList() {
        houseList()
    }

    //分页查询商品类别，每页10条
    private fun houseList() {
        val map = HashMap<String, Any>()
        map["fname"] = ""
        map["limit"] = "10"
        // The page sent is the current counter, e.g. 1 after a refresh and 2 after the first
        // load-more.
        map["page"] = mPageNum
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fitemclass")).addAll(map).toParser(
            object : SimpleParser<String>() {})
        // Holding the job lets refreshData cancel it; the request only runs once the flow is
        // collected in lifecycleScope.
        houseJob = flow { emit(await.await()) }.onEach { string  ->
            KLog.e(javaClass, "exception", string)
            succSellOrder(string)
        }.catch { e ->
            KLog.e(javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * After a failed refresh the page goes to 0, so the next load-more asks for page 1 again and,
     * with isRefresh still set, replaces the list with it.
     */
    private fun failLoadMore() {
        if (isRefresh) {
            mPageNum = 0
        } else {
            // Stepping back lets a retry ask for the same page: if page 3 fails the counter
            // returns to 2, and the next onLoadMore raises it to 3 again.
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val response = JSON.parseObject<GoodsTypeBean>(responses, GoodsTypeBean::class.java)
        when (response.code) {
            200 -> {
                val pageData = response.result

                // The old rows are cleared only once a successful refresh response arrives, so a
                // failed refresh leaves them on screen.
                if (isRefresh) {
                    mHouse.clear()
                    isRefresh = false // Reset refresh flag
                }


                // An empty list means this is the first page; content is shown first and then
                // replaced by the retry layout when that page has no rows.
                if (mHouse.isEmpty()){
                    stateView?.showContent()
                    if(pageData == null || pageData.isEmpty()){
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }

                }



                if(pageData != null && pageData.isNotEmpty()) {
                    mHouse.addAll(pageData)
                    adapter?.notifyDataSetChanged()
                }
                // Exactly ten rows may mean more remain, e.g. 7 rows end paging; a last page of
                // exactly ten costs one extra request that comes back short and then ends it.
                if (pageData != null && pageData.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete() // 允许再次加载更多
                } else {
                    // 如果不足10条数据，则关闭加载更多功能
                    adapter?.loadMoreModule?.loadMoreEnd()

                }
            }

            else -> {
                // A non-200 code rolls back the page counter the same way as a network failure.
                failLoadMore()
                UIUtils.showToastDefault(response.message)
            }
        }
        adapter?.notifyDataSetChanged()
    }


    /**
     * The spinner is switched off only if it is running, and this runs before either branch of the
     * response is handled.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p11_refreshlayout).isRefreshing) findViewById<SwipeRefreshLayout>(
            R.id.sw_p11_refreshlayout
        ).isRefreshing = false
    }

}
