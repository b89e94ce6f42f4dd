/*
 * Shows a paged, searchable list of purchase orders from the server, with filter chips, a date
 * range picked on a timer screen, and a separate filter screen. Search, swipe, retry and every
 * filter change go through refreshData, which cancels the running request, returns to page 1,
 * snapshots the search text and calls getSellOrder. Load-more only bumps the page and calls
 * getSellOrder. Each response passes through succSellOrder into getNewData, which replaces or
 * extends mPerson, the list the adapter shares. The add button first asks the server for access
 * before opening the add screen.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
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
import com.MibeNex.app.adapter.PurchaseOrderAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FiltResultBean
import com.MibeNex.app.bean.PurchaseOrder02Bean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

/** 采购订单列表 */
class PurchaseOrderListActivity : BaseActivity() ,OnLoadMoreListener, TextView.OnEditorActionListener {

    companion object{
        const val FROM_FBILLNO = "FROM_FBILLNO"
        /**
         * Request code for the filter screen; it is also sent to that screen as the FROM_INDEX
         * extra.
         */
        private const val REQUEST_CODE_FILT = 3
        /**
         * Request code for the timer screen, whose reply is a string list read under RESULT_BEAN.
         */
        private const val REQUEST_CODE_TIMER = 6
        const val FROM_INDEX="FROM_INDEX"
        const val RESULT_BEAN ="RESULT_BEAN"
    }

