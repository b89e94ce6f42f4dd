/*
 * Shows a paged list of orders fetched from one server endpoint, filtered by date range, client,
 * review status and a search keyword. Each filter change calls refreshData, which resets to page
 * 1, cancels the pending request and calls sellPerson; load-more raises the page and calls
 * sellPerson without cancelling. succSellOrder and erroSellOrder share the page counter and the
 * isRefresh flag to decide whether to replace or append rows. Tapping a row either returns it to
 * the caller, when a FROM_INDEX extra was given, or opens a detail screen. The add button first
 * asks a second endpoint for access.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductLingLiaoListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.bean.ProductLingLiaoListBean.ResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_product_get_list.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class ProductLingLiaoListActivity : BaseActivity(), OnLoadMoreListener,
    TextView.OnEditorActionListener {
    private var adapter: ProductLingLiaoListAdapter? = null
    private val mPersons = ArrayList<ResultBean.OrderBean>()
    private var currentStartTime = ""
    private var currentFClientID = ""
    private var currentEndTime = ""
    /**
     * Holds "1" or "0", set only through changeFStatus, and sent as the fstatus parameter.
     */
    private var currentFStatus = "1"//审核状态


    private var mergeParams = ""
    /**
     * -1 means no FROM_INDEX extra was passed, so row taps open the detail screen instead of
     * returning a result.
     */
    private var fromIndex = -1
    /**
     * One-based page number sent as "page"; it is raised before a load-more request and lowered
     * again when that request fails.
     */
    private var mPageNum = 1
    /**
     * Set by refreshData so that the next successful response clears the old rows before adding
     * its own.
     */
    private var isRefresh = false
    /**
     * Keyword read from the search box at refresh time, so later load-more pages reuse it even if
     * the box is edited meanwhile.
     */
    private var currentSearch = ""
    private var stateView: StateView? = null
    /**
     * Only the most recent list request is kept, so refreshData can cancel it.
     */
    private var sellJob: Job? = null

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_FBILLNO = "FROM_FBILLNO"
        const val FROM_WULIAO_SCAN = 8
        const val FROM_SHELF_EDIT = 9
        const val RESULT_BEAN = "RESULT_BEAN"
        private const val REQUEST_CODE_CLIENT = 3
        private const val REQUEST_CODE_TIME = 5
    }


    /**
     * initView must run before initData, because initData's refreshData uses the adapter and the
     * state view created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_get_list)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(fl_p118_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p118_refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))


        rv_p118_worker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ProductLingLiaoListAdapter(R.layout.product_get_list_item_layout, mPersons)
        // With auto load-more on, scrolling to the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p118_worker.adapter = adapter
        et_p118_search.setOnEditorActionListener(this)
    }

    private fun initData() {
        mergeParams = getQueryType("24")
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val fromFbillno = intent.getStringExtra(FROM_FBILLNO)
        // A bill number passed in is placed in the search box before refreshData reads the box, so
        // the first request is already filtered by it.
        if (!UIUtils.isNull(fromFbillno)) {
            et_p118_search.setText(fromFbillno)
        }
        refreshData()
    }

    private fun initListener() {
        iv_p118_back.setOnClickListener { finish() }
        sw_p118_refresh.setOnRefreshListener { refreshData() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        iv_p118_delete.setOnClickListener {
            //清空搜索的关键字
            et_p118_search.setText("")
            refreshData()
        }
        iv_p118_add.setOnClickListener { permissionHttp() }
        //过滤操作

        iv_p118_filtdelete.setOnClickListener {
            tv_time_p118.text = "时间"
            currentStartTime = ""
            currentEndTime = ""
            tv_client_p118.text = "客户"
            currentFClientID = ""
            changeFStatus(1)
        }
        tv_fstatus_p118.setOnClickListener { changeFStatus(1) }
        tv_unfstatus_p118.setOnClickListener { changeFStatus(0) }
        tv_time_p118.setOnClickListener {
            val intent = Intent(this, TimerListActivity::class.java)
            intent.putExtra(FROM_INDEX, TimerListActivity.FROM_PRODUCT_LING_LIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_TIME)
        }
        tv_client_p118.setOnClickListener {
            val intent = Intent(this, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.FROM_PRODUCT_LING_LIAO)
            baseStartActivityForResult(intent, REQUEST_CODE_CLIENT)
        }

        // Position indexes mPersons directly, which is the same list the adapter displays.
        adapter?.setOnItemClickListener { _, _, position ->
            val orderBean = mPersons[position]
            if (-1 != fromIndex) {
                setShelfResult(orderBean)
            } else {
                val intent = Intent(this, ProductLingLiaoDetailActivity::class.java)
                intent.putExtra("FROM_BEAN", orderBean)
                baseStartActivity(intent)
            }

        }
    }

    /**
     * Any flag other than 0 is treated as 1. Every call refreshes, even when the status does not
     * change.
     */
    private fun changeFStatus(flag: Int) {
        when (flag) {
            0 -> {
                tv_fstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                tv_unfstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                //未审核
                currentFStatus = "0" //未审核
            }
            1 -> {
                //已审
                tv_fstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                tv_unfstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentFStatus = "1" //已审核
            }
            else -> {
                //已审
                tv_fstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.yellow_rectangle_corner_line)
                tv_unfstatus_p118.background =
                    UIUtils.getDrawable(R.drawable.gray_rectangle_corner_bold_line)
                currentFStatus = "1" //已审核
            }
        }
        refreshData()
    }

    /**
     * Value 8 returns the row under "RESULT_CODE_BEAN" and 9 under "CODE_REQUEST_BEAN"; any other
     * value besides -1 returns RESULT_OK with no row extra.
     */
    private fun setShelfResult(orderBean: ResultBean.OrderBean) {
        val resultIntent = Intent()
        when (fromIndex) {
            FROM_WULIAO_SCAN -> {
                resultIntent.putExtra("RESULT_CODE_BEAN", orderBean)
            }
            FROM_SHELF_EDIT -> {
                resultIntent.putExtra("CODE_REQUEST_BEAN", orderBean)
            }
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * The page is raised before the request; both failure handlers lower it again so the next
     * load-more asks for the same page.
     */
    override fun onLoadMore() {
        mPageNum += 1
        sellPerson()
    }

    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        currentSearch = et_p118_search.text.toString().trim()
        // Cancelling first stops a slower earlier response from landing after the list has been
        // reset to page 1.
        sellJob?.cancel()
        sellPerson()
    }

    private fun stopRefresh() {
        if (sw_p118_refresh.isRefreshing) {
            sw_p118_refresh.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked; any returned Intent is read.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_TIME -> {
                val resultDates = data.getStringArrayListExtra(RESULT_BEAN)
                if (resultDates == null || resultDates.isEmpty()) {

                } else {
                    // Expects at least three entries: start time, end time, then a label whose
                    // first five characters are dropped for display. A label "AAAAA2024" shows
                    // "2024". A list with one or two entries, or a label shorter than five
                    // characters, throws.
                    tv_time_p118.text = resultDates[2].substring(5, resultDates[2].length)
                    currentStartTime = resultDates[0]
                    currentEndTime = resultDates[1]
                    refreshData()
                }
            }
            REQUEST_CODE_CLIENT -> {
                val clientList = data.getStringArrayListExtra(RESULT_BEAN)
                if (clientList == null || clientList.isEmpty()) {

                } else {
                    // Entry 0 is shown as the client name and entry 1 is sent as the client ID.
                    tv_client_p118.text = clientList[0]
                    currentFClientID = clientList[1]
                    refreshData()
                }
            }
        }
    }

    /**
     * Copies the current filter fields into the request, so each page is asked for with the
     * filters in force at call time.
     */
    private fun sellPerson() {
        val start_time = currentStartTime
        val end_time = currentEndTime
        val client = currentFClientID
        val keyword = currentSearch
        val fstatus = currentFStatus
        // Page size; succSellOrder compares the returned row count against this same 10.
        val limit = "10"
        val mapParams = HashMap<String, Any>()
        mapParams["start_time"] = start_time
        mapParams["end_time"] = end_time
        mapParams["fstatus"] = fstatus
        mapParams["client"] = client
        mapParams["keyword"] = keyword
        mapParams["limit"] = limit
        mapParams["page"] = mPageNum
        mapParams["objid"] = "70000024"
        mapParams["ismerge"] = mergeParams
        sellJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/commonData70000024"))
            .addAll(mapParams)
            .toFlow<String>()
            .onEach {
                // Logs the raw response body before it is parsed.
                KLog.e(this@ProductLingLiaoListActivity.javaClass, "exception", arrayOf(it))
                succSellOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", arrayOf(it.message))
                erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        // A failed first page leaves the load-more state untouched; only later pages step back and
        // mark the load as failed.
        if (mPageNum > 1) {
            mPageNum -= 1
            adapter?.loadMoreModule?.loadMoreFail()
        }
        // After a failed refresh the old rows stay on screen, and a later success appends to them
        // instead of clearing them.
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(it: String) {
        stopRefresh()
        val userInfoData = JSON.parseObject(it, ProductLingLiaoListBean::class.java)
        when (userInfoData.code) {
            200 -> {
                val resultBean = userInfoData.result
                val orderBeans: List<ResultBean.OrderBean>? = resultBean?.order
                //用于判断没有数据时,是否显示订单界面
                if (isRefresh) {
                    mPersons.clear()
                    isRefresh = false
                }
                // When no rows are present and the page is empty, the retry view is shown, which
                // was loaded with the empty-data layout; tapping it refreshes.
                if (mPersons.isEmpty()) {
                    stateView?.showContent()
                    if (orderBeans == null || orderBeans.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }

                }
                if (orderBeans != null && orderBeans.isNotEmpty()) {
                    mPersons.addAll(orderBeans)
                    adapter?.notifyDataSetChanged()

                }

                // 满一页说明可能还有下一页
                if (orderBeans != null && orderBeans.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            else -> {
                // On a non-200 code the list keeps its rows and a failed load-more steps back a page.
                if (mPageNum > 1) {
                    mPageNum -= 1
                    adapter?.loadMoreModule?.loadMoreFail()
                }
                isRefresh = false
                UIUtils.showToastDefault(userInfoData.message)
            }
        }
    }

    /**
     * Sends fixed app, function and form values along with the device model and the user name; the
     * add screen opens only if the reply code is 200.
     */
    private fun permissionHttp() {
        //设备处理,Fmac给个固定的
        val mapParams = HashMap<String, Any>()
        mapParams["fapp"] = "SYERP"
        mapParams["ffunc"] = "New"
        mapParams["ffrm"] = "24"
        mapParams["FSrcMac"] = "1"
        mapParams["Fstation"] = Build.MODEL
        mapParams["fname"] = UIUtils.getUserBean().strUser

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(mapParams)
            .toFlow<String>()
            .onEach {
                KLog.e(this@ProductLingLiaoListActivity.javaClass, "exception", arrayOf(it))
                succPermissionOrder(it)
            }.catch {
                KLog.e(javaClass, "exception", arrayOf(it.message))
                erroPermissionOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(it: String) {
        val userInfoData = JSON.parseObject(it)
        val message = userInfoData["message"] as String?
        val code = userInfoData["code"] as Int
        when (code) {
            200 -> {
                baseStartActivity(Intent(this, AddProductLingLiao02Activity::class.java))
            }
            else -> {
                UIUtils.showToastDefault(message)
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the search action; any other editor action returns false and
        // gets the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //处理搜索事件
            refreshData()
            return true
        }
        return false
    }
}
