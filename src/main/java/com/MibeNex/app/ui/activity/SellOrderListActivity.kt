/*
 * Shows a paged, searchable list of sales orders fetched from the server by POST. The list can be
 * narrowed by three status groups, a time range returned by a child screen, or a condition filter
 * returned by another child screen. Every change of search text or filter goes through
 * refreshData, which cancels the running request, resets to page 1, snapshots the search box and
 * calls getSellOrder. Scrolling to the end calls onLoadMore, which requests the next page with the
 * same filters. Paging state, the filter fields and the mPerson list are shared between the
 * request code and the adapter. When fromIndex is non-zero, tapping an order returns its bill data
 * to the caller instead of opening its detail screen.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOrderAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FiltResultBean
import com.MibeNex.app.bean.SellOrder02Bean
import com.MibeNex.app.utils.KLog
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
 * 销售单
 */
class SellOrderListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {
    /**
     * Page number sent as "page", starting at 1. refreshData sets it to 1 and onLoadMore
     * increments it. A failed load-more steps it back so that the next attempt asks for the same
     * page again.
     */
    private var mPageNum = 0
    /**
     * Backing list handed to the adapter, so the adapter's click positions index straight into it.
     * It is only changed in succSellOrder, and adapter notifications follow each change.
     */
    private val mPerson = ArrayList<SellOrder02Bean.ResultBean.OrderBean>()
    private var adapter: SellOrderAdater? = null//适配器

