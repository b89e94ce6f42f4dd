/*
 * Shows a paged, sortable and filterable list of statement rows loaded from one server endpoint,
 * with three summary amounts above the list. Sort taps, search submits, picker results and the
 * filter-clear button update the current* fields and then call refreshData, which resets to page 1
 * and cancels the previous request before getSellOrder posts all the fields as JSON. succSellOrder
 * parses the reply, updates the totals, and either replaces or extends mPersons, the list the
 * adapter draws from. Scrolling to the end raises mPageNum and requests the next page, and any
 * failure rolls the page number back.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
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
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 *
 * 应收对账单列表
 */
class ShouldReceivedDZDListActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    private var adapter: ShouldReceivedDZDListAdater? = null
    /**
     * The adapter holds this same list instance, so rows are changed here and shown with
     * notifyDataSetChanged rather than by passing a new list.
     */
    private val mPersons: MutableList<ShouldReceivedDZDListBean.ResultBean> = ArrayList()

    companion object{
        // Used as the extra key in every picker result read in onActivityResult; the three request
        // codes below pick the branch there.
        const val REQUEST_CODE_RETURE = "REQUEST_CODE_RETURE"
        const val REQUEST_CODE_TIME = 3//时间
        const val REQUEST_CODE_CLIENT = 5//客户
        const val REQUEST_CODE_GQDATA = 6//逾期天数
    }

    private var stateView: StateView? = null //加载页

    private var currentSort = 1 //排序参数:1总金额
    private var currentStartTime: String = ""
    private var currentEndTime: String = ""
    /**
     * Starts at 0, so the first changeSequenceData(1) from initData sets it to 1 (descending) and
     * shows the down arrow.
     */
    private var currentSortUp = 0 //排序参数1从大到小2从小到大
    private var currentGQData = "" //过期天数
    private var currentClient = "" //客户
    private var currentSearch = "" //搜索关键字
    /**
     * Holds the last started request, whether a refresh or a load-more, so that refreshData can
     * cancel it before a stale reply reaches the list.
     */
    private var loadJob: Job? = null
    // 加载数据相关
    private var mPageNum = 1
    /**
     * Set by refreshData and cleared by the next reply, so that only the first successful page
     * after a refresh clears mPersons.
     */
    private var isRefresh = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_should_received_all_dzd_layout)
        // initView has to run before initListener, because the item click listener is set through
        // adapter?. and would do nothing while the adapter is still null.
        initView()
        initData()
        initListener()
    }


    private fun initView() {
        // The loading, empty and retry views are injected into this FrameLayout; the retry view
        // uses the empty_data layout, so showRetry also serves as the "no data" screen.
        val controller = StateView.inject(findViewById<FrameLayout>(R.id.fl_p613_goods_content))
        stateView = controller
        stateView?.setRetryResource(R.layout.empty_data)

        val mSwipeRefresh =
            findViewById<SwipeRefreshLayout>(R.id.sw_p613_goods_refresh)
        mSwipeRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))


        findViewById<RecyclerView>(R.id.rv_p613_goods).layoutManager = LinearLayoutManager(this)
        adapter = ShouldReceivedDZDListAdater(R.layout.goods_p613_item_layout, mPersons)
        // With auto load-more on, the adapter calls onLoadMore when the last row comes into view,
        // as long as the previous page ended with loadMoreComplete.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_p613_goods).adapter = adapter

        findViewById<EditText>(R.id.et_p613_goods_search).setOnEditorActionListener(this)
    }

    private fun initData() {
        changeSequenceData(1);
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p613_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p613_result).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.ll_p613_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p613_result).visibility = View.GONE
        }

        // 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.sw_p613_goods_refresh).setOnRefreshListener {
            refreshData()
        }
        // 删除
        findViewById<ImageView>(R.id.iv_p613_goods_delete).setOnClickListener {
            // The box is cleared before refreshData reads it, so the new request is sent with an
            // empty keyword.
            findViewById<EditText>(R.id.et_p613_goods_search).setText("")
            refreshData()
        }
        // 返回
        findViewById<ImageView>(R.id.iv_p613_goods_back).setOnClickListener {
            finish()
        }
        // stateview
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //总金额排序
        findViewById<TextView>(R.id.tv_totalsort_p613).setOnClickListener {
            changeSequenceData(1)
        }
        //删除已选类型
        findViewById<ImageView>(R.id.iv_p613_filtdelete).setOnClickListener {
            findViewById<TextView>(R.id.tv_gqdata_p613).setText("过期天数")
            currentGQData = ""
            findViewById<TextView>(R.id.tv_client_p613).setText("客户")
            currentClient = ""
            findViewById<TextView>(R.id.tv_time_p613).setText("时间")
            currentStartTime = ""
            currentEndTime = ""
            refreshData()
        }

        //客户
        findViewById<TextView>(R.id.tv_client_p613).setOnClickListener {
            var intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_SHOULD_RECEIVED_DZD)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }
        //时间
        findViewById<TextView>(R.id.tv_time_p613).setOnClickListener {
            var intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra("FROM_INDEX", TimerListActivity.FROM_SHOULD_RECEIVED_DZD)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }

        //逾期天数
        findViewById<TextView>(R.id.tv_gqdata_p613).setOnClickListener {
            var intent = Intent(this, TimeSelectActivity::class.java)
            intent.putExtra("FROM_INDEX", TimeSelectActivity.FROM_SHOULD_RECEIVED_DZD)
            baseStartActivityForResult(intent, REQUEST_CODE_GQDATA)
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            val resultBean = mPersons[position]
            var list: ArrayList<String?> = ArrayList<String?>()
            list.add(resultBean.fTranNumber)
            val intent = Intent(this, ShouldReceivedDZDListDetailActivity::class.java)
            intent.putExtra(
                "FROM_BEAN",
                list as Serializable
            )
            baseStartActivity(intent)
        }

    }

    private fun changeSequenceData(sequence: Int) {
        val drawableDow = UIUtils.getDrawable(R.mipmap.ic_arrow_down_gray)
        // setCompoundDrawables draws with the drawable's existing bounds, so both arrows are given
        // a fixed 20x12 size first.
        drawableDow?.setBounds(0, 0, 20, 12)
        val drawableUp = UIUtils.getDrawable(R.mipmap.ic_arrow_up_gray)
        drawableUp?.setBounds(0, 0, 20, 12)
        this.currentSort = sequence
        // Only sort 1 toggles direction: 1 becomes 2 with the up arrow, and 0 or 2 becomes 1 with
        // the down arrow. Any other sequence only stores currentSort and keeps the direction.
        if (this.currentSort == 1) {
            if (this.currentSortUp == 1) {
                this.currentSortUp = 2
                findViewById<TextView>(R.id.tv_totalsort_p613).setCompoundDrawables(null, null, drawableUp, null);
            } else {
                this.currentSortUp = 1
                findViewById<TextView>(R.id.tv_totalsort_p613).setCompoundDrawables(null, null, drawableDow, null);
            }
        }
        refreshData()
    }

    override fun onLoadMore() {
        // The page is advanced before the request, and succSellOrder or erroSellOrder step it back
        // if that page fails.
        mPageNum++
        getSellOrder()
    }

    /**
     * @description 刷新数据，初始化加载数据
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        // The keyword is read only here, so text typed but not yet submitted does not affect later
        // load-more pages.
        currentSearch = findViewById<EditText>(R.id.et_p613_goods_search).text.toString().trim()
        loadJob?.cancel()
        getSellOrder()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without a result intent leaves the filters unchanged; resultCode is not
        // checked.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TIME -> {
                val stringExtra = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (stringExtra == null || stringExtra.isEmpty()) {
                    return
                }
                // The list must have at least three entries: [0] and [1] are the start and end
                // sent to the server, and [2] is the label with its first five characters removed,
                // so a 12-character label shows its last 7.
                findViewById<TextView>(R.id.tv_time_p613).setText(stringExtra[2].substring(5, stringExtra[2].length))
                currentStartTime = stringExtra[0]
                currentEndTime = stringExtra[1]
                refreshData()
            }

            REQUEST_CODE_CLIENT -> {
                val clientList = data.getStringArrayListExtra(REQUEST_CODE_RETURE)
                if (clientList == null || clientList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_client_p613).setText(clientList[0])
                // The label shows entry 0, while entry 5 is the value sent as client, so the list
                // needs at least six entries.
                currentClient = clientList[5]
                refreshData()
            }

            REQUEST_CODE_GQDATA -> {
                val gqdata = data.getStringExtra(REQUEST_CODE_RETURE)
                if (UIUtils.isNull(gqdata)) {
                    return
                }
                findViewById<TextView>(R.id.tv_gqdata_p613).setText(gqdata)
                // The same string is used as both the label and the filter value; isNull has
                // already returned for a missing value.
                currentGQData = gqdata!!
                refreshData()
            }
        }
    }

    /**
     * 请求列表
     */
    private fun getSellOrder() {
        // The keyword is taken from the search box when the list is refreshed, so load-more pages
        // keep using the same keyword.
        var search = currentSearch
        val map: MutableMap<String, Any?> = HashMap()
        map["start_time"] = currentStartTime
        map["end_time"] = currentEndTime
        map["page"] = mPageNum
        map["sort"] = currentSort
        map["sortup"] = currentSortUp
        map["client"] = currentClient
        map["gqdata"] = currentGQData
        map["keyword"] = search
        // The page size of 10 sent here matches the size == 10 check in succSellOrder that decides
        // whether more pages may exist.
        map["limit"] = "10"
        map["fname"] = UIUtils.getUserBean().strUser
        val await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryShouldReceivedDZDList01"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited response. Because catch sits after onEach, an
        // exception thrown inside succSellOrder, such as a parse failure, also reaches
        // erroSellOrder. launchIn ties the request to the activity's lifecycleScope.
        loadJob = flow { emit(await.await()) }
            .onEach { response ->
                KLog.e(javaClass, "exception", response)
                succSellOrder(response)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val sellOrder = JSON.parseObject(responses, ShouldReceivedDZDListBean::class.java)
        // The totals are updated before the code check, so a reply with a failure code still
        // refreshes the three amounts from whatever it carries.
        setTotal(sellOrder.fbillsumamount, sellOrder.fyjsamount, sellOrder.fwjsamount)
        if (sellOrder.code == null || sellOrder.code != 200) {
            UIUtils.showToastDefault(sellOrder.message)
            // A failed load-more (page above 1) steps the page back and marks load-more as failed,
            // so the same page is requested again on retry. A failed first page keeps the old rows
            // but shows the retry view.
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            stateView?.showRetry()
            return
        }
        var resultsBeans = sellOrder.result
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // The list is empty only on the first page after a refresh, or when nothing has loaded
        // yet. An empty result there shows the empty_data retry view, and notifyDataSetChanged
        // clears the rows that were just removed.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (resultsBeans == null || resultsBeans.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (resultsBeans != null && resultsBeans.isNotEmpty()) {
            mPersons.addAll(resultsBeans)
            adapter?.notifyDataSetChanged()
        }
        // A full page of 10 rows allows another load-more, while 7 rows calls loadMoreEnd. A last
        // page of exactly 10 rows leads to one more request, which returns nothing and ends
        // loading.
        if (resultsBeans != null && resultsBeans.size == 10) {
            adapter?.loadMoreModule?.loadMoreComplete()
        } else {
            adapter?.loadMoreModule?.loadMoreEnd()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTotal(fbillsumamount: String?, fyjsamount: String?, fwjsamount: String?) {
        // Each amount is formatted by UIUtils.getTotalBigDecimal and shown after its label: bills,
        // settled and unsettled.
        findViewById<TextView>(R.id.tv_p613_total02).setText("单据："+UIUtils.getTotalBigDecimal(fbillsumamount))
        findViewById<TextView>(R.id.tv_p613_total03).setText("已结："+UIUtils.getTotalBigDecimal(fyjsamount))
        findViewById<TextView>(R.id.tv_p613_total04).setText("未结："+UIUtils.getTotalBigDecimal(fwjsamount))

    }

    /**
     * Unlike the failure-code branch, this keeps the current rows and view state and only shows
     * the exception message.
     */
    private fun erroSellOrder(exception: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(exception.message)
    }

    private fun stopRefresh() {
        // Called at the start of both result handlers so the pull-to-refresh spinner stops whether
        // the request succeeded or failed.
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p613_goods_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p613_goods_refresh).isRefreshing = false
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action triggers a refresh and returns true to consume the
        // event. Other actions return false and keep their default behavior.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

}
