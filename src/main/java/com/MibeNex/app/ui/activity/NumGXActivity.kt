/*
 * Shows a paged list of process entries (number and name) for the bill number passed in the
 * launching intent, and returns the tapped entry to the caller as an activity result. onCreate
 * wires the views and listeners and starts the first load. Every load runs through sellPerson,
 * whose response goes to succSellOrder on success or to erroSellOrder on error. refreshData and
 * onLoadMore first set the shared mPageNum and isRefresh, and those two fields then decide whether
 * a result replaces the list or is appended to it, and whether a failed page number is stepped
 * back.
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
import com.MibeNex.app.adapter.NumGXAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.NumGXBean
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

class NumGXActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Backing list shared with the adapter. It is cleared and appended in place, so the adapter
     * only shows changes after a notifyDataSetChanged call.
     */
    private val mPersons: ArrayList<NumGXBean.ResultBean> = ArrayList()

    private var adapter: NumGXAdapter? = null

    private var stateView: StateView? = null
    /**
     * Stays true from refreshData until a successful response clears the list. While it is true,
     * onLoadMore restarts the refresh instead of advancing the page, and failLoadMore leaves
     * mPageNum at 1.
     */
    private var isRefresh = false

    private var fromFBillNo: String? = ""
    /**
     * Decides which result extra the click handler writes. It is -1 when the extra is absent,
     * which matches no branch.
     */
    private var fromIndex = -1

    private var mPageNum = 1
    /**
     * Holds the latest request. Only refreshData cancels it, so a load-more request can still be
     * running when the next one starts.
     */
    private var sellJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_num_g_x)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p152_root))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.sw_p152_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p152_person).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = NumGXAdapter(R.layout.num_gx_item_layout, mPersons)
        // With auto load-more on, reaching the end of the list calls onLoadMore on this activity.
        adapter!!.loadMoreModule.isAutoLoadMore = true
        adapter!!.loadMoreModule.setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.rv_p152_person).adapter = adapter
    }

    private fun initData() {
        this.fromIndex = intent.getIntExtra(SELL_PERSON_FROM_INDEX, -1)
        this.fromFBillNo = intent.getStringExtra(FROM_BEAN)

        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.sw_p152_refresh).setOnRefreshListener { refreshData() }

        findViewById<ImageView>(R.id.iv_p152_back).setOnClickListener { finish() }

        // The result list is always [GXNumber, GXName] with nulls cleared, but some branches send
        // only GXNumber. A fromIndex that matches no branch still returns RESULT_OK, with no
        // extras.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            val arrayList = ArrayList<String?>()
            arrayList.add(UIUtils.nullClear(bean.GXNumber))
            arrayList.add(UIUtils.nullClear(bean.GXName))

            val intent = Intent()
            when(fromIndex){
                FILT_CONDITION_FROM, FILT_PAUSE_FROM, FILT_ADD_COMPLETE_FROM, FILT_CONDITION_SECOND_FROM -> {
                    /**
                     * 通过条码/工单 生产投料 列表页
                     * 通过条码/工单 暂停问题列表 页
                     * 通过条码/工单 完工入库 列表页
                     */
                    intent.putExtra("GX_NUM_BEAN", bean.GXNumber)
                }
                FILT_SECOND_COMPLETE_FROM -> {
                    /**
                     * 完工入库 第二步 扫描条码
                     */
                    intent.putExtra("GX_NUM_BEAN", bean.GXNumber)
                }
                FILT_COMPLETE_FILT_FROM -> {
                    /**
                     * 生产入库列表 过滤
                     */
                    intent.putExtra("WORKER_FEMPLOYEE_NAME", arrayList)
                }
                FILT_ADD_COMPLETE_FROM_NO_START -> {
                    intent.putExtra("GX_NUM_BEAN", bean.GXNumber)
                }
                FROM_PROCESS_COMPLETE_LIST -> {
                    intent.putExtra("COMPLETE_FILT_CONDITION_RETURE", arrayList)
                }
                FROM_DEBUG_GXCODE -> {
                    intent.putExtra("GX_NUM_BEAN", arrayList)
                }
                FROM_LIST_DEBUG_PROCESS -> {
                    intent.putExtra("REQUEST_FILT_BEAN", arrayList)
                }
            }

            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onLoadMore() {
        // If the first page never loaded successfully, scrolling retries page 1 instead of asking
        // for page 2.
        if (isRefresh) {
            refreshData()
            return
        }
        // The page is advanced before the request and is stepped back if the request fails.
        mPageNum += 1

        sellPerson()
    }

    private fun refreshData() {
        sellJob?.cancel()
        // Resetting to 1 means the next success replaces the list rather than appending to it.
        mPageNum = 1
        isRefresh = true

        sellPerson()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p152_refresh).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.sw_p152_refresh).isRefreshing = false
    }

    private fun sellPerson() {
        val map = HashMap<String, Any?>()
        // The page size of 10 must match the size check in succSellOrder that detects the last
        // page.
        map["limit"] = "10"
        map["page"] = mPageNum
        map["fbillno"] = fromFBillNo

        val postJson = RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/getGXList")).addAll(map)

        // Only builds the awaitable call. The request goes out when await() runs inside the flow.
        val await = postJson.toParser(object : SimpleParser<String>() {})


        // A single-value flow bound to lifecycleScope, so it is cancelled when the activity is
        // destroyed. catch sits downstream of onEach, so an exception thrown inside succSellOrder,
        // such as a JSON parse error, also reaches erroSellOrder.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }.catch { e ->
                KLog.e(this.javaClass, "exception", e.message)
                erroSellOrder(e)
            }.launchIn(this.lifecycleScope)

    }

    private fun failLoadMore() {
        // Example: a failed load of page 3 sets mPageNum back to 2, so the next load-more asks for
        // page 3 again.
        if (!isRefresh) mPageNum -= 1
        adapter?.loadMoreModule?.loadMoreFail()
    }

    private fun erroSellOrder(err: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(err.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // A null or empty body only shows a toast. The load-more state is left untouched, and
        // isRefresh stays set.
        if (responses != null && responses.isNotEmpty()){
            val responsesBean = JSON.parseObject(responses, NumGXBean::class.java)

            if (responsesBean.code != 200){
                failLoadMore()
                UIUtils.showToastDefault(responsesBean.message)
            }else{
                val results = responsesBean.result

                // The old items are dropped only once a new first page has arrived, so a failed
                // refresh keeps the list on screen.
                if (isRefresh){
                    mPersons.clear()
                    isRefresh = false
                }

                // When the list is still empty after a refresh and the page has no results, the
                // retry view (the empty_data layout) is shown, and tapping it refreshes again.
                if (mPersons.isEmpty()){
                    stateView?.showContent()

                    if (results == null || results.isEmpty()){
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (results != null && results.isNotEmpty()){
                    mPersons.addAll(results)
                    adapter?.notifyDataSetChanged()
                }

                // A full page of 10 means more may follow. Example: 25 items arrive as pages of
                // 10, 10 and 5, and the third page ends loading. With exactly 20 items, a third
                // request returns none and then ends loading.
                if (results != null && results.size == 10){
                    adapter?.loadMoreModule?.loadMoreComplete()
                }else{
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
        }else{
            UIUtils.showToastDefault("null of responses")
        }
    }

    companion object {
        /**
         * Intent extra key for the caller's source code, which is matched against the constants
         * below.
         */
        const val SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX"          //来源上一页

        const val FROM_BEAN = "FROM_BEAN"  //来源上一页 请求时需要的 详情ID

        /**
         * Source codes passed under SELL_PERSON_FROM_INDEX. Several codes share one branch in the
         * click handler, and 14 is not defined here.
         */
        const val FILT_CONDITION_FROM = 9           //通过条码/工单 生产投料 列表页
        const val FILT_PAUSE_FROM = 10              //通过条码/工单 暂停问题列表 页

        const val FILT_ADD_COMPLETE_FROM = 11               //通过条码/工单 完工入库 列表页
        const val FILT_CONDITION_SECOND_FROM = 12           //第二步扫描二维码 第二次点击事件 工序编码/名称 选择页面
        const val FILT_SECOND_COMPLETE_FROM = 13            //完工入库 第二步 扫描入库 获取工序名称

        const val FILT_COMPLETE_FILT_FROM = 15       //生产入库列表 过滤 工序选择页面
        const val FILT_ADD_COMPLETE_FROM_NO_START = 16      //新增生产入库流程 扫描 工序选择页面
        const val FROM_PROCESS_COMPLETE_LIST = 17           //列表页面过滤 选择工序 工序选择页面
        const val FROM_DEBUG_GXCODE = 18            //采购入库调整
        const val FROM_LIST_DEBUG_PROCESS = 19
    }
}