    private var stateView: StateView? = null//多种状态View切换
    /**
     * The first two entries are sent as start_time and end_time, so the list must always hold at
     * least two entries before getSellOrder runs. initData and the filter reset seed it with two
     * empty strings. The timer result stores seven entries, of which only the first two are read.
     */
    private val mListResult = ArrayList<String>()
    private var currentStatus = 0 //0--全部    1--审核    2--未审核
    private var currentClosed = 0 //0--全部    3--关闭    5--未关闭
    private var currentFinish = 0 //0--全部    6--完结    7--未完结
    /**
     * Tells succSellOrder to clear mPerson before appending the response. It is reset after that
     * clear, and on any failure, so later pages append.
     */
    private var isRefresh = false //是否下拉刷新
    /**
     * 0 means browse mode, where an item tap opens the detail screen. Any other value makes an
     * item tap return the bill through setFBillnoResult.
     */
    private var fromIndex = 0
    /**
     * Holds the latest list request. Load-more also assigns it, so a refresh cancels an in-flight
     * page load too, and a slow earlier response cannot append into the new list.
     */
    private var mSellJob: Job? = null
    /**
     * Snapshot of the search box, taken only in refreshData. Load-more pages therefore keep the
     * keyword of the last search even if the box has been edited since.
     */
    private var currentSearch = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_order_list_layout)

        // initView must run first because it creates the adapter and stateView, which refreshData
        // in initData and the listeners in initListener use.
        initView()
        initData()
        initListener()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        // The StateView wraps the root frame. Its retry layout is the empty_data layout, which
        // succSellOrder shows when the first page comes back empty. Tapping it refreshes.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p390))//多种状态view
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p390).setColorSchemeColors(UIUtils.getColor(R.color.main_blue)) //下拉刷新的颜色

        findViewById<SlideRecyclerView>(R.id.rv_parent_p390).setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        // The delete view must be registered here, or the child click listener set in initListener
        // never fires for it.
        adapter = SellOrderAdater(R.layout.sell_order_item_layout, mPerson).apply {
            addChildClickViewIds(R.id.tv_sell_order_item_delete)
        }
        // With auto load-more on, the adapter calls onLoadMore when the list is scrolled near its
        // end, until loadMoreEnd is called.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<SlideRecyclerView>(R.id.rv_parent_p390).setAdapter(adapter)
        findViewById<EditText>(R.id.et_search_p390).setOnEditorActionListener(this)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // A bill number passed by the caller fills the search box. The first refreshData reads the
        // box, so the first request already searches for that bill.
        val fBillNo = intent.getStringExtra(FROM_FBILLNO)
        findViewById<EditText>(R.id.et_search_p390).setText(UIUtils.nullClear(fBillNo))
        fromIndex = intent.getIntExtra(FROM_INDEX, 0)
        mListResult.addAll(arrayListOf("", ""))
        refreshData()//获取数据
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        // Opening the add screen first asks the server for permission; see succPermissionOrder.
        findViewById<TextView>(R.id.tv_add_p390).setOnClickListener { permissionHttp() }
        findViewById<ImageView>(R.id.iv_p390_result).setOnClickListener { findViewById<LinearLayout>(R.id.ll_p390_result).setVisibility(View.VISIBLE) }
        findViewById<LinearLayout>(R.id.ll_p390_result).setOnClickListener { findViewById<LinearLayout>(R.id.ll_p390_result).setVisibility(View.GONE) }
        findViewById<ImageView>(R.id.iv_back_p390).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p390).setOnRefreshListener { refreshData() }
        // Clearing the box alone would not change results, because the keyword is only read in
        // refreshData.
        findViewById<ImageView>(R.id.iv_delete_p390).setOnClickListener { findViewById<EditText>(R.id.et_search_p390).setText("");  refreshData() }
        // Resets the time range to two empty strings. setStatus(0) then resets all three status
        // groups and refreshes.
        findViewById<ImageView>(R.id.iv_delete_filt_p390).setOnClickListener { mListResult.clear();mListResult.addAll(arrayListOf("","")); setStatus(0) }
        //审核
        findViewById<TextView>(R.id.tv_check_p390).setOnClickListener { setStatus(1) }
        findViewById<TextView>(R.id.tv_uncheck_p390).setOnClickListener { setStatus(2) }
        //关闭
        findViewById<TextView>(R.id.tv_closed_p390).setOnClickListener { setStatus(3) }
        findViewById<TextView>(R.id.tv_unclosed_p390).setOnClickListener { setStatus(5) }
        //完结
        findViewById<TextView>(R.id.tv_finish_p390).setOnClickListener { setStatus(6) }
        findViewById<TextView>(R.id.tv_unfinish_p390).setOnClickListener { setStatus(7) }
        //失败点击
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() = refreshData()
        })
        //时间筛选
        findViewById<TextView>(R.id.tv_timer_p390).setOnClickListener {
            // The chosen range comes back in onActivityResult under REQUEST_CODE_TIMER.
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_SELL_ORDER)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        //条件筛选
        findViewById<ImageView>(R.id.iv_filt_p390).setOnClickListener {
            val intent = Intent(this, FiltListActivity::class.java)
            intent.putExtra(FROM_INDEX, FiltListActivity.FROM_SELL_ORDER)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT)
        }
        //单条订单点击进入详情或返回单号
        adapter?.setOnItemClickListener { _, _, position ->
            if (fromIndex == 0) {
                val bean = mPerson[position]
                val intent = Intent(this, SellOrderDetailActivity::class.java)
                intent.putExtra("SINGLE_ORDER_DATA", bean)
                baseStartActivity(intent)
            } else setFBillnoResult(position)
        }
        // The delete child only shows a toast. The slide menu is closed after any child click.
        adapter?.setOnItemChildClickListener { _, view, _ ->
            when (view.id) { R.id.tv_sell_order_item_delete -> UIUtils.showToastDefault("删除") }
            findViewById<SlideRecyclerView>(R.id.rv_parent_p390).closeMenu()
        }
    }

    /**
     * 返回单号点击
     */
    private fun setFBillnoResult(position: Int) {
        // The result extra is only added when fromIndex equals FROM_PURCHASE_APPLY. For any other
        // non-zero fromIndex the caller gets RESULT_OK with an empty intent.
        val bean = mPerson[position]
        // Result order is "81", bill number, inter ID as text, customer name, customer ID as text.
        val list_result = arrayListOf("81", bean.fBillNo, bean.fInterID.toString(), bean.fcustidname, bean.fCustID.toString())
        val intent = Intent()
        when (fromIndex) { FROM_PURCHASE_APPLY -> intent.putExtra("SUPPLIER_REQUEST_BEAN", list_result) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 设置状态样式
     * 0--全部    1--审核    2--未审核
     * 0--全部    3--关闭    5--未关闭
     * 0--全部    6--完结    7--未完结
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setStatus(index: Int) {
        // Each group holds two buttons that exclude each other. Picking one highlights it, greys
        // its sibling and sets only that group's field. For example, tapping closed then unclosed
        // sets currentClosed to 3 and then 5, while currentStatus and currentFinish stay as they
        // were. Index 0 greys all six buttons and zeroes all three fields. Every call ends with a
        // refresh.
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.tv_check_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_uncheck_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_closed_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_unclosed_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_unfinish_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_finish_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                currentStatus = 0
                currentClosed = 0
                currentFinish = 0
            }
            1 -> { findViewById<TextView>(R.id.tv_check_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_uncheck_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentStatus = index }
            2 -> { findViewById<TextView>(R.id.tv_uncheck_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_check_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentStatus = index }
            3 -> { findViewById<TextView>(R.id.tv_closed_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_unclosed_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentClosed = index }
            5 -> { findViewById<TextView>(R.id.tv_unclosed_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_closed_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentClosed = index }
            6 -> { findViewById<TextView>(R.id.tv_finish_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_unfinish_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentFinish = index }
            7 -> { findViewById<TextView>(R.id.tv_unfinish_p390).setBackground(UIUtils.getDrawable(R.drawable.blue_rectangle_corner_thick_line)); findViewById<TextView>(R.id.tv_finish_p390).setBackground(UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)); currentFinish = index }
        }
        //刷新
        refreshData()
    }

    /**
     * 刷新
     */
    private fun refreshData() { mSellJob?.cancel(); mPageNum = 1; isRefresh = true; currentSearch = findViewById<EditText>(R.id.et_search_p390).text.toString().trim(); getSellOrder() }

    /**
     * 加载更多
     */
    override fun onLoadMore() { mPageNum++; getSellOrder() }

    /**
     * A result without data returns early, which covers a child screen closed without choosing.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_FILT -> {
                // An empty or missing list leaves the current filters unchanged.
                val filtBeans = data.getParcelableArrayListExtra<FiltResultBean>(FILT_BEAN)
                if (filtBeans == null || filtBeans.isEmpty()) return
                KLog.e(javaClass, "exception", filtBeans)
                // Entries are found by name; the client, seller and supplier are not sent by this list.
                val filt = filtBeans.associateBy { it.fkey }
                mListResult.clear()
                // Start and end entries must be present with non-null values, and so must the
                // status, close and zhixing entries; otherwise the not-null assertions throw.
                // Their findex values replace the three status fields directly, without updating
                // the button highlights.
                mListResult.addAll(arrayListOf(filt["start"]!!.fvalue!!, filt["end"]!!.fvalue!!))
                currentStatus = filt["status"]!!.findex
                currentClosed = filt["close"]!!.findex
                currentFinish = filt["zhixing"]!!.findex
                refreshData()
            }
            REQUEST_CODE_TIMER -> {
                val stringArrayListExtra = data.getStringArrayListExtra(RESULT_BEAN)
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) return
                // The third entry becomes the timer button's text with its first five characters
                // dropped, so it needs at least five characters.
                findViewById<TextView>(R.id.tv_timer_p390).setText(stringArrayListExtra.get(2).substring(5,stringArrayListExtra[2].length))
                // Padded to seven entries, of which getSellOrder reads only indexes 0 and 1.
                val list = arrayListOf(stringArrayListExtra[0], stringArrayListExtra[1], "", "", "", "", "")
                mListResult.clear()
                mListResult.addAll(list)
                refreshData()
            }
        }
    }

    /** -- http --- -- http --- -- http --- -- http --- -- http --- -- http --- -- http --- -- http --- -- http --- **/

    /**
     * 新增权限检查
     */
    private fun permissionHttp() {
        val map = HashMap<String, Any?>()
        map["fapp"] = "SYERP"
        map["ffrm"] = "81"
        map["ffunc"] = "New"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess")).addAll(map).toParser(object : SimpleParser<String>() {})
        // A single request wrapped in a flow. catch sits downstream of onEach, so an exception
        // thrown while handling the response also ends up in erroPermissionOrder. Launching in
        // lifecycleScope cancels the request when the activity is destroyed.
        flow { emit(await.await()) }
                .onEach { succPermissionOrder(it) }
                .catch { erroPermissionOrder(it) }
                .launchIn(lifecycleScope)
    }
    private fun erroPermissionOrder(it: Throwable) = UIUtils.showToastDefault(it.message)
    private fun succPermissionOrder(responses: String) {
        // Only a code of 200 opens the add screen. Any other code shows the server's message.
        val obj = JSON.parseObject(responses) as Map<*, *>
        val intCode = obj["code"] as Int
        if (intCode == 200) {
            baseStartActivity(Intent(this, AddSellOrderActivity::class.java))
        } else UIUtils.showToastDefault(obj["message"] as String)
    }

    /**
     * 销售订单
     */
    private fun getSellOrder() {
        // Builds the request from the shared state left by refreshData or onLoadMore: the time
        // range, the three status fields, the keyword snapshot and the page number.
        val map = HashMap<String, Any?>()
        map["start_time"] = mListResult[0]
        map["end_time"] = mListResult[1]
        map["fstatus"] = currentStatus
        map["fclosed"] = currentClosed
        map["ffinish"] = currentFinish
        map["keyword"] = currentSearch
        // The page size is sent as text. succSellOrder compares the returned row count against the
        // same 10 to decide whether more pages exist.
        map["limit"] = "10" // 每页10条
        map["page"] = mPageNum
        map["objid"] = "70000081"
        map["ismerge"] = getQueryType("81")
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000081")).addAll(map).toParser(object : SimpleParser<String>() {})
        // As with the permission request, catch also receives exceptions from succSellOrder, so a
        // response that fails to parse goes through erroSellOrder.
        mSellJob = flow { emit(await.await()) }
                .onEach { KLog.e(javaClass, "exception", it);succSellOrder(it) }
                .catch { KLog.e(javaClass, "exception", it.message); erroSellOrder(it) }
                .launchIn(lifecycleScope)
    }
    /**
     * Stops the spinner, rolls back the page on a failed load-more and drops the pending clear, so
     * a later load-more does not wipe the list.
     */
    private fun erroSellOrder(error: Throwable) { stopRefresh(); failLoadMore(); isRefresh = false; UIUtils.showToastDefault(error.message) }
    /**
     * The rollback only happens for pages above 1. For example, if page 3 fails, mPageNum becomes
     * 2, and the next onLoadMore asks for page 3 again. A failed page 1 leaves mPageNum at 1.
     */
    private fun failLoadMore() { if (mPageNum > 1) { mPageNum--; adapter?.loadMoreModule?.loadMoreFail() } }
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, SellOrder02Bean::class.java)
        when(bean.code) {
            200 -> {
                //更新
                val list = bean.result?.order
                // The clear happens only on a successful response, so the old rows stay visible
                // until new ones arrive.
                if (isRefresh) { mPerson.clear(); isRefresh = false }
                // This runs only when the list is empty after the optional clear, which in
                // practice means the first page. The empty view is shown when that page has no
                // rows.
                if (mPerson.isEmpty()) {
                    stateView?.showContent();
                    if (list == null || list.isEmpty()) { stateView?.showRetry(); adapter?.notifyDataSetChanged(); }
                }
                if (list == null || list.isEmpty()) {/* 当前是最后一页*/ } else { mPerson.addAll(list);adapter?.notifyDataSetChanged(); }
                //判断是否加载到最后一页
                if (list != null && list.size == 10) adapter?.loadMoreModule?.loadMoreComplete() else adapter?.loadMoreModule?.loadMoreEnd(false)
                //显示数量金额
                shwoResult(bean)
            }
            else -> { failLoadMore(); isRefresh = false; UIUtils.showToastDefault(bean.message) }
        }
    }
    /**
     * Totals are taken only from page-1 responses, so load-more pages keep the figures from the
     * first page of the current query.
     */
    private fun shwoResult(sellOrderBean: SellOrder02Bean?) {
        if (1 == mPageNum) {
            findViewById<TextView>(R.id.tv_p390_num).setText(String.format("数量：%s", UIUtils.getNumBigDecimal(sellOrderBean?.qty)))
            findViewById<TextView>(R.id.tv_p390_total).setText(String.format("金额：%s", UIUtils.getTotalBigDecimal(sellOrderBean?.total)))
        }
    }
    private fun stopRefresh() { if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p390).isRefreshing) findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p390).setRefreshing(false) }
    //键盘搜索
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?) = if (actionId == EditorInfo.IME_ACTION_SEARCH) { refreshData(); true } else { false }

    /**
     * The two request codes tell onActivityResult which child screen answered. FROM_PURCHASE_APPLY
     * is the fromIndex value that makes setFBillnoResult attach the bill list.
     */
    companion object {
        private const val REQUEST_CODE_FILT = 0X03
        private const val REQUEST_CODE_TIMER = 0X06
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val FROM_INDEX = "FROM_INDEX"
        const val RESULT_BEAN = "RESULT_BEAN"
        const val FILT_BEAN = "FILT_BEAN"
        const val FROM_PURCHASE_APPLY = 5
    }
}
