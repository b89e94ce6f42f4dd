/*
 * Loads one order's header and pages through its item lines from the server, and offers audit,
 * unaudit, shelving and printing for it. onCreate builds the header and footer views, reads the
 * order bean from the intent, fills the header and asks for page 1. Pull-to-refresh, the retry
 * view and the adapter's load-more listener all lead into getSellOrder, whose outcome is handled
 * by succSellOrder or failSellOrder; these share mPageNum, mLoadedPageNum and isRefresh. Audit
 * buttons run a chain: a permission request, then on code 200 a status request, then a local flip
 * of fromBean.fStatus and a header redraw.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.MibeNex.app.R
import com.MibeNex.app.adapter.OtherInDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OtherInDetailBean
import com.MibeNex.app.bean.OtherInListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.android.synthetic.main.activity_other_in_detail_layout.*

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * @function: 其他入库单详情页
 */
class OtherInListDetailActivity : BaseActivity(), OnLoadMoreListener{

    /**
     * Bound to mPerson, with the order header as its header view and the action buttons as its
     * footer view.
     */
    private var adapter: OtherInDetailAdapter? = null
    /**
     * Backing list shared with the adapter: cleared when a refresh succeeds, then extended by each
     * successful page.
     */
    private val mPerson = ArrayList<OtherInDetailBean.ResultBean>()
    /**
     * Page being requested: reset to 1 by refreshData, incremented by onLoadMore, and rolled back
     * to mLoadedPageNum when a request fails.
     */
    private var mPageNum = 1
    /**
     * Last page that loaded with code 200; 0 until the first success. Example: pages 1 and 2
     * loaded, page 3 fails, so mPageNum returns to 2 and the next load-more asks for 3 again.
     */
    private var mLoadedPageNum = 0
    /**
     * Holds only the detail request, so refreshData can cancel a pending page before asking for
     * page 1; audit requests are not stored here.
     */
    private var sellJob: Job? = null
    private var stateView: StateView? = null
    /**
     * Set by refreshData; tells the success path to clear the list first and the failure path to
     * skip loadMoreFail.
     */
    private var isRefresh = false
    /**
     * Order passed in by the caller; its fStatus is changed locally after a successful audit or
     * unaudit.
     */
    private var fromBean: OtherInListBean.ResultBean.OrderBean? = null

    private var tvTime: TextView? = null
    private var tvFBillno: TextView? = null
    private var tvFBillnoGS: TextView? = null
    private var tvState: TextView? = null
    private var tvTotal: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvCheckFirst: TextView? = null
    private var tvUnCheckFirst: TextView? = null
    private var tvShelf: TextView? = null
    private var tvPrint: TextView? = null

