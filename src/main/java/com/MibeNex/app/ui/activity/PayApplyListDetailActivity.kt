/*
 * Shows one payment application: a header filled from the bean passed in the intent, a paged list
 * of its detail rows, and footer buttons for printing, checking and unchecking. onCreate builds
 * the views, reads the bean, fills the header and loads page 1 with POST requests collected as
 * one-shot flows in lifecycleScope. Paging state (mPageNum, isRefresh, sellOrderJob) is shared by
 * refreshData, onLoadMore and the list callbacks. A status change takes two requests in order: an
 * access check, then the status update, whose success writes the new status into the bean and
 * redraws the header.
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
import com.MibeNex.app.adapter.PayApplyListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PayApplyListBean
import com.MibeNex.app.bean.PayApplyListDetailBean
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
 * Implements OnLoadMoreListener so the adapter's load-more module can call onLoadMore when the
 * user scrolls to the end of the list.
 */
class PayApplyListDetailActivity : BaseActivity(), OnLoadMoreListener {

    companion object {
        /**
         * initData reads the extra under this key with a non-nullable cast, so callers must supply
         * a serializable PayApplyListBean.ResultBean.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }

    private var orderBean: PayApplyListBean.ResultBean? = null
    private var stateView: StateView? = null
    private var tvTime: TextView? = null
    private var tvCustName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvSeller: TextView? = null
    private var tvPrint: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null

    private var adapter: PayApplyListDetailAdapter? = null
    /**
     * The adapter is built on this same list, so rows are cleared and appended in place and then
     * the adapter is notified.
     */
    private var mPerson: MutableList<PayApplyListDetailBean.ResultBean> = ArrayList()
    /**
     * One-based page number sent to the server. onLoadMore raises it, and failSellOrder lowers it
     * again after a failed load-more.
     */
    private var mPageNum = 1
    /**
     * Stays true from refreshData until a page succeeds. While it is true, succSellOrder replaces
     * the list and onLoadMore keeps asking for page 1.
     */
    private var isRefresh = false
    /**
     * Holds the list request in flight so a refresh can cancel it before resetting to page 1.
     */
    private var sellOrderJob: Job? = null
    /**
     * The fstatus value sent by the latest status request. succCheck copies it into the bean when
     * the request succeeds.
     */
    private var checkStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_apply_detail_layout)
        // initView must run before initData, because setInfo writes to the header views and
        // refreshData needs the adapter.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The header and footer are inflated without a parent and added to the adapter, so they
        // scroll with the rows. The footer holds the print and check buttons.
        val headerView = View.inflate(this@PayApplyListDetailActivity, R.layout.head_layout_pay_apply_list_detail, null)
        tvTime = headerView.findViewById(R.id.tv_p387_time)
        tvCustName = headerView.findViewById(R.id.tv_p387_cust_name)
        tvOrderNo = headerView.findViewById(R.id.tv_p387_order_no)
        tvState = headerView.findViewById(R.id.tv_p387_state)
        tvSeller = headerView.findViewById(R.id.tv_p387_seller_name)

        val footerView = View.inflate(this@PayApplyListDetailActivity, R.layout.footer_layout_pay_apply_list_detail, null)
        tvPrint = footerView.findViewById(R.id.tv_print_p387)
        tvUnCheck = footerView.findViewById(R.id.tv_uncheck_p387)
        tvCheck = footerView.findViewById(R.id.tv_check_p387)

        // StateView wraps the root frame. Its retry layout is the empty-data view, and tapping it
        // reloads through the retry listener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p387))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p387).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val mLayoutManager = LinearLayoutManager(this@PayApplyListDetailActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_order_p387).layoutManager = mLayoutManager

