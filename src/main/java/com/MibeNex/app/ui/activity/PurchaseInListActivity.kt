/*
 * Shows a paged, filterable list of purchase-in orders loaded from a server endpoint, 10 rows per
 * page. The search box, the status and commit buttons, and the time and condition pickers write
 * their choices into mListResult, currentCommit and currentSearch. Each of these then calls
 * refreshData, which cancels the running request and reloads page 1 through sellPerson;
 * succSellOrder or erroSellOrder then updates mPersons, the adapter and the load-more state. A row
 * tap either opens its detail screen or, when a caller passed FROM_INDEX, returns the row as this
 * activity's result. The add button opens the create screen only after a server permission check.
 */
package com.MibeNex.app.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseInListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseInListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView
import kotlinx.android.synthetic.main.activity_purchase_in_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements OnLoadMoreListener for paging and OnEditorActionListener for the keyboard search
 * action.
 */
class PurchaseInListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    private var adapter: PurchaseInListAdapter? = null
    /**
     * Backing list handed to the adapter by reference, so it is mutated in place and followed by
     * notifyDataSetChanged.
     */
    private val mPersons = ArrayList<PurchaseInListBean.ResultBean.OrderBean>()
    private var stateView: StateView? = null
    /**
     * Tells succSellOrder whether the next successful response replaces rows or appends them.
     */
    private var isRefresh = false
    private var currentSearch = ""
    /**
     * Holds the list request so refreshData can cancel it before a stale page lands on a fresh
     * list.
     */
    private var sellOrderJob: Job? = null
    /**
     * Filter conditions by position: 0 start_time, 1 end_time, 4 fstatus, 5 fauxqtynum, 6 keyword.
     * Whenever it is non-empty, sellPerson reads up to index 6, so it must then hold at least
     * seven entries.
     */
    private val mListResult = ArrayList<String>()
    /**
     * Row whose child view was tapped last; succPermission reads it for index 1.
     */
    private var currentBean: PurchaseInListBean.ResultBean.OrderBean? = null
    private var currentCommit = "" //1：已提交 2：未提交
    /**
     * Sent as ismerge on every list request, so initData sets it before the first load.
     */
    private var mergeParams: String? = ""

    /**
     * Stays -1 for plain browsing; any other value from the caller switches row taps to
     * pick-and-return mode.
     */
    private var fromIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_in_list)
        initView()
        initData()
        initListener()
    }

    /**
     * 1-based page sent as page; onLoadMore raises it and the failure paths lower it again.
     */
    private var mPageNum = 1
    private fun initView() {
        stateView = StateView.inject(fl_p111_root)
        // The retry layout doubles as the empty-list view that succSellOrder shows when nothing
        // comes back.
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p111_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p111_worker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PurchaseInListAdapter(
            R.layout.purchase_in_list_item_layout, mPersons
        ).apply {
            // Both ids are registered, but the child click listener acts only on tv_p112_shelf.
            addChildClickViewIds(
                R.id.tv_p112_state, R.id.tv_p112_shelf
            )
        }
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p111_worker.adapter = adapter
        et_p111_search.setOnEditorActionListener(this)
    }


    /**
     * Consumes only the IME search action; returning false for others leaves the editor's default
     * handling in place.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            refreshData()
            return true
        }
        return false
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)

        // Must run before refreshData, because sellPerson sends mergeParams.
        mergeParams = getQueryType("1")
        val from_fbillno = intent.getStringExtra(FROM_FBILLNO)
        if (!UIUtils.isNull(from_fbillno)) {
            // Setting the text before refreshData lets the first request search for the bill
            // number passed by the caller.
            et_p111_search.setText(from_fbillno)
        }

        refreshData()
    }

    private fun initListener() {
        iv_p111_result.setOnClickListener {
            ll_p111_result.visibility = View.VISIBLE
        }
        ll_p111_result.setOnClickListener {
            ll_p111_result.visibility = View.GONE
        }

        //审核
        tv_check_p111.setOnClickListener {
            // Passing true makes each filter button reload at once.
            setStatus(1, true)
        }
        //未审核
        tv_uncheck_p111.setOnClickListener {
            setStatus(2, true)
        }
        // 单据提交
        tv_commit_p111.setOnClickListener {
            setCommit(1, true)
        }
        // 未提交
        tv_uncommit_p111.setOnClickListener {
            setCommit(2, true)
        }
        //重置
        iv_deletefilt_p111.setOnClickListener {
            // Reset clears mListResult itself, because setStatus(3) leaves that list unchanged.
            // Both setters get false so only the single refreshData below sends a request.
            tv_timer_p111.text = "时间"
            mListResult.clear()
            setCommit(3, false)
            setStatus(3, false)
            refreshData()
        }
        //时间筛选
        tv_timer_p111.setOnClickListener {
            val intent = Intent(
                this@PurchaseInListActivity, TimerListActivity::class.java
            )
            // TimerListActivity receives the condition request code as its FROM_INDEX, while its
            // result comes back under REQUEST_CODE_TIMER.
            intent.putExtra(FROM_INDEX, PurchaseInListActivity.REQUEST_CODE_FILT_CONDITION)
            baseStartActivityForResult(intent, REQUEST_CODE_TIMER)
        }
        //清理已输入的关键字
        iv_p111_delete.setOnClickListener {
            et_p111_search.setText("")
            refreshData()
        }
        //添加
        iv_p111_add.setOnClickListener {
            //新建单据权限判断
            addCheckPermission(0)
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }

        })
        sw_p111_refresh.setOnRefreshListener {
            refreshData()
        }
        iv_p111_back.setOnClickListener {
            finish()
        }
        //过滤
        iv_p111_filtration.setOnClickListener {
            val intent = Intent(
                this@PurchaseInListActivity, PurchaseOrderFiltConditionActivity::class.java
            )
            intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.PURCHASE_IN_LIST)
            baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION)
        }
        // With fromIndex -1 the tapped bean goes to the detail screen; otherwise setShelfResult
        // returns it and finishes this screen.
        adapter?.setOnItemClickListener { _, _, position ->
            var bean = mPersons[position]
            if (fromIndex == -1) {
                val intent =
                    Intent(this@PurchaseInListActivity, PurchaseInListDetailActivity::class.java)
                intent.putExtra(FROM_INDEX, PurchaseInListDetailActivity.FROM_PURCHASE_IN_LIST)
                intent.putExtra("FROM_BEAN", bean)
                baseStartActivity(intent)
            } else {
                setShelfResult(bean)
            }
        }
        // currentBean is set before the switch, so it holds the tapped row for any child view.
        adapter?.setOnItemChildClickListener { _, view, position: Int ->
            currentBean = mPersons[position]
            when (view.id) {
                R.id.tv_p112_shelf -> {
                    // The shelf screen expects three strings in order: bill number, internal id
                    // and "1".
                    val inListBean = ArrayList<String>()
                    inListBean.add(UIUtils.nullClear(currentBean?.fBillNo))
                    inListBean.add(UIUtils.nullClear(currentBean?.fInterID.toString() + ""))
                    inListBean.add("1")
                    val intent =
                        Intent(this@PurchaseInListActivity, ShelfOrderDetailActivity::class.java)
                    intent.putExtra("FROM_BEAN", inListBean)
                    baseStartActivity(intent)
                }
            }
            // Runs after every child click, whichever view was tapped.
            rv_p111_worker.closeMenu()
        }

    }

    /**
     * Index 1 stores fstatus "1" and index 2 stores "0"; any other index only resets both
     * backgrounds. With no filters set, tapping unchecked seeds ["", "", "", "", "0", "", ""], so
     * only fstatus narrows the request.
     */
    private fun setStatus(index: Int, isRefresh: Boolean) {
        when (index) {
            1 -> {
                tv_check_p111.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_uncheck_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (!mListResult.isNullOrEmpty()) {
                    mListResult[4] = "1"
                } else {
                    mListResult.addAll(arrayListOf("", "", "", "", "1", "", ""))
                }

            }
            2 -> {
                tv_uncheck_p111.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_check_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                if (!mListResult.isNullOrEmpty()) {
                    mListResult[4] = "0"
                } else {
                    mListResult.addAll(arrayListOf("", "", "", "", "0", "", ""))
                }

            }
            else -> {
                tv_check_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncheck_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
            }
        }
        if (isRefresh) {
            refreshData()
        }
    }

    /**
     * Maps 1 to "1", 2 to "2" and anything else to "", the value sent as commit.
     */
    private fun setCommit(index: Int, isRefresh: Boolean) {
        currentCommit = when (index) {
            1 -> {
                tv_commit_p111.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_uncommit_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                "1"

            }
            2 -> {
                tv_uncommit_p111.setBackgroundResource(R.drawable.blue_rectangle_small_corner_line)
                tv_commit_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                "2"

            }
            else -> {
                tv_commit_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                tv_uncommit_p111.setBackgroundResource(R.drawable.gray_rectangle_corner_bold_line)
                ""
            }
        }
        if (isRefresh) {
            refreshData()
        }
    }

    /**
     * The extra key depends on the caller's fromIndex. An unmatched value still returns RESULT_OK
     * with an intent that has no extras.
     */
    private fun setShelfResult(bean: PurchaseInListBean.ResultBean.OrderBean) {
        val intent = Intent()
        when (fromIndex) {
            FROM_SHELF_EDIT -> {//上架编辑界面
                intent.putExtra("CODE_REQUEST_BEAN", bean)
            }
            FROM_WULIAO_SCAN -> { //无料扫码界面
                intent.putExtra("RESULT_CODE_BEAN", bean)
            }
            FROM_PRODUCT_LING_LIAO_ADD ->{ // 生产领料单
                // Order is supplier name, supplier id, then bill number.
                val selectOrderNum = ArrayList<String>()
                selectOrderNum.add(UIUtils.nullClear(bean.fsupplyidname))
                selectOrderNum.add(UIUtils.nullClear(bean.fSupplyID.toString()+""))
                selectOrderNum.add(UIUtils.nullClear(bean.fBillNo))
                intent.putExtra("SELECT_ORDER_NUM", selectOrderNum)
            }
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The page is raised before the request; both failure paths lower it again, so after page 3
     * fails the next attempt asks for page 3 again.
     */
    override fun onLoadMore() {
        mPageNum += 1
        sellPerson()
    }

    companion object {
        /**
         * These request codes route results in onActivityResult; FROM_SHELF_EDIT, FROM_WULIAO_SCAN
         * and FROM_PRODUCT_LING_LIAO_ADD are the values callers put under FROM_INDEX.
         */
        private const val REQUEST_CODE_TIMER = 6
        private const val REQUEST_CODE_FILT_CONDITION = 7
        const val REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE"
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_SHELF_EDIT = 8
        const val FROM_WULIAO_SCAN = 9
        const val FROM_PRODUCT_LING_LIAO_ADD = 10
        const val FROM_FBILLNO = "FROM_FBILLNO"
    }

    private fun refreshData() {
        // Cancel first, so an in-flight later page cannot append to the list this call is about to
        // replace.
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        // The trimmed text is kept, so later load-more pages use the same keyword even if the box
        // is edited meanwhile.
        currentSearch = et_p111_search.text.toString().trim()
        sellPerson()
    }

    private fun stopRefresh() {
        if (sw_p111_refresh.isRefreshing) {
            sw_p111_refresh.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker that returns no data leaves all filters unchanged.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TIMER -> {
                val listResult =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (listResult.isNullOrEmpty()) {
                    return
                }
                // Shows the third returned entry from its sixth character onward.
                tv_timer_p111.text = listResult[2].substring(
                    5, listResult[2].length
                )
                // A time pick keeps only the start and end times, sets fstatus to "0" and empties
                // every other condition.
                mListResult.clear()
                mListResult.addAll(
                    arrayListOf(
                        listResult[0],
                        listResult[1],
                        "",
                        "",
                        "0",
                        "",
                        ""  //关键字
                    )
                )

                refreshData()
            }
            REQUEST_CODE_FILT_CONDITION -> {
                val listResult =
                    data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE)
                if (listResult.isNullOrEmpty()) {
                    return
                }
                mListResult.clear()
                // The condition screen's list replaces the filters whole, so its layout must match
                // the positions sellPerson reads.
                mListResult.addAll(listResult)
                refreshData()
            }
        }
    }

    /**
     * Handles network failures and any exception thrown inside succSellOrder, since the catch sits
     * below onEach. A failed first page leaves mPageNum at 1.
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val bean: PurchaseInListBean =
            JSON.parseObject(responses, PurchaseInListBean::class.java) //自动类型匹配转换
        when (bean.code) {
            200 -> {
                val orderBean = bean.result?.order
                // isRefresh is set only by refreshData, so the first successful response after a
                // refresh replaces the list and later pages append to it. It is also cleared on
                // error, so the old rows stay.
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // An empty list after a refresh with no rows returned shows the empty_data layout
                // instead of a blank list.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (orderBean.isNullOrEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!orderBean.isNullOrEmpty()) {
                    mPersons.addAll(orderBean)
                    adapter?.notifyDataSetChanged()
                }
                // a full page means more data may follow
                if (orderBean != null && orderBean.size == 10) {
                    // 10 must match the limit sent by sellPerson: a 7-row page ends paging, and a
                    // full 10-row page keeps it open.
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
                // Totals come from the response's qty and total, not from the rows shown.
                shwoResult(bean)
            }
            else -> {
                UIUtils.showToastDefault(bean.message)
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
            }
        }

    }

    private fun sellPerson() {
        val word = currentSearch
        val apiUrl = UIUtils.getHttpUrl("/api/Twenty/commonData70000001")
        val map = HashMap<String, Any?>()
        // keyword from mListResult[6] is overwritten just below by the search box text, so the box
        // always wins, even when it is empty.
        if (!mListResult.isNullOrEmpty()) {
            map["start_time"] = mListResult[0]
            map["end_time"] = mListResult[1]
            map["fstatus"] = mListResult[4]
            map["fauxqtynum"] = mListResult[5]
            map["keyword"] = mListResult[6]
        }
        map["commit"] = currentCommit
        map["keyword"] = word

        map["limit"] = "10"
        map["page"] = mPageNum
        map["objid"] = "70000001"
        map["ismerge"] = mergeParams
        // The map is posted as a JSON body with page as a number and limit as a string.
        val request = RxHttp.postJson(apiUrl).addAll(map)


        val response = request.toParser(object : SimpleParser<String>() {})
        // The job runs in lifecycleScope, so it also stops when the activity is destroyed.
        sellOrderJob = flow { emit(response.await()) }.onEach {
            KLog.e(this@PurchaseInListActivity.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun shwoResult(sellOrderBean: PurchaseInListBean) {
        // Only page 1 updates the totals, so load-more responses leave them untouched.
        if (1 == mPageNum) {
            tv_p111_num.text = String.format("数量：%s", UIUtils.getNumBigDecimal(sellOrderBean.qty))
            tv_p111_total.text =
                String.format("成本金额：%s", UIUtils.getTotalBigDecimal(sellOrderBean.total))
        }
    }


    /**
     * The device model and the logged-in user name go with the check. The job is not stored, so
     * refreshData does not cancel it.
     */
    private fun addCheckPermission(index: Int) {
        val apiUrl = UIUtils.getHttpUrl("/api/app2/isCheckAccess")
        val map = HashMap<String, Any?>()
        map["ffunc"] = "New"
        map["fapp"] = "SYERP"
        map["ffrm"] = "1"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val request = RxHttp.postJson(apiUrl).addAll(map)
        val response = request.toParser(object : SimpleParser<String>() {})
        flow { emit(response.await()) }.onEach {
            KLog.e(this@PurchaseInListActivity.javaClass, "exception", it)
            succPermission(it, index)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroPermission(it)
        }.launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String?, index: Int) {
        val jsonObject = JSON.parseObject(responses)
        // A missing or non-integer code makes this cast throw; the flow's catch then sends it to
        // erroPermission.
        if (jsonObject["code"] as Int == 200) {

            when (index) {
                // Index 0 opens an empty create screen; index 1 prefills it from currentBean's
                // fBillNoGS.
                0 -> {
                    baseStartActivity(
                        Intent(
                            this, AddPurchaseInActivity::class.java
                        )
                    )
                }
                1 -> {
                    val intent = Intent(
                        this, AddPurchaseInActivity::class.java
                    )
                    intent.putExtra("FROM_INDEX", AddPurchaseInActivity.PURCHASE_IN_LIST)
                    intent.putExtra("FROM_BEAN", currentBean?.fBillNoGS)
                    baseStartActivity(intent)
                }
            }

        } else {
            UIUtils.showToastDefault(jsonObject["message"].toString())
        }
    }

    /**
     * Covers request failures and exceptions thrown in succPermission alike.
     */
    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)

    }
}
