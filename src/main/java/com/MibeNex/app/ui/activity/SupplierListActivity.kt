/*
 * Shows a searchable, paged list of suppliers and hands the tapped supplier back to whichever
 * screen opened it, or opens its detail page. onCreate builds the views, pre-fills the search box
 * from the intent and reads the caller code, then starts the first load. Every load goes through
 * getContactHttp, which posts the search text, page, page size and status filter, then passes the
 * reply to succSellOrder or erroSellOrder. The fields mPageNum, isRefresh, currentName,
 * currentStatus and contactJob carry the paging and filter state between those calls. refreshData
 * must set these fields before it requests page 1.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ClientListAdater
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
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
 * The activity is its own load-more listener for the adapter and its own editor-action listener
 * for the search box.
 */
class SupplierListActivity : BaseActivity(), OnLoadMoreListener, OnEditorActionListener {
    /**
     * The int codes are caller identifiers passed under SELECT_CONTACT_FROM, and the item click
     * handler chooses the result key from them. Each code listed here has a branch in that
     * handler.
     */
    companion object {
        // 应收款上传 选择业务员
        const val SELECT_SUPPLIER_FROM_MONEYAPPLY = 12

        // 应收款上传 选择业业员
        const val SELECT_SUPPLIER_FROM_MONEYAPPLYEDIT = 11
        /**
         * Intent extra key whose string, if present, is put into the search box before the first
         * load, so the first page is already filtered by it.
         */
        const val FROM_FBILLNO = "FROM_FBILLNO"
        /**
         * Intent extra key for the caller code; when it is absent the code reads as -1, and a tap
         * on a row then does nothing.
         */
        const val SELECT_CONTACT_FROM = "SELECT_CONTACT_FROM"

        const val FROM_PURCHASE_IN_SUMMARY = 23
        const val SELECT_SUPPLIER_FROM_PURCHASE_ORDER_SUMMARY = 22  // 采购退货单 入库汇总
        const val FROM_FILT_LIST = 21 // 收款  过滤条件选择客户

        const val BASICS_INDEX = 10
        const val FROM_FILT_CONDITION = 5
        const val FROM_FILT_CONDITION_SHOULD_PAYED = 9
        const val FROM_ADD_SELL_ORDER = 6

        const val SELECT_CONTACT_FROM_PAY_APPLY_FILT = 15
        const val SELECT_SUPPLIER_FROM_PAY_APPLY_EDIT = 16
        const val SELECT_CONTACT_FROM_FILT_PAY_ORDER = 17

        const val FROM_FILT_PURCHASE_FILT = 7 // 采购过滤
        const val SELECT_SUPPLIER_FROM_PLAN = 19   // 请购单 供应商编号


        // 进行中 ->待审核  供应商列表
        const val SELECT_SUPPLIER_FROM_PICK_GOODS = 18

        const val FROM_ADD_WAREHOUSE_CHANGE = 26

        // 生产入库->供应商端
        const val FROM_PRODUCT_IN_MING = 27
        const val FROM_PRODUCT_IN_WULIAO = 28
        const val FROM_PRODUCT_LING_LIAO_ADD = 29


        const val SELECT_SUPPLIER_FROM_PRODUCT_IN = 20 // 生产入库
        const val FROM_PURCHASE_ADD_SELL_ORDER = 8 // 销售出库->选择供应商
        const val WAIT_CHECK_PURCHASE = 25 // 待审核采购单
        const val INDEX_SUPPLIER_PURCHASE = 13 // 账单->选择供应商->采购单
    }


    /**
     * Shows the content, the empty layout (set as the retry layout below) or a retry tap target
     * over the list container.
     */
    private var stateView: StateView? = null
    /**
     * The adapter receives this same list, so clearing or appending here followed by
     * notifyDataSetChanged is how rows change on screen.
     */
    private val mPersons = ArrayList<ClientBean.ResultBean>()
    private var adapter: ClientListAdater? = null
    /**
     * When true, the next successful reply replaces the rows instead of appending to them.
     */
    private var isRefresh = false
    /**
     * 1-based page number sent to the server; onLoadMore raises it and failLoadMore lowers it
     * again.
     */
    private var mPageNum = 1
    /**
     * initView must run before initData because the first load writes to stateView and adapter.
     * The reply arrives asynchronously, so listeners wired afterwards are still in place before
     * any row can be tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val mParent = findViewById<FrameLayout>(R.id.fl_p7_contact_root)
        stateView = StateView.inject(mParent)
        // Because the retry layout is empty_data, showRetry() displays the empty state, and
        // tapping it reloads through the listener set in initListener.
        stateView?.setRetryResource(R.layout.empty_data)
        val mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.re_p7_refresh)
        mSwipeRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p7_contact).layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false)
        adapter = ClientListAdater(R.layout.contact_item_layout, mPersons)
        adapter?.apply {
            // With auto load-more on, scrolling to the end calls onLoadMore on this activity.
            loadMoreModule?.isAutoLoadMore = true
            loadMoreModule?.setOnLoadMoreListener(this@SupplierListActivity)
        }
        findViewById<RecyclerView>(R.id.rv_p7_contact).adapter = adapter
        findViewById<EditText>(R.id.et_p7_contact_search).setOnEditorActionListener(this) // 发送搜索监听事件
    }

    /**
     * Caller code from the intent; the item click handler branches on it.
     */
    private var currentFrom = -1
    private fun initData() {
        val tempFbillNo = intent.getStringExtra(FROM_FBILLNO)
        // This must run before refreshData(), because refreshData() reads the search text from
        // this EditText.
        findViewById<EditText>(R.id.et_p7_contact_search).setText(UIUtils.nullClear(tempFbillNo))
        // 刷新数据
        currentFrom = intent.getIntExtra(SELECT_CONTACT_FROM, -1)
        refreshData()
    }

