/*
 * A paged, searchable customer list that either hands the tapped customer back to the screen that
 * launched it or opens that customer's detail page. Every trigger that restarts the list (status
 * buttons, pull-to-refresh, retry, the keyboard search key, the clear button) goes through
 * refreshData, which resets paging, bumps a generation counter and takes a snapshot of the search
 * text. getContactHttp then posts the query. Scrolling to the end calls onLoadMore, which only
 * advances the page. Responses tagged with an older generation are dropped. succSellOrder parses
 * the JSON, clears or appends rows in the list it shares with the adapter, and sets the load-more
 * state. Item clicks pack six strings into a result whose extra key depends on the caller code in
 * currentFrom.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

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
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Serves as the adapter's load-more listener and the search field's editor-action listener, so
 * both events lead straight into this class's paging and refresh methods.
 */
class ClientListActivity : BaseActivity(), OnLoadMoreListener,
        TextView.OnEditorActionListener {
    /**
     * The adapter is built around this same list instance, which is changed in place and then
     * followed by notifyDataSetChanged, so it must never be reassigned or the adapter would keep
     * showing the old list.
     */
    private val mPersons = ArrayList<ClientBean.ResultBean>()
    private var adapter: ClientListAdater? = null
    /**
     * Sent as fstatus on every request; only setStatus changes it, so a load-more always pages
     * through the filter that was active at the last refresh.
     */
    private var currentStatus = 2              //1 已审核 0 未审核 2 全部 10 两月未结算
    /**
     * Defaults to -1 when the launcher passes no code; no branch of the item-click when matches
     * -1, so a tap then does nothing and the screen stays open.
     */
    private var currentFrom = -1               //哪里跳转过来
    private var mPageNum = 1                   //当前页数
    /**
     * Set by refreshData and read by succSellOrder to clear old rows before the new first page is
     * added; both error paths reset it so a late failure cannot clear the list later.
     */
    private var isRefresh = false //是否是下拉刷新
    /**
     * getContactHttp copies this value when it starts a request. Example: a refresh at generation
     * 1 is followed by a load-more for page 2, still at generation 1; the user then taps a status,
     * so generation 2 loads page 1, and the page-2 reply (gen 1 ≠ 2) is ignored instead of being
     * appended to the new filter.
     */
    private var refreshGen = 0 //每次刷新递增，旧请求的响应被忽略
    /**
     * Only refreshData reads the EditText, so text typed after a search has no effect on load-more
     * pages until the next refresh.
     */
    private var currentSearch = ""
    private var stateView: StateView? = null


    companion object {
        /**
         * Key of the int extra that becomes currentFrom; the constants below are its possible
         * values and pick the result key used in the item-click handler.
         */
        const val SELECT_CONTACT_FROM = "SELECT_CONTACT_FROM"
        /**
         * Only the value 10 under this key matters: it opens the screen already filtered to status
         * 10 instead of showing all.
         */
        const val SELECT_CONTACT_FROM_PARAMS = "SELECT_CONTACT_FROM_PARAMS"
        const val SELECT_CONTACT_FROM_FILT_CONDITION = 5                //从订单筛选->客户列表
        const val SELECT_CONTACT_FROM_ADD_SELL_ORDER = 6                //从新增销售订单->客户列表->点击确定->返回客户id和客户名称
        const val SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT = 7  //新增采购订单
        const val SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER = 8       //新增采购订单
        const val SELECT_CONTACT_FROM_SHOULD_RECEIVED_FILT = 9          //应收款列表-筛选
        const val SELECT_CONTACT_FROM_GROSS_MARGIN_FILT_CONDITION = 10  //我的客户-客户列表
        const val BASICS_INDEX = 11                                     //产品管理-客户列表


        // ---------------------------非p8------------------------
        const val SELECT_CONTACT_FROM_MONEYAPPLYEDIT = 12                //资金申请->修改
        const val SELECT_CONTACT_FROM_MONEYAPPLY = 13                    //资金申请 供应商-》收款单位
        const val SELECT_CONTACT_FROM_PAY_APPLY_FILT = 16                //资金申请 供应商-》收款单位 -》过滤
        const val SELECT_CONTACT_FROM_PICK_GOODS = 17                    //领料申请的供应商
        const val FROM_PURCHASE_APPLY=29                                   //采购订单列表  --》供应商
        const val FROM_WULIAO_SHELF_STOCK=30                               //物料上架
        const val FROM_MONEY_RECEIVE = 31                                //资金应收暂估列表进来的    --》供应商
        const val FROM_RANK_CLIENT = 32                               //销售排行列表进来的    --》客户
        const val FROM_RANK_DETAIL_CLIENT = 33                               //销售排行明细列表进来的    --》客户
        const val FROM_PRODUCT_IN_WULIAO = 35                               //成品入库过来的 - 》物料
        const val INDEX_SELL_OUT = 15                                    //销售出库
        const val INDEX_MINGXI_SELL_OUT = 36                                    //销售出库  - 明细
        const val FROM_RANK_SHOULD_RECEIVED=37                             //销售排行 - 应收
        const val FROM_SHOULD_RECEIVED_DZD = 38                               //应收暂估单

        const val FROM_PRODUCT_LING_LIAO = 39

        // **---------------------------非p8结束------------------------
        const val FROM_SELL_OUT_LIST = 25                                //销售出库传递数据到这里，然后返回出去
        const val FROM_SELL_OUT_MONEY = 27                               //销售账款传递数据到这里，然后返回出去
        const val FROM_SELL_ORDER_SUMMARY = 28                           //销售订单传递数据到这里，然后返回出去
        const val FROM_SHOULD_RECEIVE_ACCOUNT = 26                       //应收账户传递数据到这里，然后返回出去
        const val SELECT_CONTACT_FROM_PLAN = 19                          //销售计划->供应商
        const val SELECT_CONTACT_FROM_PRODUCT_IN = 20                    //生产任务单->供应商
        const val SELECT_CONTACT_FROM_SELL_CLEAR_BILL = 21               //销售清账单->客户
        const val SELECT_CONTACT_FROM_RELATIONSHIP = 22                  //客户列表->结算方式
        const val FROM_FILT_LIST = 23                                    //销售订单筛选->客户
        const val FROM_FILT_PURCHASE_FILT = 18                           //资金申请->申请人筛选->客户
        /**
         * Key of an optional string extra placed in the search box before the first load, so the
         * first request already searches for it.
         */
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }

    /**
     * initView must come first because the first request's reply touches the adapter and
     * stateView; initData then starts that request, and initListener can run after it because the
     * reply arrives asynchronously.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
       // The retry view is given the empty_data layout, so succSellOrder's showRetry is also how
       // an empty result is displayed, and tapping it reloads through the retry listener.
       stateView=StateView.inject(findViewById<FrameLayout>(R.id.fl_contact_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.re_refresh).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_contact).layoutManager = LinearLayoutManager(this@ClientListActivity, LinearLayoutManager.VERTICAL, false)
        adapter = ClientListAdater(R.layout.contact_item_layout, mPersons)
        // With auto load-more on, scrolling near the last row makes the module call onLoadMore,
        // until succSellOrder reports loadMoreEnd.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)                      // 加载更多监听
        findViewById<RecyclerView>(R.id.rv_contact).adapter = adapter
        findViewById<EditText>(R.id.et_contact_search).setOnEditorActionListener(this@ClientListActivity)
    }

    private fun initData() {
        val fBillNo = intent.getStringExtra(FROM_FBILLNO)
        findViewById<EditText>(R.id.et_contact_search).setText(UIUtils.nullClear(fBillNo))
        currentFrom = intent.getIntExtra(SELECT_CONTACT_FROM, -1)
        // Either branch starts exactly one first request, because setStatus itself ends with
        // refreshData.
        if (10 == intent.getIntExtra(SELECT_CONTACT_FROM_PARAMS, -1))
            setStatus(10)
        else
            refreshData()
    }

    private fun initListener() {
        //查询已审核
        findViewById<TextView>(R.id.tv_check_contact).setOnClickListener {
            setStatus(1)
        }
        //查询未审核
        findViewById<TextView>(R.id.tv_uncheck_contact).setOnClickListener {
            setStatus(0)
        }
        //查询所有
        findViewById<ImageView>(R.id.iv_deletefilt_contact).setOnClickListener {
            setStatus(2)
        }
        //设置两月未结算
        findViewById<TextView>(R.id.tv_unsettled_twomonth).setOnClickListener {
            setStatus(10)
        }
        findViewById<ImageView>(R.id.iv_contact_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_contact_add).setOnClickListener {
            baseStartActivity(
                    Intent(
                            this,
                            AddClientActivity::class.java
                    )
            )
        }

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.re_refresh).setOnRefreshListener {
            refreshData()
        }
        //错误刷新
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }

        })
        //清空
        findViewById<ImageView>(R.id.iv_contact_delete).setOnClickListener {
            // The field is cleared before refreshData takes its snapshot, so the reload sends an
            // empty fname.
            findViewById<EditText>(R.id.et_contact_search).setText("")
            refreshData()
        }
        // The position indexes mPersons directly, which is valid because the adapter displays that
        // same list.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val resultBean = mPersons[position]
            // Receivers read these six strings by index in this fixed order: name, customer id,
            // formatted value-add rate, employee name, employee, number. Changing the order
            // changes the meaning for every caller.
            val stringResultBean = ArrayList<String>()
            stringResultBean.add(UIUtils.nullClear(resultBean.fName))
            stringResultBean.add(UIUtils.nullClear(resultBean.customerid.toString()))
            stringResultBean.add(UIUtils.getPriceBigDecimal(resultBean.fValueAddRate.toString() + ""))
            stringResultBean.add(UIUtils.nullClear(resultBean.femployeeName.toString() + ""))
            stringResultBean.add(UIUtils.nullClear(resultBean.femployee.toString() + ""))
            stringResultBean.add(UIUtils.nullClear(resultBean.fNumber.toString() + ""))


            val intent = Intent()
            // Several caller codes share the same result key, and codes with no branch here
            // (including the default -1) leave the screen open without setting a result.
            when (currentFrom) {
                SELECT_CONTACT_FROM_FILT_CONDITION -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_CONTACT_FROM_ADD_SELL_ORDER -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                //筛选条件应收款页面
                SELECT_CONTACT_FROM_SHOULD_RECEIVED_FILT -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                SELECT_CONTACT_FROM_GROSS_MARGIN_FILT_CONDITION -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                // This branch is the only one that opens a new screen instead of returning a
                // result; it does not finish, so Back comes back to this list.
                BASICS_INDEX -> {
                    val intent1 = Intent(this@ClientListActivity, ClientListDetailActivity::class.java)
                    intent1.putExtra("DETAIL_BEAN", resultBean.customerid.toString())
                    baseStartActivity(intent1)
                }                                                          //点击跳转详情

                SELECT_CONTACT_FROM_MONEYAPPLYEDIT -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } //收款单位客户
                SELECT_CONTACT_FROM_MONEYAPPLY -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } //收款单位客户
                INDEX_SELL_OUT -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }             //销售出库

                INDEX_MINGXI_SELL_OUT -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }             //销售出库明细

                SELECT_CONTACT_FROM_PAY_APPLY_FILT -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//资金申请 供应商过滤
                SELECT_CONTACT_FROM_PICK_GOODS -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                FROM_PURCHASE_APPLY->{
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }
                FROM_PRODUCT_LING_LIAO->{
                    // RESULT_BEAN, like the other keys here, carries the whole six-string list,
                    // not a single field.
                    intent.putStringArrayListExtra("RESULT_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                FROM_WULIAO_SHELF_STOCK->{
                    intent.putStringArrayListExtra("CURRENT_STOCK_SAANER_RESULT_DATA", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }
                FROM_PRODUCT_IN_WULIAO->{
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_MONEY_RECEIVE ->{
                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }
                FROM_RANK_SHOULD_RECEIVED ->{
                    intent.putStringArrayListExtra("REQUEST_CODE_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }                     //销售排行
                FROM_SHOULD_RECEIVED_DZD ->{
                    intent.putStringArrayListExtra("REQUEST_CODE_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//应收暂估单


                FROM_RANK_CLIENT->{                                 //销售排行
                    intent.putStringArrayListExtra("REQUEST_CODE_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_RANK_DETAIL_CLIENT->{                                 //销售排行
                    intent.putStringArrayListExtra("REQUEST_FILT_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                FROM_FILT_PURCHASE_FILT -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//资金申请的申请人筛选 客户
                SELECT_CONTACT_FROM_PLAN -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } //销售计划成品
                SELECT_CONTACT_FROM_PRODUCT_IN -> {
                    intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//生产任务单成品
                SELECT_CONTACT_FROM_SELL_CLEAR_BILL -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//销售清账单
                SELECT_CONTACT_FROM_RELATIONSHIP -> {
                    // Despite the key name, the value is the same six-string customer list as in
                    // every other branch.
                    intent.putStringArrayListExtra("SETTLEMENT_TYPE_NAME", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//结算方式
                FROM_FILT_LIST -> {
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//销售订单筛选
                FROM_SELL_OUT_LIST -> {

                    intent.putStringArrayListExtra("REQUEST_CODE_FILT_CONDITION_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//销售出库
                FROM_SELL_OUT_MONEY -> {
                    intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//销售账款
                FROM_SELL_ORDER_SUMMARY -> {
                    intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//销售订单汇总表
                FROM_SHOULD_RECEIVE_ACCOUNT -> {
                    intent.putStringArrayListExtra("REQUEST_P8_CODE_FILT_CONDITION_RETURE", stringResultBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }//应收账户

            }
        }
    }

    /**
     * 切换筛选状态的按钮背景，并按该状态重新加载客户列表
     */
    private fun setStatus(index: Int) {
        // Only the selected filter is highlighted: 0 turns the unchecked button yellow, 1 the
        // checked button yellow, and 10 the two-month button blue. Any other value, in practice 2
        // for all, greys all three.
        when (index) {
            0 -> {
                findViewById<TextView>(R.id.tv_check_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_uncheck_contact).background = (UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line))
                findViewById<TextView>(R.id.tv_unsettled_twomonth).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
            }
            1 -> {
                findViewById<TextView>(R.id.tv_check_contact).background = (UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line))
                findViewById<TextView>(R.id.tv_uncheck_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_unsettled_twomonth).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
            }
            10 -> {
                findViewById<TextView>(R.id.tv_unsettled_twomonth).background = (UIUtils.getDrawable(R.drawable.blue_rectangle_corner_line))
                findViewById<TextView>(R.id.tv_check_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_uncheck_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
            }
            else -> {
                findViewById<TextView>(R.id.tv_check_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_uncheck_contact).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
                findViewById<TextView>(R.id.tv_unsettled_twomonth).background = (UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line))
            }
        }
        // The status is stored before refreshData so that the request it starts already carries
        // the new fstatus.
        currentStatus = index
        refreshData()
    }

    private fun refreshData() {
        // Page 1 plus isRefresh makes the reply replace the list. Bumping refreshGen causes
        // replies to any earlier request still in flight, refresh or load-more, to be ignored.
        mPageNum = 1
        isRefresh = true
        refreshGen++
        currentSearch = findViewById<EditText>(R.id.et_contact_search).text.toString().trim()
        getContactHttp()
    }

    /**
     * The generation and isRefresh are left unchanged, so this reply counts as current and is
     * appended to the existing rows.
     */
    override fun onLoadMore() {
        mPageNum++
        getContactHttp()
    }

    private fun getContactHttp() {
        val keyword = currentSearch
        val map = HashMap<String, Any>()
        map["fname"] = keyword
        map["page"] = mPageNum
        // The page size of 10 sent here must match the size check in succSellOrder that decides
        // whether another page may exist.
        map["limit"] = "10"
        map["fstatus"] = currentStatus
        // The generation is copied before the request is sent so that the reply handlers can
        // compare it with refreshGen when the reply arrives.
        val gen = refreshGen
        // toParser only builds the call; it is sent when await() runs inside the flow.
        // launchIn(lifecycleScope) cancels it if the activity is destroyed first.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/customerList")).addAll(map)
                .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
                .onEach {
                    // A stale reply is dropped without touching the spinner or the load-more
                    // state; the newer request that made it stale will settle them.
                    if (gen != refreshGen) return@onEach
                    KLog.e(javaClass, "exception", it)
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    if (gen == refreshGen) this@ClientListActivity.erroSellOrder(it)
                }
                .launchIn(lifecycleScope)
    }

    /**
     * Error path for the current generation: it hides the pull spinner, steps back a failed later
     * page, and stops the next reply from clearing the list, so the rows already shown stay
     * visible.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Only pages after the first are stepped back. Example: page 3 fails, so mPageNum goes from 3
     * to 2 and the module shows its failed state; the next load-more requests page 3 again. A
     * failed first page leaves the load-more state unchanged.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        // Any parse exception here is handled by the flow's catch in getContactHttp, not by this
        // method.
        val clientBean = JSON.parseObject(responses, ClientBean::class.java)
        val code = clientBean.code
        // On a missing or non-200 code, the server message is shown. The list is left as it
        // was, and a failed next page is stepped back so it can be retried.
        if (code == null || code != 200) {
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(clientBean.message)
        } else {
            val result = clientBean.result
            // A refresh empties the list only once a successful reply arrives, so the old rows
            // stay on screen while the request is in flight.
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            // This is true only for a first page or after a refresh. Content is shown first, then
            // the empty_data retry view replaces it when the result is null or empty; the notify
            // removes the rows that were just cleared.
            if (mPersons.isEmpty())
            {
                stateView?.showContent()
                if(result==null ||result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            // New rows are appended, so after a refresh this list holds page 1 and each later
            // load-more adds its page.
            if (result != null && result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }

            // A full page of 10 means more may follow. Example: 25 customers load as 10
            // (complete), 10 (complete), 5 (end). With exactly 20, page 3 returns no rows, which
            // also ends paging.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }


    /**
     * Called for every current reply, so the spinner started by a pull-to-refresh is hidden
     * whether the load succeeded or failed.
     */
    private fun stopRefresh() {
        if ( findViewById<SwipeRefreshLayout>(R.id.re_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.re_refresh).isRefreshing = false
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the keyboard's search action after starting the search; any
        // other action returns false so the system handles it as usual.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {        //点击搜索按钮————搜索客户
            refreshData()
            return true
        }
        return false
    }

}