        adapter = PayApplyListDetailAdapter(R.layout.pay_apply_detail_item_layout, mPerson)
        adapter!!.addHeaderView(headerView)
        adapter!!.addFooterView(footerView)
        // With auto load-more on, reaching the end of the list calls onLoadMore without a tap.
        adapter!!.loadMoreModule.isAutoLoadMore = true
        adapter!!.loadMoreModule.setOnLoadMoreListener(this@PayApplyListDetailActivity)
        findViewById<RecyclerView>(R.id.rv_order_p387).adapter = adapter
    }

    private fun initData() {
        orderBean = intent.getSerializableExtra(FROM_BEAN) as PayApplyListBean.ResultBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p387).setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p387).setOnRefreshListener { refreshData() }

        tvPrint?.setOnClickListener {
            //打印付款申请 1000204
            val fBillNo = UIUtils.nullClear(orderBean?.fBillNo)
            val fBillId = UIUtils.nullClear("${orderBean?.fBillID}")
            if (UIUtils.isNull(fBillId) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // Extras for PrintRemoteActivity, in this order: bill id, bill number, then the same
            // form code that the permission and status requests send.
            val mList: MutableList<String> = ArrayList()
            mList.add(fBillId)
            mList.add(fBillNo)
            mList.add("1000204")
            val mIntent = Intent(this@PayApplyListDetailActivity, PrintRemoteActivity::class.java)
            mIntent.putExtra("FROM_RESULT_BEAN_WORKER", mList as Serializable)
            baseStartActivity(mIntent)
        }

        tvUnCheck?.setOnClickListener {
            // Only status 1 goes on to an uncheck (type 3). Status 0 shows a toast, and any other
            // value does nothing.
            when (orderBean?.fStatus) {
                0 -> UIUtils.showToastDefault("当前状态是未审核")
                1 -> addCheckPermission(3)
            }
        }

        tvCheck?.setOnClickListener {
            // Only status 0 goes on to a check (type 2). Status 1 shows a toast, and any other
            // value does nothing.
            when (orderBean?.fStatus) {
                1 -> UIUtils.showToastDefault("当前状态是审核")
                0 -> addCheckPermission(2)
            }
        }
    }

    fun refreshData() {
        sellOrderJob?.cancel()
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    /**
     * Example: pages 1 and 2 are loaded, so mPageNum goes from 2 to 3. If that request fails,
     * failSellOrder lowers it back to 2, and the next attempt asks for page 3 again.
     */
    override fun onLoadMore() {
        // After a failed refresh the first page is asked for again, so it still replaces the list.
        if (!isRefresh) mPageNum++
        getSellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p387).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p387).isRefreshing = false
        }
    }

    private fun setInfo() {
        // Only status 1 shows as checked. Any other value, including a missing bean field, shows
        // as unchecked.
        val stateString = if (orderBean?.fStatus == 1) "审核" else "未审"
        // Keeps the first ten characters of the date string, so the string must be at least that
        // long.
        tvTime?.text = String.format("时间：%s", UIUtils.nullClear(orderBean?.fDate?.date?.substring(0, 10)))
        tvCustName?.text = String.format("供应商：%s", UIUtils.nullClear(orderBean?.fsupplyidname))
        tvOrderNo?.text = String.format("系统单号：%s", UIUtils.nullClear(orderBean?.fBillNo))
        tvSeller?.text = String.format("制单人：%s", UIUtils.nullClear(orderBean?.fbilleridname))
        tvState?.text = stateString
    }

    private fun addCheckPermission(type: Int) {
        // First of the two status requests. It asks the server whether the current user may Check
        // or UnCheck this form, and only a code of 200 leads on to checkStatusHttp.
        val mMap: HashMap<String, Any?> = HashMap()

        when (type) {
            2 -> mMap["ffunc"] = "Check"
            3 -> mMap["ffunc"] = "UnCheck"
        }

        mMap["fapp"] = "SYERP"
        mMap["ffrm"] = "1000204"
        mMap["FSrcMac"] = "1"
        mMap["Fstation"] = Build.MODEL
        mMap["fname"] = UIUtils.getUserBean().strUser

        val mRequest = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess")).addAll(mMap)
        val mAwait = mRequest.toParser(object : SimpleParser<String>() {})
        // The flow emits the single awaited response. Launching it in lifecycleScope ties the
        // request to the activity's lifetime.
        val mFlow = flow { emit(mAwait.await()) }

        mFlow.onEach {
            KLog.e(this@PayApplyListDetailActivity::class.java, "exception", it)
            succPermission(it, type)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroPermission(it)
        }.launchIn(this@PayApplyListDetailActivity.lifecycleScope)
    }

    private fun succPermission(it: String?, type: Int) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("response is null")
            return
        }

        // The response is read as a plain map, and its code entry is cast to Int before being
        // compared with 200.
        val mResponses: Map<String, Any?> = JSON.parseObject(it) as Map<String, Any?>
        if ((mResponses["code"] as Int) == 200) {
            when (type) {
                2, 3 -> checkStatusHttp(type)
            }
        } else {
            UIUtils.showToastDefault(mResponses["message"].toString())
        }

    }

    private fun erroPermission(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    private fun checkStatusHttp(type: Int) {
        val mMap: HashMap<String, Any?> = HashMap()
        mMap["ftrantype"] = "1000204"

        when (type) {
            // A check (type 2) sends status 1, and an uncheck (type 3) sends status 0, matching
            // the values that setInfo and the button handlers test.
            2 -> mMap["fstatus"] = 1                                                                            //审核
            3 -> mMap["fstatus"] = 0                                                                            //反审核
        }
        mMap["finterid"] = orderBean?.fBillID
        mMap["fcheckerid"] = UIUtils.getUserBean().fuserid
        (mMap["fstatus"] as? Int)?.let { checkStatus = it }

        val mRequest = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus")).addAll(mMap)
        val mAwait = mRequest.toParser(object : SimpleParser<String>() {})
        val mFlow = flow { emit(mAwait.await()) }

        mFlow.onEach {
            KLog.e(this@PayApplyListDetailActivity::class.java, "exception", it)
            succCheck(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroCheck(it)
        }.launchIn(this@PayApplyListDetailActivity.lifecycleScope)
    }

    private fun erroCheck(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    private fun succCheck(it: String?) {
        // A code other than 200 leaves the bean and header unchanged and shows the server's
        // message instead.
        val mResponses: Map<String, Any?> = JSON.parseObject(it) as Map<String, Any?>
        var mToastString: String? = null
        if ((mResponses["code"] as Int) == 200) {
            mToastString = "订单状态修改成功"
            // Sets the local status to the value sent instead of reloading, so the header and both
            // buttons act on the new state at once.
            orderBean?.fStatus = checkStatus
            setInfo()
        } else {
            mToastString = mResponses["message"] as String?
        }
        UIUtils.showToastDefault(mToastString)
    }

    private fun getSellOrder() {
        val mMap: HashMap<String, Any?> = HashMap()
        mMap["finterid"] = orderBean?.fBillID
        mMap["page"] = mPageNum
        // Page size is 10. succSellOrder compares the row count with this number to decide whether
        // more pages may exist.
        mMap["limit"] = 10

        val mRequest = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/fksqDetail")).addAll(mMap)
        val mAwait = mRequest.toParser(object : SimpleParser<String>() {})
        val mFlow = flow { emit(mAwait.await()) }

        // The job is kept so refreshData can cancel this request if a new refresh starts first.
        sellOrderJob = mFlow.onEach {
            KLog.e(this@PayApplyListDetailActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(this@PayApplyListDetailActivity.lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable?) {
        stopRefresh()
        failSellOrder()
        UIUtils.showToastDefault(it?.message)
    }

    private fun failSellOrder() {
        // Only a load-more page is rolled back. A failed refresh stays on page 1 with isRefresh
        // still true.
        if (!isRefresh) mPageNum--
        adapter?.loadMoreModule?.loadMoreFail()
    }

    private fun succSellOrder(it: String?) {
        stopRefresh()
        val mResponses = JSON.parseObject(it, PayApplyListDetailBean::class.java)
        if (mResponses.code == 200) {
            val mResultBeans = mResponses.result
            // The first page that succeeds after a refresh clears the old rows, so the list is not
            // emptied before new data arrives.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }

            // When the list is still empty, content is shown first, and it is then swapped for the
            // empty view if this page has no rows.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (mResultBeans.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }

            if (!mResultBeans.isNullOrEmpty()) {
                mPerson.addAll(mResultBeans)
                adapter?.notifyDataSetChanged()
            }

            // a full page of 10 means more data may follow
            if (mResultBeans != null && mResultBeans.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }

        } else {
            // A non-200 reply is handled like a network error: the page number is rolled back and
            // load-more is marked as failed.
            failSellOrder()
            UIUtils.showToastDefault(mResponses.message)
        }
    }
}