    private fun initListener() {
        // Status 1 marks the checked button and sends fstatus 1; the tap also resets paging
        // through setStatus.
        findViewById<TextView>(R.id.tv_check_p7).setOnClickListener { // 已审核
            setStatus(1)
        }

        findViewById<TextView>(R.id.tv_uncheck_p7).setOnClickListener { // 未审核
            setStatus(0)
        }

        // Status 2 clears the status filter; this is also the starting value of currentStatus.
        findViewById<ImageView>(R.id.iv_deletefilt_p7).setOnClickListener { // 全部
            setStatus(2)
        }

        // 退出界面
        findViewById<ImageView>(R.id.iv_p7_contact_back).setOnClickListener {
            this@SupplierListActivity.finish()
        }

        // 跳转到添加界面
        findViewById<ImageView>(R.id.iv_p7_contact_add).setOnClickListener {
            baseStartActivity(Intent(this@SupplierListActivity, AddSupplierActivity::class.java))
        }
        // 下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.re_p7_refresh).setOnRefreshListener {
            refreshData()
        }
        // 页面渲染刷新
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // Clearing the box alone would not change the results, since loads use currentName, so the
        // refresh is what drops the filter.
        findViewById<ImageView>(R.id.iv_p7_contact_delete).setOnClickListener {
            findViewById<EditText>(R.id.et_p7_contact_search).setText("")
            refreshData()
        }