    companion object {
        /**
         * Extra key under which the caller must put a serialized OrderBean; initData casts it
         * without a null check.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_in_detail_layout)
        // initView must run first: initData writes into the header views and initListener attaches
        // to the footer views it creates.
        initView()
        initData()
        initListener()
    }

    /**
     * 页面布局
     */
    private fun initView() {
        val headView = View.inflate(this, R.layout.head_layout_other_in_detail, null)
        tvTime = headView.findViewById(R.id.tv_p263_time)
        tvFBillno = headView.findViewById(R.id.tv_p263_fbillno)
        tvState = headView.findViewById(R.id.tv_p263_state)
        tvFBillnoGS = headView.findViewById(R.id.tv_p263_fbillnogs)

        val footer = View.inflate(this, R.layout.footer_layout_other_in_list_detail, null)
        tvTotal = footer.findViewById(R.id.tv_total_p262)
        tvUnCheck = footer.findViewById(R.id.tv_un_check_p262)
        tvCheck = footer.findViewById(R.id.tv_check_p262)
        tvCheckFirst = footer.findViewById(R.id.tv_first_check_p262)
        tvUnCheckFirst = footer.findViewById(R.id.tv_un_first_check_p262)
        tvShelf = footer.findViewById(R.id.tv_shelf_p262)
        tvPrint = footer.findViewById(R.id.tv_print_p262)

        // The retry layout is the empty-data view, so showRetry doubles as the empty state and
        // tapping it reloads.
        stateView = StateView.inject(fl_root_p239)
        stateView?.run {
            this.setRetryResource(R.layout.empty_data)
        }

        refresh_p239.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_order_p239.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = OtherInDetailAdapter(R.layout.other_in_detail_item_layout, mPerson)
        adapter?.run {
            this.addHeaderView(headView)
            adapter?.addFooterView(footer)
            // With auto load-more on, reaching the list end calls onLoadMore on this activity.
            adapter?.loadMoreModule?.isAutoLoadMore = true
            adapter?.loadMoreModule?.setOnLoadMoreListener(this@OtherInListDetailActivity)
        }

        rv_order_p239.adapter = adapter
    }

    /**
     * 页面数据
     */
    private fun initData() {
        // Non-null cast, so a start without this extra throws here.
        fromBean = intent.getSerializableExtra(FROM_BEAN) as OtherInListBean.ResultBean.OrderBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        iv_back_p239.setOnClickListener {
            finish()
        }

        refresh_p239.setOnRefreshListener {
            refreshData()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })

        // 反审核
        tvUnCheck?.setOnClickListener {
            // Unaudit proceeds only from status 1; status 0 shows a toast, and null or any other
            // value does nothing.
            val status: Int? = fromBean?.fStatus
            when (status) {
                0 -> {
                    UIUtils.showToastDefault("当前状态是未审核")
                }
                1 -> {
                    // Index 3 means unaudit and 2 means audit throughout addCheckPermission,
                    // succPermission and checkStatusHttp.
                    addCheckPermission(3)
                }
                else -> {

                }
            }
        }

        // 审核
        tvCheck?.setOnClickListener {
            val status: Int? = fromBean?.fStatus
            when (status) {
                1 -> {
                    UIUtils.showToastDefault("当前状态是审核")
                }
                0 -> {
                    addCheckPermission(2)
                }
                else -> {

                }
            }
        }

        // 上架
        tvShelf?.setOnClickListener {
            // toString on a null id yields the text "null" in Kotlin before the isNull check sees
            // it.
            val interId = fromBean?.finterid.toString()
            if (UIUtils.isNull(interId)) {
                return@setOnClickListener
            }

            val intent = Intent(this, ShelfEditWithOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_OTHER_IN_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", interId)
            baseStartActivity(intent)
        }

        // 打印
        tvPrint?.setOnClickListener {
            val billNo: String = UIUtils.nullClear(fromBean?.fBillNo)
            val interId = UIUtils.nullClear(fromBean?.finterid.toString() + "")
            if (UIUtils.isNull(interId) || UIUtils.isNull(billNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // Order of entries is id, bill number, then "10", the same type value sent as
            // ftrantype in the requests here.
            val list = ArrayList<String>()
            list.add(interId)
            list.add(billNo)
            list.add("10")

            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", list)
            baseStartActivity(intent)
        }
    }

    fun refreshData() {
        // Cancelling first drops any page still in flight before page 1 is requested.
        sellJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        // Incremented before the request; failSellOrder restores it if the page does not arrive.
        ++mPageNum
        getSellOrder()
    }

    private fun stopRefresh() {
        if (refresh_p239.isRefreshing) {
            refresh_p239.isRefreshing = false
        }
    }

    /**
     * Status 1 shows audited; 0, null or any other value shows unaudited.
     */
    private fun setInfo() {
        // 0：未审，1：审核
        val status: Int? = fromBean?.fStatus
        val statusStr: String = if (status == 1) {
            "审核"
        } else {
            "未审"
        }

        tvTime?.text = String.format("时间：%s", UIUtils.nullClear(fromBean?.fTime))
        tvFBillno?.text = String.format("系统单号：%s", UIUtils.nullClear(fromBean?.fBillNo))
        tvState?.text = statusStr
        tvFBillnoGS?.text = String.format("公司单号：%s", UIUtils.nullClear(fromBean?.fBillNoGS))
    }

    /**
     * 获取 销售/其他出入库 单据商品明细（单据明细弹出层）
     */
    private fun getSellOrder() {
        val infoMap = HashMap<String, Any?>()
        infoMap["finterid"] = fromBean?.finterid
        infoMap["page"] = mPageNum
        // Page size 10; succSellOrder treats exactly 10 returned items as a sign that more pages
        // may exist.
        infoMap["limit"] = 10
        infoMap["keyword"] = ""
        infoMap["ftrantype"] = "10"

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/getOtherOutOrdDetail"))
            .addAll(infoMap)
            .toParser<String>()
        // The flow emits the single response. Because catch sits downstream of onEach, an
        // exception thrown inside succSellOrder, such as a parse failure, also ends up in
        // erroSellOrder. lifecycleScope ties the job to this activity's lifecycle.
        sellJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                 KLog.e(javaClass, "exception", it.message)
                 erroSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        failSellOrder()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Trace: a refresh returning 0 items clears the list, shows the empty view and ends load-more;
     * 10 items are appended and load-more stays open; 7 items are appended and load-more ends.
     */
    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(responses, OtherInDetailBean::class.java)
        val code = bean.code
        if (200 != code) {
            failSellOrder()
            UIUtils.showToastDefault(bean.message)
            return
        } else {
            val result = bean.result

            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // Recorded only on code 200, so it always names a page that actually loaded.
            mLoadedPageNum = mPageNum

            // True only before the first items are added, so content or the empty view is chosen
            // once per fresh list.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (!result.isNullOrEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }

            if (10 == result?.size) {
                adapter?.loadMoreModule?.loadMoreComplete()  // 加载完成
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    private fun failSellOrder() {
        // Return to the last page that was shown, so the next request asks for the right page.
        mPageNum = mLoadedPageNum
        // A failed refresh keeps the old items on screen and only clears the flag; a failed
        // load-more marks the footer as failed so it can be retried.
        if (isRefresh) {
            isRefresh = false
        } else {
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    /**
     * 是否审核权限
     */
    private fun addCheckPermission(index: Int) {
        val checkMap = HashMap<String, Any?>()
        // Any index other than 2 or 3 leaves ffunc unset.
        when(index) {
            2 -> {
                checkMap["ffunc"] = "Check"
            }
            3 -> {
                checkMap["ffunc"] = "UnCheck"
            }
        }
        checkMap["fapp"] = "SYERP"
        checkMap["ffrm"] = "10"
        checkMap["FSrcMac"] = "1"
        checkMap["Fstation"] = Build.MODEL
        checkMap["fname"] = UIUtils.userBean.strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(checkMap)
            .toParser<String>()
        // Not kept in a Job, so refreshData does not cancel it.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermission(it, index)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermission(it)
            }.launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String, index: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        } else {
            val response = JSON.parseObject(responses) as Map<String, Any>
            // The cast throws if code is missing or not an Int; that exception reaches
            // erroPermission through catch.
            if (200 == response["code"] as Int) {
                when (index) {
                    // 审核 / 反审核
                    2, 3 -> {
                        // The status change is sent only after the permission check returns code
                        // 200.
                        checkStatusHttp(index)
                    }
                }
            } else {
                UIUtils.showToastDefault(response["message"].toString())
            }
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * 是否审核
     */
    private fun checkStatusHttp(index: Int) {
        val infoMap = HashMap<String, Any?>()
        infoMap["finterid"] = fromBean?.finterid
        infoMap["fcheckerid"] = UIUtils.userBean.fuserid
        infoMap["ftrantype"] = "10"
        // Audit asks for status 1 and unaudit for status 0.
        when(index) {
            2 -> {
                infoMap["fstatus"] = 1
            }
            3 -> {
                infoMap["fstatus"] = 0
            }
        }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(infoMap)
            .toParser<String>()
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCheck(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCheck(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String) {
        val response: Map<String, Any> = JSON.parseObject(responses)
        if (response["code"] as Int == 200) {
            // 原为未审则置为审核，否则置为未审
            val status = fromBean?.fStatus == 0
            if (status) {
                fromBean?.fStatus = 1
            } else {
                fromBean?.fStatus = 0
            }
            setInfo()  // 重新设置审核状态与内容
            UIUtils.showToastDefault("订单状态修改成功")
        } else {
            UIUtils.showToastDefault(response["message"] as String?)
        }
    }
}
