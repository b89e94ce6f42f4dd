/*
 * Shows one record passed in through the intent: header fields come from that record, detail rows
 * are fetched page by page into a RecyclerView with a header and footer, and footer buttons check,
 * uncheck, open scanning or open printing. Refresh and load-more share mPageNum, isRefresh and
 * sellOrderJob, and succSellOrder decides from them whether to clear, append, show the empty view
 * and allow further pages. Checking and unchecking take two requests: a permission request, then a
 * status request made only when the first returns code 200. A successful status change writes the
 * new fStatus into fromBean and redraws the header through setInfo.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductBeiLiaoDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductBeiLiaoDetailBean
import com.MibeNex.app.bean.PurductBeiLiaoListBean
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

class PurductBeiLiaoDetailActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    /**
     * Set by refreshData so that the next successful page response clears the list before adding
     * rows. It is reset right after that clear, or on a failure.
     */
    private var isRefresh = false
    /**
     * Passed to the adapter at construction; succSellOrder clears and appends to this same list in
     * place and then calls notifyDataSetChanged.
     */
    private var mPerson = ArrayList<ProductBeiLiaoDetailBean.ResultBean>()
    private var adapter: ProductBeiLiaoDetailAdapter? =
        null
    /**
     * One-based page sent to the server: refreshData resets it to 1, onLoadMore adds one, and a
     * failed page above 1 is rolled back, so after page 3 fails the next load-more asks for page 3
     * again.
     */
    private var mPageNum = 1
    /**
     * Job of the latest page request; refreshData cancels it so an older page response cannot be
     * appended after the list has been reset.
     */
    private var sellOrderJob: Job? = null
    /**
     * The fstatus sent by the last checkStatusHttp call (1 for check, 0 for uncheck), read by
     * succCheck once the server accepts it.
     */
    private var checkTargetStatus: Int? = null

    //头部
    private var tvTime: TextView? = null
    private var tvCustName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvSeller: TextView? = null
    private var tvOther: TextView? = null

    //尾部
    private var tvNext: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvPrint: TextView? = null
    private var tvBeiLiao: TextView? = null

    companion object {
        const val FROM_PURCHASE_APPLY_BEAN = "FROM_PURCHASE_APPLY_BEAN"
    }

    /**
     * The record shown by this screen; its fStatus is changed locally after a successful check or
     * uncheck.
     */
    private var fromBean: PurductBeiLiaoListBean.ResultBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purduct_beiliao_detail_layout)
        // initView must run first, because setInfo in initData writes into header views that
        // initView creates.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val headView: View =
            View.inflate(this, R.layout.head_layout_purduct_beiliao_list_detail, null)
        //头部
        tvTime = headView.findViewById(R.id.tv_p353_time)
        tvCustName = headView.findViewById(R.id.tv_p353_cust_name)
        tvOrderNo = headView.findViewById(R.id.tv_p353_order_no)
        tvState = headView.findViewById(R.id.tv_p353_state)
        tvSeller = headView.findViewById(R.id.tv_p353_seller_name)
        tvOther = headView.findViewById(R.id.tv_p353_other)
        //尾部
        val footerView: View =
            View.inflate(this, R.layout.footer_layout_purduct_beiliao_list_detail, null)
        tvNext = footerView.findViewById(R.id.tv_next_p353)
        tvUnCheck = footerView.findViewById(R.id.tv_uncheck_p353)
        tvCheck = footerView.findViewById(R.id.tv_check_p353)
        tvPrint = footerView.findViewById(R.id.tv_print_p353)
        tvBeiLiao = footerView.findViewById(R.id.tv_beiliao_p353)
        // The retry layout is the empty-data view; succSellOrder shows it when the list has no
        // rows, and tapping it calls refreshData.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p352))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p352).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_order_p352).layoutManager = LinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        adapter =
            ProductBeiLiaoDetailAdapter(R.layout.product_beiliao_detail_item_layout, mPerson)
        // Header and footer are part of the adapter, so they scroll with the rows and the footer
        // buttons sit after the last loaded row.
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footerView)
        // With auto load-more the adapter calls onLoadMore near the end of the list until
        // loadMoreEnd is called.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.rv_order_p352).adapter = adapter
    }

    private fun initData() {
        // A missing extra, or one of another type, makes this cast throw.
        fromBean = intent.getSerializableExtra(FROM_PURCHASE_APPLY_BEAN) as PurductBeiLiaoListBean.ResultBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p352).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p352).setOnRefreshListener { refreshData() }
        tvNext?.setOnClickListener {
            UIUtils.showToastDefault("waiting")
        }
        tvUnCheck?.setOnClickListener {
            val fStatus = fromBean?.fStatus

            // Only a checked record (status 1) goes on to uncheck (type 3); status 0 shows a
            // toast, and any other value, or null, does nothing.
            if (fStatus == 0) {
                UIUtils.showToastDefault("当前状态是未审核")
            } else if (fStatus == 1) {
                addCheckPermission(3)
            }
        }
        tvCheck?.setOnClickListener {
            val fStatus = fromBean?.fStatus

            // Mirror of the uncheck button: only status 0 goes on to check (type 2).
            if (fStatus == 1) {
                UIUtils.showToastDefault("当前状态是审核")
            } else if (fStatus == 0) {
                addCheckPermission(2)
            }
        }
        tvBeiLiao?.setOnClickListener {
            val fInterID = "" + fromBean?.fInterID
            val fBillNo = fromBean?.fBillNo
            val list = ArrayList<String>()
            list.add(UIUtils.nullClear(fInterID))
            list.add(UIUtils.nullClear(fBillNo))
            // Extras are the internal id, the bill number and the type code 96, the same code sent
            // as ffrm and ftrantype in the requests below.
            list.add(UIUtils.nullClear("96"))
            val intent: Intent = Intent(this, WuLiaoScanEditActivity::class.java)
            intent.putExtra("FROM_BEAN_ARRAY", list)
            baseStartActivity(intent)
        }
        tvPrint?.setOnClickListener {
            val bill_no = UIUtils.nullClear(fromBean?.fBillNo)
            val finterid = UIUtils.nullClear("" + fromBean?.fInterID)
            // Printing is abandoned with a toast when isNull reports either value as empty.
            if (UIUtils.isNull(finterid) || UIUtils.isNull(bill_no)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            val list = ArrayList<String>()
            list.add(finterid)
            list.add(bill_no)
            list.add("96")
            val intent: Intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", list)
            baseStartActivity(intent)
        }
    }

    /**
     * Called on create, on swipe and on retry; isRefresh makes the next successful response clear
     * the old rows before adding new ones.
     */
    fun refreshData() {
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    override fun onLoadMore() {
        mPageNum++
        getSellOrder()
    }

    /**
     * Called first in both the success and the error handler, so the spinner stops whatever the
     * outcome.
     */
    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p352).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p352).isRefreshing = false
        }
    }

    private fun setInfo() {
        val fStatus = fromBean?.fStatus
        val statusStr: String?
        statusStr = if (fStatus == 1) {
            "审核"
        } else {
            "未审"
        }
        if (tvTime != null) tvTime!!.text = String.format(
            "时间：%s",
            UIUtils.nullClear(fromBean?.fDate?.date?.substring(0, 10))
        )
        if (tvCustName != null) tvCustName!!.text = String.format(
            "客户：%s",
            UIUtils.nullClear(fromBean?.ftranidname)
        )
        if (tvOrderNo != null) tvOrderNo!!.text = String.format(
            "系统单号：%s",
            UIUtils.nullClear(fromBean?.fBillNo)
        )
        if (tvSeller != null) tvSeller!!.text = String.format(
            "制单人：%s",
            UIUtils.nullClear(fromBean?.fBillerIDName)
        )
        if (tvOther != null) tvOther!!.text = String.format(
            "摘要：%s",
            UIUtils.nullClear(fromBean?.fExplanation)
        )
        if (tvState != null) tvState!!.text = statusStr
    }

    /**
     * Type 2 asks for Check access and type 3 for UnCheck; any other type sends no ffunc. The
     * request runs in lifecycleScope, so it is cancelled when the activity is destroyed.
     */
    private fun addCheckPermission(type: Int) {
        val map = HashMap<String, Any?>()
        if (type == 2) {
            map["ffunc"] = "Check"
        } else if (type == 3) {
            map["ffunc"] = "UnCheck"
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "96"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        var await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser<String>(PurductBeiLiaoDetailAddCheckPermissionParser())
        // catch comes after onEach, so an exception thrown while handling the response in
        // succPermission also reaches erroPermission.
        flow<String> { emit(await.await()) }
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succPermission(s, type)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroPermission(e)
            }
            .launchIn(this.lifecycleScope)
    }

    private fun succPermission(responses: String?, type: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val map = JSON.parseObject(responses) as Map<String, Any>
        // A missing or non-integer code makes this cast throw, and the flow's catch turns that
        // into an error toast.
        val code = map["code"] as Int
        if (code == 200) {
            if (type == 2 || type == 3)
                checkStatusHttp(type)
        } else
            UIUtils.showToastDefault("" + map["message"])
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Type 2 sends fstatus 1 and type 3 sends fstatus 0; the value is kept in checkTargetStatus
     * before the request so succCheck knows which status to apply.
     */
    private fun checkStatusHttp(type: Int) {
        val map = HashMap<String, Any?>()
        map["finterid"] = fromBean?.fInterID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        map["ftrantype"] = "96"
        if (type == 2) {
            map["fstatus"] = 1
        } else if (type == 3) {
            map["fstatus"] = 0
        }
        checkTargetStatus = map["fstatus"] as Int?
        var await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser<String>(PurductBeiLiaoDetailCheckStatusHttpParser())
        flow<String> { emit(await.await()) }
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succCheck(s)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroCheck(e)
            }
            .launchIn(this.lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String) {
        val map = JSON.parseObject(responses) as Map<String, Any>
        val code = map["code"] as Int
        var postStr: String? = ""
        if (code == 200) {
            // The local status is set to the status sent in the status request.
            // setInfo then redraws the header.
            val statusTrue = checkTargetStatus == 1
            if (statusTrue) {
                fromBean?.fStatus = 1
            } else {
                fromBean?.fStatus = 0
            }
            setInfo()
            postStr = "订单状态修改成功"
        } else {
            // On any code other than 200 the header and fromBean are left unchanged and the server
            // message is shown.
            postStr = map["message"] as String?
        }
        UIUtils.showToastDefault(postStr)
    }

    private fun getSellOrder() {
        val map = HashMap<String, Any?>()
        // Page size; succSellOrder treats a page of exactly 10 rows as a sign that another page
        // may exist.
        map["limit"] = 10
        map["page"] = mPageNum
        map["finterid"] = fromBean?.fInterID
        var await =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purductBeiLiaoDetail"))
                .addAll(map)
                .toParser<String>(PurductBeiLiaoDetailGetSellOrderParser())
        // Keeping the job lets refreshData cancel a request still in flight.
        sellOrderJob = flow<String> { emit(await.await()) }
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succSellOrder(s)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder(e)
            }
            .launchIn(this.lifecycleScope)
    }

    /**
     * A failed load-more gives back its page number so the same page is asked for again; a failed
     * first page stays at 1.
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

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val bean = JSON.parseObject(
            responses,
            ProductBeiLiaoDetailBean::class.java
        )
        val code = bean.code
        // A missing or non-200 code is handled like a request error: page rollback, isRefresh
        // cleared and the server message shown.
        if (code == null || code != 200) {
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
            UIUtils.showToastDefault(bean.message)
        } else {
            val result = bean.result
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // The list is empty only for a first page, a refresh or an earlier empty result; the
            // empty view is shown then only if this page also brought no rows.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && !result.isEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            // Example: 10 rows complete the load and page 2 can be fetched; a page of 4 rows, or
            // none, ends loading so onLoadMore is not called again.
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }
}