    private var stateView: StateView?=null
    private var adapter: PurchaseOrderAdater?=null
    /**
     * Filter codes sent as fstatus, fclosed and ffinish; 0 means unfiltered, otherwise status is 1
     * or 2, closed is 3 or 5 and finish is 6 or 7, as set by setStatus or by the filter screen's
     * findex.
     */
    private var currentStatus = 0
    private var currentFinish = 0
    private var currentClosed = 0
    /**
     * Page number: refreshData sets it to 1, onLoadMore increments it and erroSellOrder rolls it
     * back.
     */
    private var mPageNum = 0
    /**
     * The adapter is built over this list, so it is changed in place and followed by
     * notifyDataSetChanged; item clicks index into it by position.
     */
    private val mPerson = ArrayList<PurchaseOrder02Bean.ResultBean.OrderBean>()
    /**
     * Set by refreshData so that the next successful response clears mPerson before appending; it
     * is cleared after that response or on failure.
     */
    private var isRefresh = false
    /**
     * Search text captured at refresh time, so later pages keep the same keyword even if the box
     * has been edited since.
     */
    private var currentSearch = ""
    /**
     * Handle of the latest list request; refreshData cancels it so a stale page cannot land after
     * the list is reset.
     */
    private var sellOrderJob: Job? = null
    /**
     * Index 0 and index 1 are sent as start_time and end_time, so the list must hold at least two
     * entries before any request.
     */
    private val mListResult = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_list_layout)
        initView()
        initData()
        initListener()
    }
    private fun initView() {
        // Empty_data is the retry layout, so showRetry shows the empty state and tapping it
        // reaches the retry listener below.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p398))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p398).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_parent_p398).layoutManager = LinearLayoutManager(
            this@PurchaseOrderListActivity, RecyclerView.VERTICAL, false)
        adapter = PurchaseOrderAdater(R.layout.sell_order_item_layout,mPerson)
        adapter?.loadMoreModule?.isAutoLoadMore = true//自动加载
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_parent_p398).adapter=adapter
        findViewById<EditText>(R.id.et_search_p398).setOnEditorActionListener(this)
    }

    private fun initData() {
        // A bill number passed in by the caller fills the search box, so the first refresh already
        // searches by it.
        val fBillNO = intent.getStringExtra(FROM_FBILLNO)
        findViewById<EditText>(R.id.et_search_p398).setText(UIUtils.nullClear(fBillNO))
        // Two empty dates make the reads of index 0 and 1 in getSellOrder valid before any date is
        // picked.
        mListResult.addAll(arrayListOf("",""))
        refreshData()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_add_p398).setOnClickListener {
            //查询是否有添加权限
            permissionHttp()
        }
        // The image shows the result panel; tapping the panel hides it again.
        findViewById<ImageView>(R.id.iv_p398_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p398_result).visibility=View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.ll_p398_result).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_p398_result).visibility=View.GONE
        }
        findViewById<ImageView>(R.id.iv_back_p398).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p398).setOnRefreshListener { refreshData() }
        // Clearing the text also refreshes at once, so the list drops the keyword without a search
        // action.
        findViewById<ImageView>(R.id.iv_delete_p398).setOnClickListener {
            findViewById<EditText>(R.id.et_search_p398).setText("")
            refreshData()
        }
        findViewById<TextView>(R.id.tv_timer_p398).setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX,TimerListActivity.FROM_PURCHASE_ORDER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        // Resets both dates and, through setStatus(0), all three filter codes and chip
        // backgrounds, then reloads.
        findViewById<ImageView>(R.id.iv_delete_filt_p398).setOnClickListener {
            mListResult.clear()
            mListResult.addAll(arrayListOf("",""))
            setStatus(0)
        }
        // The chips come in pairs (check/uncheck, closed/unclosed, finish/unfinish); each tap sets
        // one code and refreshes.
        findViewById<TextView>(R.id.tv_check_p398).setOnClickListener {
            setStatus(1)
        }
        findViewById<TextView>(R.id.tv_uncheck_p398).setOnClickListener {
            setStatus(2)
        }
        findViewById<TextView>(R.id.tv_closed_p398).setOnClickListener {
            setStatus(3)
        }
        findViewById<TextView>(R.id.tv_unclosed_p398).setOnClickListener {
            setStatus(5)
        }
        findViewById<TextView>(R.id.tv_finish_p398).setOnClickListener {
            setStatus(6)
        }
        findViewById<TextView>(R.id.tv_unfinish_p398).setOnClickListener {
            setStatus(7)
        }
        stateView?.setOnRetryClickListener(
            object : StateView.OnRetryClickListener {
                override fun onRetryClick() {
                    refreshData()
                }
            })
        findViewById<ImageView>(R.id.iv_filt_p398).setOnClickListener {
            val intent = Intent(this, FiltListActivity::class.java)
            intent.putExtra(FROM_INDEX,REQUEST_CODE_FILT)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }
        // The cast relies on OrderBean being Serializable so it can travel under
        // SINGLE_ORDER_DATA.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val singleData = mPerson[position]
            val intent = Intent(this, PurchaseOrderDetailActivity::class.java)
            intent.putExtra("SINGLE_ORDER_DATA", singleData as Serializable)
            baseStartActivity(intent)
        }
    }

    private fun permissionHttp() {
        // Access check for form "71" and function "New", tagged with the device model and the
        // current user name.
        val orderData= HashMap<String,Any>()
        orderData["ffrm"] = "71"
        orderData["fapp"] = "SYERP"
        orderData["ffunc"] = "New"
        orderData["FSrcMac"] = "1"
        orderData["Fstation"] = Build.MODEL
        orderData["fname"] = UIUtils.getUserBean().strUser
        // An exception thrown in succPermissionOrder is upstream of catch, so it ends as a toast
        // in erroPermissionOrder.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(orderData)
            .toFlow<String>()
            .onEach { succPermissionOrder(it) }
            .catch { erroPermissionOrder(it) }
            .launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        // The code must come back as an integer; 200 opens the add screen, and anything else shows
        // the server message.
        val code = jsonObject["code"] as Int
        if (code ==  200) baseStartActivity(Intent(this, AddPurchaseOrderActivity::class.java))
        else UIUtils.showToastDefault(jsonObject["message"] as String)
    }

    @SuppressLint("SetTextI18n")
    private fun setStatus(code: Int) {
        when(code){
            0 -> {
                findViewById<TextView>(R.id.tv_check_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_closed_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_unclosed_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_unfinish_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_finish_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 0
                currentClosed = 0
                currentFinish = 0
            }
            1 -> {
                findViewById<TextView>(R.id.tv_check_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_uncheck_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 1
            }
            2 -> {
                findViewById<TextView>(R.id.tv_uncheck_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_check_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentStatus = 2
            }
            3 -> {
                findViewById<TextView>(R.id.tv_closed_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_unclosed_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentClosed = 3
            }
            5 -> {
                findViewById<TextView>(R.id.tv_unclosed_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_closed_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentClosed = 5
            }
            6 -> {
                findViewById<TextView>(R.id.tv_finish_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_unfinish_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentFinish = 6
            }
            7 -> {
                findViewById<TextView>(R.id.tv_unfinish_p398).background = UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)
                findViewById<TextView>(R.id.tv_finish_p398).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentFinish = 7
            }
        }
        refreshData()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshData() {
        sellOrderJob?.cancel()
        // Together with isRefresh, this makes the next response replace the list instead of
        // appending to it.
        mPageNum = 1
        isRefresh = true
        currentSearch = findViewById<EditText>(R.id.et_search_p398).text.toString().trim()
        getSellOrder()
    }

    override fun onLoadMore() {
        // Unlike refreshData, nothing is cancelled here; erroSellOrder undoes the increment if the
        // page fails.
        mPageNum++
        getSellOrder()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            //筛选
            REQUEST_CODE_FILT -> {
                val result = data.getParcelableArrayListExtra<FiltResultBean>("FILT_BEAN")
                if (result.isNullOrEmpty()) return
                KLog.e(javaClass,"exception", arrayOf(result))
                // Entries are found by name; the client, seller and supplier are not sent by this list.
                val filt = result.associateBy { it.fkey }
                mListResult.clear()
                mListResult.addAll(arrayListOf(filt["start"]!!.fvalue!!, filt["end"]!!.fvalue!!))
                currentStatus = filt["status"]!!.findex
                currentClosed = filt["close"]!!.findex
                currentFinish = filt["zhixing"]!!.findex
                refreshData()
            }
            //日期
            REQUEST_CODE_TIMER -> {
                val result = data.getStringArrayListExtra(RESULT_BEAN)
                if (result.isNullOrEmpty()) return
                //1.取出开始和结束日期赋值，然后再联网请求
                findViewById<TextView>(R.id.tv_timer_p398).text = result[2].substring(5,result[2].length)
                // Only the first two of these seven entries are read by getSellOrder.
                val listResult = arrayListOf(result[0],result[1],"","","","","")
                mListResult.clear()
                mListResult.addAll(listResult)
                refreshData()//走请求
            }
        }
    }

    /** 获取购货订单 */
    @SuppressLint("SetTextI18n")
    private fun getSellOrder() {
        //模糊查询
        val key = currentSearch
        val orderData= HashMap<String,Any>()
        orderData["start_time"] = mListResult[0]
        orderData["end_time"] = mListResult[1]
        orderData["fstatus"] = currentStatus
        orderData["fclosed"] = currentClosed
        orderData["ffinish"] = currentFinish
        orderData["keyword"] = key
        // The page size of 10 must match the full-page check in getNewData.
        orderData["limit"] = "10"
        orderData["page"] = mPageNum
        orderData["objid"] = "70000071"
        orderData["ismerge"] = getQueryType("71")
        // Storing the job lets the next refreshData cancel this request.
        sellOrderJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000071"))
            .addAll(orderData)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass,"exception", arrayOf(it))
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass,"exception", arrayOf(it.message))
                erroSellOrder(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * Stops the spinner and, for pages after the first, restores the page number and marks
     * load-more failed so the user can retry the same page.
     */
    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succSellOrder(responses: String) {
        stopRefresh()
        // A parse failure here throws inside onEach and reaches erroSellOrder through catch.
        val sellOrderBean = JSON.parseObject(responses, PurchaseOrder02Bean::class.java)
        val code = sellOrderBean.code
        // A missing or non-200 code keeps the rows already shown and only reports the server
        // message.
        if(code==null || code != 200) {
            UIUtils.showToastDefault(sellOrderBean.message)
            isRefresh = false
        } else {
            getNewData(sellOrderBean)
            shwoResult(sellOrderBean)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun shwoResult(sellOrderBean: PurchaseOrder02Bean?) {
        // Quantity and amount totals are taken only from page 1, since later pages repeat the
        // totals for the same query.
        if(1 == mPageNum){
            findViewById<TextView>(R.id.tv_p398_num).text = String.format("数量：%s", UIUtils.getNumBigDecimal(sellOrderBean?.qty))
            findViewById<TextView>(R.id.tv_p398_total).text = String.format("金额：%s",UIUtils.getTotalBigDecimal(sellOrderBean?.total))
        }
    }

    private fun getNewData(sellOrderBean: PurchaseOrder02Bean) {
        val result = sellOrderBean.result
        val list = result?.order
        // Clearing happens once per refresh, before the first page is appended.
        if(isRefresh){
            mPerson.clear()
            isRefresh = false
        }
        // An empty list first shows content, then switches to the empty layout if the page brought
        // no rows, so a query with zero results shows empty_data.
        if(mPerson.isEmpty()) {
            stateView?.showContent()
            if (list.isNullOrEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if(!list.isNullOrEmpty()) {
            mPerson.addAll(list)
            adapter?.notifyDataSetChanged()
        }
        //如果还有更多数据，则下面adapter?.loadMoreModule?.loadMoreEnd()不能写，否则下次分页加载不出来
        if(list!=null&&list.size==10) adapter?.loadMoreModule?.loadMoreComplete()
        else adapter?.loadMoreModule?.loadMoreEnd()
    }

    private fun stopRefresh() {
        // Only a running spinner is stopped, so load-more responses leave the view as it is.
        if(findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p398).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p398).isRefreshing=false
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The IME search key reloads with the current text and consumes the event; other actions
        // return false for default handling.
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                refreshData()
                return true
            }
        }
        return false
    }
}