        // 处理Item点击
        adapter?.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            val request = mPersons[position]
            // Callers read these five strings by position: name, supperid, fValueAddRate,
            // femployeeName, femployee. Reordering them breaks every screen that receives the
            // list.
            val assetList = ArrayList<String>()
            assetList.apply {
                add(UIUtils.nullClear("" + request.fName))
                add(UIUtils.nullClear("" + request.supperid))  // 供应商号
                add(UIUtils.nullClear("" + request.fValueAddRate))  // 账期
                add(UIUtils.nullClear("" + request.femployeeName))  // 业务员
                add(UIUtils.nullClear("" + request.femployee))  // 业务员编号
            }
            val intent = Intent()
            // Apart from BASICS_INDEX, each branch returns RESULT_OK with the list and closes. The
            // key differs by caller: CLIENT_REQUEST_BEAN_ADD for 8, 9 and 6, and
            // CLIENT_REQUEST_BEAN for 5, 21 and 7. SUPPLIER_FEMPLOYEE_NAME is used for 12 and 11,
            // and SUPPLIER_REQUEST_BEAN for eleven codes. A code with no branch leaves the screen
            // open.
            when (currentFrom) {
                FROM_PURCHASE_ADD_SELL_ORDER -> { // 销售出库 选择客户 供应商
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                INDEX_SUPPLIER_PURCHASE -> { // 选择供应商 采购账单
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                FROM_FILT_CONDITION -> { // 应收-> 过滤条件选择客户
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                FROM_FILT_LIST -> { // 收款验收汇总
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                FROM_FILT_CONDITION_SHOULD_PAYED -> { // 采购退单  选择客户  应付
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                FROM_ADD_SELL_ORDER -> { // 应收-> 添加销售->选择业务员
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                FROM_FILT_PURCHASE_FILT -> { // 采购过滤
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    this@SupplierListActivity.finish()
                }
                SELECT_CONTACT_FROM_PAY_APPLY_FILT -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_PICK_GOODS -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_CONTACT_FROM_FILT_PAY_ORDER -> { // 收款
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_PAY_APPLY_EDIT -> { // 编辑状态
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_PLAN -> { // 采购申请单供应商编号
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                BASICS_INDEX -> { // 基础资料供应商
                    val detailIntent = Intent(this@SupplierListActivity, SupplierDetailActivity::class.java)
                    // The cast throws if ClientBean.ResultBean is not Serializable; this branch
                    // opens the detail page and keeps the list open.
                    detailIntent.putExtra("DETAIL_BEAN", request as Serializable)
                    baseStartActivity(detailIntent)
                }
                SELECT_SUPPLIER_FROM_MONEYAPPLY -> { // 应收款上传 业务员选择
                    intent.putStringArrayListExtra("SUPPLIER_FEMPLOYEE_NAME", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_MONEYAPPLYEDIT -> { // 应收款上传 业务员选择
                    intent.putStringArrayListExtra("SUPPLIER_FEMPLOYEE_NAME", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_PURCHASE_ORDER_SUMMARY -> { // 采购退单落单 供应商选择
                    intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_SUPPLIER_FROM_PRODUCT_IN -> { // 生产入库 供应商号
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_PRODUCT_IN_MING,FROM_PRODUCT_IN_WULIAO,FROM_PRODUCT_LING_LIAO_ADD -> { // 生产入库 供应商号
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_PURCHASE_IN_SUMMARY -> {
                    intent.putStringArrayListExtra("CURRENT_STOCK_SAANER_RESULT_DATA", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                WAIT_CHECK_PURCHASE -> { // 待审核采购单->
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_ADD_WAREHOUSE_CHANGE -> {
                    intent.putStringArrayListExtra("SELECT_ORDER_NUM", assetList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
        }
    }

    /**
     * 0: 未审核 1: 已审核 2: 全部
     */
    private fun setStatus(index: Int) {
        // The selected button gets the yellow outline and the other goes gray. Status 2 and any
        // unknown index leave both gray.
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.tv_check_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p7).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
            }
            1 -> {
                findViewById<TextView>(R.id.tv_check_p7).background = UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                findViewById<TextView>(R.id.tv_uncheck_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_check_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
            else -> {
                findViewById<TextView>(R.id.tv_check_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                findViewById<TextView>(R.id.tv_uncheck_p7).background = UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        // The value is stored before refreshData so the new request carries it as fstatus,
        // starting again at page 1.
        currentStatus = index
        refreshData()
    }

    /**
     * Snapshotting the box into currentName keeps later load-more pages on the same search term
     * even if the user edits the box meanwhile. Cancelling contactJob stops an older, slower reply
     * from landing after this one and mixing rows.
     */
    private fun refreshData(){
        mPageNum = 1
        isRefresh = true
        currentName = findViewById<EditText>(R.id.et_p7_contact_search).text.toString().trim()
        contactJob?.cancel()
        getContactHttp()
    }


    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // The page is raised before the request. If the request fails, failLoadMore lowers it, so
        // a later scroll asks for the same page again.
        mPageNum++
        getContactHttp()
    }

    /**
     * 2 means all statuses, matching the initial gray state of both buttons.
     */
    private var currentStatus = 2
    private var currentName = ""
    private var contactJob: Job? = null
    /**
     * The page size "10" must stay in step with the size check in succSellOrder, which decides
     * whether more pages may exist.
     */
    private fun getContactHttp() {
        val getName: String = currentName
        val param = HashMap<String, Any?>()
        param["fname"] = getName
        param["page"] = mPageNum
        param["limit"] = "10"
        param["fstatus"] = currentStatus
        // The flow is collected in lifecycleScope, so it is cancelled when the activity is
        // destroyed. Each call starts its own collection; a refresh cancels the pending one.
        contactJob = flow {
            val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/supplierList"))
                .addAll(param)
                .toParser(object : SimpleParser<String>() {})
                .await()
            // The raw response text is emitted unparsed; succSellOrder does the parsing.
            emit(await)
        }.onEach { erroSellOrder ->
            KLog.e(this.javaClass, "exception", erroSellOrder)
            succSellOrder(erroSellOrder)
        }.catch { e ->
            KLog.e(this.javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)

    }

    /**
     * Clearing isRefresh here means the old rows are kept after a failed refresh rather than being
     * wiped. The toast text can be null when the throwable carries no message.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only pages after the first are stepped back. For example, if page 3 fails, mPageNum returns
     * to 2 and the adapter shows its load-more failure state. A failed page 1 leaves mPageNum at
     * 1.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * The swipe spinner stops on every reply, whatever its code.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val supplierClientBean: ClientBean = JSON.parseObject(responses, ClientBean::class.java)
        // A null or non-200 code counts as failure. The rows stay as they are and isRefresh is
        // cleared; a failed next page is stepped back so it can be retried.
        if (null == supplierClientBean.code || 200 != supplierClientBean.code) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(supplierClientBean.message)
        } else {
            val resultBeans = supplierClientBean.result
            // The list is cleared only on a successful refresh, so the old rows stay visible until
            // new data is ready.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // An empty list here means either the first page of a refresh or an empty screen. If
            // the reply also has no rows, the empty layout replaces the list. For example, a
            // search matching nothing yields an empty list and the empty layout.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (resultBeans.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!resultBeans.isNullOrEmpty()) {
                mPersons.addAll(resultBeans)
                adapter?.notifyDataSetChanged()
            }
            // 一页满 10 条时可能还有更多
            if (resultBeans?.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * The spinner is turned off only when it is showing, so replies that came from load-more or a
     * status tap leave it untouched.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.re_p7_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.re_p7_refresh).isRefreshing = false
        }
    }

    /**
     * 参数1：操作主体（EditText控件）
     * 参数2：操作类型（在xml布局文件设置的）
     * 参数3：按键信息对象（判断按下的是否是“enter”）
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's search action reloads, and returning true consumes it. Other actions
        // return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }
}
