/*
 * Shows a paged, searchable list of receivable statement rows, fetched from the
 * queryShouldReceivedDZDList endpoint, with four totals above the list. Search, pull-to-refresh,
 * clearing filters, retry, a picked time range and the sort toggle all go through refreshData.
 * refreshData resets the page, records the keyword, cancels any running request and calls
 * getSellOrder, while load-more only moves the page forward. The response string goes to
 * succSellOrder, which replaces or appends rows, or a failure goes to erroSellOrder. Both share
 * mPageNum and isRefresh, so a failed page is undone and the refresh flag is cleared.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ShouldReceivedDZDListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ShouldReceivedDZDListBean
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

//客户对账单详情
class ShouldReceivedDZDListDetailActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    /**
     * Backing list handed to the adapter by reference. Rows are cleared and appended here, then
     * the adapter is notified.
     */
    private val mPersons = ArrayList<ShouldReceivedDZDListBean.ResultBean>()
    /**
     * Set by refreshData and cleared by either callback. It tells succSellOrder to drop the old
     * rows before adding new ones.
     */
    private var isRefresh = false
    private var mPageNum = 1
    private var adapter: ShouldReceivedDZDListAdater? = null
    private var stateView: StateView? = null
    /**
     * Sent as "sort". The shown code only ever sets it to 1.
     */
    private var currentSort = 1
    /**
     * Sent as "sortup". It starts at 0 and changeSequenceData flips it between 1 and 2.
     */
    private var currentSortUp = 0
    private var currentStartTime = ""
    private var currentEndTime = ""
    private var currentSearch = ""
    private var loadJob: Job? = null



    companion object {
        /**
         * Extra holding a string list. Its first element, if any, prefills the search box before
         * the first load.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val REQUEST_CODE_TIME = 3
        /**
         * Key of the string list that the time picker returns: start time, end time, then a
         * display label.
         */
        const val REQUEST_CODE_RETURE = "REQUEST_CODE_RETURE"
    }

    /**
     * initView must run before initData, because initData starts a request whose callbacks use the
     * adapter and stateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_received_all_dzd_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //设置加载中、错误等等信息
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p615_goods_content))
        // The retry view is the empty_data layout, so an empty first page and a failure both show
        // it. Tapping it calls refreshData.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.sw_p615_goods_refresh).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p615_goods).layoutManager = LinearLayoutManager(this)
        //初始化RecyclerView的Adapter
        adapter = ShouldReceivedDZDListAdater(
            R.layout.goods_p613_item_layout,
            mPersons
        )
        // Auto load-more calls onLoadMore when the list nears its end, but only while the module
        // has not been ended.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p615_goods).adapter = adapter
        //搜索条件监听
        findViewById<EditText>(R.id.et_p615_goods_search).setOnEditorActionListener(this)
    }

    private fun initData() {
        val fromBean = intent.getStringArrayListExtra(FROM_BEAN)
        if (!fromBean.isNullOrEmpty()) {
            findViewById<EditText>(R.id.et_p615_goods_search).setText(fromBean[0])
        }
        // Loads the first page. It also sets currentSortUp from 0 to 1 and shows the down arrow.
        changeSequenceData(1)
    }

    private fun initListener() {

        //显示排序筛选条件界面
        findViewById<ImageView>(R.id.iv_p615_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p615_result).visibility = View.VISIBLE
        }
        //关闭排序搜索界面
        findViewById<LinearLayout>(R.id.ll_p615_result).setOnClickListener {
            // Tapping the overlay itself hides it again.
            findViewById<LinearLayout>(R.id.ll_p615_result).visibility = View.GONE
        }
        //下拉刷新监听
        findViewById<SwipeRefreshLayout>(R.id.sw_p615_goods_refresh).setOnRefreshListener { refreshData() }
        //清除搜索内容
        findViewById<ImageView>(R.id.iv_p615_goods_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p615_goods_search).setText("")
            // The box is emptied first, so refreshData records an empty keyword.
            refreshData()
        }
        //返回
        findViewById<ImageView>(R.id.iv_p615_goods_back).setOnClickListener { finish() }
        //数据异常的时候再次请求数据
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        //按总数查询
        findViewById<TextView>(R.id.tv_totalsort_p615).setOnClickListener {
            changeSequenceData(1)
        }
        //删除时间筛选条件
        findViewById<ImageView>(R.id.iv_p615_filtdelete).setOnClickListener {
            findViewById<TextView>(R.id.tv_time_p615).text = "时间"
            currentStartTime = ""
            currentEndTime = ""
            refreshData()
        }
        //选择时间事件
        findViewById<TextView>(R.id.tv_time_p615).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            // Marks the caller for the picker. Its answer comes back in onActivityResult under
            // REQUEST_CODE_TIME.
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_SHOULD_RECEIVED_DZD_DETAIL)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
    }

    //改变排序数据
    private fun changeSequenceData(sequence: Int) {
        val drawable_down =
            UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)

        // setCompoundDrawables draws with the drawable's own bounds. Without this 20 by 12 pixel
        // box the arrow would have zero size.
        drawable_down?.setBounds(0, 0, 20, 12)
        val drawable_up = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawable_up?.setBounds(0, 0, 20, 12)
        currentSort = sequence
        // Each call flips the direction. 0 or 2 gives the down arrow and 1, while 1 gives the up
        // arrow and 2. So repeated taps go 1, 2, 1.
        if (sequence == 1) {
            if (currentSortUp == 1) {
                findViewById<TextView>(R.id.tv_totalsort_p615).setCompoundDrawables(
                    null, null, drawable_up, null
                )
                currentSortUp = 2
            } else {
                findViewById<TextView>(R.id.tv_totalsort_p615).setCompoundDrawables(
                    null, null, drawable_down, null
                )
                currentSortUp = 1
            }
        }
        refreshData()
    }

    //加载更多
    override fun onLoadMore() {
        // Keeps the current keyword, time and sort. A failed page is undone in the callbacks, so
        // the same page is asked for again.
        mPageNum++
        getSellOrder()
    }

    //刷新
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_p615_goods_search).text.toString().trim()
        // Cancels a request still in flight, so its rows cannot be merged into the result of the
        // new query.
        loadJob?.cancel()
        getSellOrder()
    }

    //Activity返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No data means the picker closed without a result, and the filters are left as they were.
        if (data == null) {
            return
        }
        //如果是时间选择界面的返回
        if (requestCode == REQUEST_CODE_TIME) {
            val stringArrayExtra = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
            if (stringArrayExtra.isNullOrEmpty()) {
                return
            }
            // Needs at least three entries and a third entry of five characters or more. For
            // example, a 15-character label keeps its last 10 characters.
            findViewById<TextView>(R.id.tv_time_p615).text =
                stringArrayExtra[2].substring(5, stringArrayExtra[2].length)
            currentStartTime = stringArrayExtra[0]
            currentEndTime = stringArrayExtra[1]
            refreshData()
        }
    }

    //获取应收对账单 --接口
    private fun getSellOrder() {
        // The keyword is taken from the search box when the list is refreshed, so clearing the box
        // before refreshData queries without a keyword and load-more pages keep the same keyword.
        val queryStr = currentSearch
        val params: MutableMap<String, Any> = HashMap()
        params["start_time"] = currentStartTime
        params["end_time"] = currentEndTime
        params["page"] = mPageNum
        params["sort"] = currentSort
        params["sortup"] = currentSortUp
        params["keyword"] = queryStr
        // Page size. succSellOrder compares the row count with 10 to decide whether more pages may
        // exist.
        params["limit"] = "10"
        val myparser =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryShouldReceivedDZDList"))
                .addAll(params)
                .toParser(object : SimpleParser<String>() {})
        // catch sits after onEach, so it handles failures of the await and also any exception
        // thrown inside succSellOrder. launchIn on lifecycleScope stops the job when the activity
        // is destroyed.
        loadJob = flow { emit(myparser.await()) }
            .onEach {
                // Logs the whole response body.
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }.launchIn(lifecycleScope)

    }


    /**
    &&&&&&&&&&&&&&&&&&&& Part2 : 成功和异常的回调的统一处理 &&&&&&&&&&&&&&&&&&&&
     * 1. succSellOrder
     * 1. erroSellOrder
    **/
    //成功的请求
    private fun succSellOrder(responses: String) {
        stopRefresh()
        // The totals are set before the code is checked, so they update even on a non-200 reply.
        val bean = JSON.parseObject(
            responses,
            ShouldReceivedDZDListBean::class.java
        )
        //设置总数
        setTotal(
            bean.fpreamount,
            bean.fbillsumamount,
            bean.fyjsamount,
            bean.fwjsamount
        )
        val code = bean.code
        if (code != null && code == 200) {
            val results = bean.result
            // The list is cleared only once a refresh gets a 200 response, so on failure the old
            // rows stay on screen and the flag is cleared.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list here means a refresh or the first load. The content is shown, then
            // swapped for the empty_data view if no rows came back.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (results.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!results.isNullOrEmpty()) {
                mPersons.addAll(results)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 keeps load-more active. For example, 7 rows calls
            // loadMoreEnd(false), which stops auto loading until the next refresh.
            if (results != null && results.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
        } else {
            UIUtils.showToastDefault(bean.message)
            // Rolls the page back on a failed load-more. For example, page 3 fails, mPageNum
            // returns to 2, and the next onLoadMore asks for 3 again.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            stateView?.showRetry()
        }
    }

    //设置总数
    private fun setTotal(
        fpreamount: String?,
        fbillsumamount: String?,
        fyjsamount: String?,
        fwjsamount: String?
    ) {
        // Each total is shown with its fixed label and the value formatted by
        // UIUtils.getTotalBigDecimal.
        findViewById<TextView>(R.id.tv_p615_total01).text ="预收："+UIUtils.getTotalBigDecimal(fpreamount)
        findViewById<TextView>(R.id.tv_p615_total02).text ="单据："+UIUtils.getTotalBigDecimal(fbillsumamount)
        findViewById<TextView>(R.id.tv_p615_total03).text ="已结："+UIUtils.getTotalBigDecimal(fyjsamount)
        findViewById<TextView>(R.id.tv_p615_total04).text ="未结："+UIUtils.getTotalBigDecimal(fwjsamount)
    }


    //异常的请求
    private fun erroSellOrder(error: Throwable?) {
        // The spinner stops even on failure, so a failed pull-to-refresh does not keep spinning.
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // Unlike a non-200 reply, a thrown error keeps the current rows and view state and only
        // shows the message.
        isRefresh = false
        UIUtils.showToastDefault( error!!.message)
    }

    //键盘搜索事件
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard search action starts a query and consumes the event. Other actions
        // return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    /**
    &&&&&&&&&&&&&&&&&&&& Part3 : 其他处理的公用操作 &&&&&&&&&&&&&&&&&&&&
     * 1. 停止刷新组件
    **/
    //停止刷新组件
    private fun stopRefresh() {
        // The spinner is only reset when it is showing, because load-more and button-driven
        // refreshes never start it.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p615_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p615_goods_refresh).isRefreshing = false
        }
    }
}
