/*
 * Shows one purchase-apply order passed in through the intent, pages its line items from the
 * server into a list with a header and footer, and lets the user check, uncheck or reject it. Each
 * of those actions first posts to the access endpoint. On code 200 it either posts the new status
 * straight away or, for reject, opens a popup to collect a reason and posts from there. The flags
 * `isReject` and `checkStatus` carry state across these asynchronous steps, while `mPageNum`,
 * `isRefresh` and `mPerson` coordinate paging. `initView` must run before `initData`, because
 * `setInfo` writes into header views created there.
 */
package com.MibeNex.app.ui.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseApplyDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseApplyDetailBean
import com.MibeNex.app.bean.PurchaseApplyListBean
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
import rxhttp.wrapper.parse.SimpleParser

/**
 * Implements `OnLoadMoreListener` so the adapter's load-more module calls `onLoadMore` when the
 * list is scrolled to its end.
 */
class PurchaseApplyDetailActivity : BaseActivity(), OnLoadMoreListener {
    private var tvTime: TextView? = null
    private var tvCustName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvSeller: TextView? = null
    private var tvSource: TextView? = null

    private var tvNext: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvReject: TextView? = null

    private var stateView: StateView? = null
    private var adapter: PurchaseApplyDetailAdapter? = null

    private var popupWindow: PopupWindow? = null
    private var rejectView: View? = null
    private var llRejectRoot: LinearLayout? = null
    private var etRejectText: EditText? = null
    private var tvRejectSure: TextView? = null

    /**
     * One-based page number. It is raised before each load-more and lowered again on failure, so a
     * retry asks for the same page.
     */
    private var mPageNum = 1
    /**
     * This same list instance is given to the adapter and changed in place before
     * `notifyDataSetChanged`; assigning a new list would leave the adapter showing the old one.
     */
    private var mPerson: MutableList<PurchaseApplyDetailBean.ResultBean> =
        ArrayList<PurchaseApplyDetailBean.ResultBean>()

    /**
     * When true, the next successful page replaces the list instead of appending to it.
     */
    private var isRefresh = false
    /**
     * Holds only the latest page request so `refreshData` can cancel it and a late page cannot
     * append after a refresh.
     */
    private var sellOrderJob: Job? = null
    private var fromBean: PurchaseApplyListBean.ResultBean? = null
    /**
     * Carried from the reject button through the permission reply and the popup to the status
     * request. Every error path, a finished status reply and the popup's dismissal reset it.
     */
    private var isReject = false
    /**
     * The fstatus value last sent, copied into `fromBean` only when the server accepts it.
     */
    private var checkStatus = 0
    private var rejectTxt: String = ""

    /**
     * Read once from `UIUtils.isNingXinT`. When true it hides the customer row and requires
     * supplier names before a check.
     */
    private var ningXin = false

    companion object {
        const val FROM_PURCHASE_APPLY_BEAN = "FROM_PURCHASE_APPLY_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_apply_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val context: Context = this

        // The reject popup content is inflated once here; `showPop` wraps it in a `PopupWindow` on
        // first use.
        rejectView = View.inflate(context, R.layout.pop_reject_input_layout, null)
        llRejectRoot = rejectView?.findViewById(R.id.ll_root_p399)
        etRejectText = rejectView?.findViewById(R.id.et_text_p399)
        tvRejectSure = rejectView?.findViewById(R.id.tv_sure_p399)

        val topHead: View =
            View.inflate(context, R.layout.head_layout_purchase_apply_list_detail, null)
        tvTime = topHead.findViewById(R.id.tv_p322_time)
        tvCustName = topHead.findViewById(R.id.tv_p322_cust_name)
        tvOrderNo = topHead.findViewById(R.id.tv_p322_order_no)
        tvState = topHead.findViewById(R.id.tv_p322_state)
        tvSeller = topHead.findViewById(R.id.tv_p322_seller_name)
        tvSource = topHead.findViewById(R.id.tv_p322_source)


        val bottomFoot: View =
            View.inflate(context, R.layout.footer_layout_purchase_apply_list_detail, null)
        tvNext = bottomFoot.findViewById(R.id.tv_next_p322)
        tvUnCheck = bottomFoot.findViewById(R.id.tv_uncheck_p322)
        tvCheck = bottomFoot.findViewById(R.id.tv_check_p322)
        tvReject = bottomFoot.findViewById(R.id.tv_reject_p322)

        val flMain: FrameLayout = findViewById(R.id.fl_root_p236)
        // The retry layout is the empty-data layout, so `showRetry` also serves as the empty
        // state, and tapping it reloads page one.
        stateView = StateView.inject(flMain)
        stateView?.setRetryResource(R.layout.empty_data)
        val mRefresh: SwipeRefreshLayout = findViewById(R.id.refresh_p236)
        mRefresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val mRecycle: RecyclerView = findViewById(R.id.rv_order_p236)
        mRecycle.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = PurchaseApplyDetailAdapter(R.layout.purchasae_apply_detail_item_layout, mPerson)
        adapter?.addHeaderView(topHead)
        adapter?.addFooterView(bottomFoot)
        // Auto load-more fires `onLoadMore` near the list end without a tap.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        mRecycle.adapter = adapter
    }

    private fun initData() {
        ningXin = UIUtils.isNingXinT()
        // The extra is required: a missing value makes this non-null cast throw and the activity
        // fails to start.
        fromBean = intent.getSerializableExtra(FROM_PURCHASE_APPLY_BEAN)
                as PurchaseApplyListBean.ResultBean
        // The header is filled from the passed bean before any network reply, so it shows even if
        // the detail request fails.
        setInfo()
        refreshData()
    }

    private fun initListener() {
        val ivBack: ImageView = findViewById(R.id.iv_back_p236)
        ivBack.setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        val mRefresh: SwipeRefreshLayout = findViewById(R.id.refresh_p236)
        mRefresh.setOnRefreshListener { refreshData() }
        tvNext?.setOnClickListener {
            // next page
            UIUtils.showToastDefault("waiting")
        }
        tvUnCheck?.setOnClickListener {
            // Uncheck
            //fMode=2 审核  fMode=3 取消审核  fStauts=0 未审核  fStauts=1 审核通过
            val fStatus = fromBean?.fStatus
            // A null status matches neither branch, so the button does nothing.
            if (null != fStatus && fStatus == 0) {
                UIUtils.showToastDefault("当前状态是未审核")
                return@setOnClickListener
            }
            if (null != fStatus && fStatus == 1) {
                addCheckPermission(3)
            }
        }
        tvCheck?.setOnClickListener {
            // check
            val fStatus = fromBean?.fStatus
            if (null != fStatus && fStatus == 1) {
                UIUtils.showToastDefault("当前状态是审核")
                return@setOnClickListener
            }
            if (null != fStatus && fStatus == 0) {
                addCheckPermission(2)
            }
        }
        // Reject reuses the UnCheck permission (type 3) but sets `isReject`, so the permission
        // reply opens the reason popup instead of posting the status.
        tvReject?.setOnClickListener {
            //bad
            val fStatus = fromBean?.fStatus
            if (null != fStatus && fStatus == 0) {
                UIUtils.showToastDefault("当前状态是未审核")
                return@setOnClickListener
            }
            if (null != fStatus && fStatus == 1) {
                isReject = true
                addCheckPermission(3)//取消审核
            }
        }
        // Tapping the popup's root layout cancels the reject without sending anything.
        llRejectRoot?.setOnClickListener {
            isReject = false
            dismissPop()
        }
        tvRejectSure?.setOnClickListener {
            rejectTxt = etRejectText?.text.toString().trim()
            if (UIUtils.isNull(rejectTxt)) {
                UIUtils.showToastDefault("请输入驳回原因")
                return@setOnClickListener
            }
            // The request is built synchronously while `isReject` is still true, so `FText6` is
            // included. `dismissPop` afterwards fires the dismiss listener that clears the flag,
            // so swapping these two calls would drop the reason.
            checkStatusHttp(3)
            dismissPop()
        }
    }

    /**
     * Cancels any page request in flight and starts over from page one. The list is cleared only
     * when the new page succeeds.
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

    private fun stopRefresh() {
        val mRefresh: SwipeRefreshLayout = findViewById(R.id.refresh_p236)
        // Called on every reply, including load-more replies where no swipe refresh is running,
        // hence the check.
        if (mRefresh.isRefreshing) mRefresh.isRefreshing = false
    }

    private fun setInfo() {
        val fStatus = fromBean?.fStatus
        var statusS = "未审"
        // Only status 1 counts as checked; 0, null or any other value show the unchecked text.
        if (null != fStatus && fStatus == 1) {
            statusS = "审核"
        }

        tvTime?.text = String.format(
            "时间：%s",
            UIUtils.nullClear(fromBean?.fDate?.date?.substring(0, 10))
        )
        tvCustName?.text = String.format("客户：%s", UIUtils.nullClear(fromBean?.ftranidname))
        tvOrderNo?.text = String.format("系统单号：%s", UIUtils.nullClear(fromBean?.fBillNo))
        tvSeller?.text = String.format(
            "申请人：%s  制单人：%s",
            UIUtils.nullClear(fromBean?.fempidname),
            UIUtils.nullClear(fromBean?.fbilleridname)
        )
        tvState?.text = statusS
        tvCustName?.visibility = if (ningXin) View.GONE else View.VISIBLE
        var isSale = false
        val fSourceInterId = fromBean?.fSourceInterId
        // The source row is hidden only when `fSourceInterId` is exactly 0; a null id leaves it
        // visible.
        if (null != fromBean && null != fSourceInterId && fSourceInterId == 0
        ) {
            isSale = true
        }
        tvSource?.visibility = if (isSale) View.GONE else View.VISIBLE
    }

    private fun addCheckPermission(type: Int) {
        val jsonMap = HashMap<String, Any?>()

        // Type 2 asks for Check and 3 for UnCheck; any other type sends no ffunc.
        if (type == 2) {//check
            jsonMap["ffunc"] = "Check"
        } else if (type == 3) {//uncheck
            jsonMap["ffunc"] = "UnCheck"
        }
        jsonMap["fapp"] = "SYERP"
        jsonMap["ffrm"] = "70"
        jsonMap["FSrcMac"] = "1"
        jsonMap["Fstation"] = Build.MODEL
        jsonMap["fname"] = UIUtils.userBean.strUser

        val responses = RxHttp
            .postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(jsonMap)
            .toParser<String>(object : SimpleParser<String>() {})
        // A one-shot flow wrapping the awaited response. Because `onEach` sits upstream of
        // `catch`, exceptions thrown inside `succPermission` (such as a missing or non-Int code)
        // also end up in `erroPermission`.
        flow {
            emit(responses.await())
        }.onEach {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it))
            succPermission(it, type)
        }.catch {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it.message))
            erroPermission(it)
        }.launchIn(this.lifecycleScope)
    }

    private fun succPermission(responses: String?, type: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val `object` = JSON.parseObject(responses)
        // A reply without an integer `code` throws here and is handled by the flow's catch.
        val code: Int = `object`["code"] as Int
        if (code == 200) {
            if (type == 2 || type == 3) {
                // Reject defers the status change until the user confirms a reason in the popup.
                if (isReject) {
                    showPop()
                    return
                }
                checkStatusHttp(type)
                return
            }
        } else {
            // A refused permission clears reject mode so a later check or uncheck is not treated
            // as a reject.
            isReject = false
            UIUtils.showToastDefault("${`object`["message"]}")
        }
    }

    private fun erroPermission(it: Throwable) {
        isReject = false
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Status 2 checks and 3 unchecks. With `ningXin`, a check is blocked if any line loaded so far
     * lacks a supplier name; pages not yet loaded are not inspected.
     */
    private fun checkStatusHttp(status: Int) {
        if (2 == status) {
            if (ningXin) {
                for (resultBean in mPerson) {
                    if (UIUtils.isNull(resultBean.fSupplyIDName)) {
                        UIUtils.showToastDefault("请补充供应商信息")
                        return
                    }
                }
            }
        }
        val jsonMap = HashMap<String?, Any?>()
        // The reject reason is only sent on the reject path, and only when it is not blank.
        if (isReject) {
            if (!UIUtils.isNull(rejectTxt)) {
                jsonMap["FText6"] = rejectTxt
            }
        }
        jsonMap["finterid"] = fromBean?.fInterID
        jsonMap["fcheckerid"] = UIUtils.userBean.fuserid
        jsonMap["ftrantype"] = "70"
        // Maps the action to the stored status: 2 becomes fstatus 1 and 3 becomes 0. `checkStatus`
        // changes only when one of these was set.
        if (status == 2) {//check
            jsonMap["fstatus"] = 1
        } else if (status == 3) {//bad
            jsonMap["fstatus"] = 0
        }
        (jsonMap["fstatus"] as? Int)?.let { checkStatus = it }
        val responses = RxHttp
            .postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(jsonMap)
            .toParser<String>(object : SimpleParser<String>() {})
        flow {
            emit(responses.await())
        }.onEach {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it))
            succCheck(it)
        }.catch {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it.message))
            erroCheck(it)
        }.launchIn(this.lifecycleScope)
    }

    private fun erroCheck(it: Throwable) {
        isReject = false
        UIUtils.showToastDefault(it.message)
    }

    private fun succCheck(responses: String?) {
        isReject = false
        var msg: String?
        val `object` = JSON.parseObject(responses)
        val code: Int = `object`["code"] as Int
        // On success, the local bean takes the sent status and the header is redrawn, so the
        // buttons' guards see the new state on the next tap.
        if (code == 200) {
            msg = "订单状态修改成功"
            //fMode=2 审核  fMode=3 取消审核  fStauts=0 未审核  fStauts=1 审核通过
            fromBean?.fStatus = checkStatus
            setInfo()
        } else {
            msg = `object`["message"] as String?
        }
        UIUtils.showToastDefault(msg)
    }


    /**
     * Requests pages of 10 lines for this order. The job is kept so `refreshData` can cancel it.
     */
    private fun getSellOrder() {
        val jsonMap = HashMap<String, Any?>()
        jsonMap["limit"] = 10
        jsonMap["page"] = mPageNum

        jsonMap["finterid"] = fromBean?.fInterID

        val responses = RxHttp
            .postJson(UIUtils.getHttpUrl("/api/app2/getPurApplyOrdDetail"))
            .addAll(jsonMap)
            .toParser<String>(object : SimpleParser<String>() {})
        sellOrderJob = flow {
            emit(responses.await())
        }.onEach {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it))
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass,"exception", arrayOf<Any?>(it.message))
            erroSellOrder(it)
        }.launchIn(this.lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        stopRefresh()
        // Only a failed load-more rolls the page back and marks load-more failed; a failed page
        // one leaves the current rows as they are.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val listBeans: PurchaseApplyDetailBean =
            JSON.parseObject<PurchaseApplyDetailBean>(
                responses,
                PurchaseApplyDetailBean::class.java
            )
        // A missing or non-200 code is treated like a network failure, including the page
        // rollback.
        if (null == listBeans.code || listBeans.code != 200) {
            UIUtils.showToastDefault(listBeans.message)
            if (mPageNum > 1) {
                mPageNum--
                adapter?.loadMoreModule?.loadMoreFail()
            }
            isRefresh = false
        } else {
            val beans: MutableList<PurchaseApplyDetailBean.ResultBean>? =
                listBeans.result
            // The list is cleared here, on success, rather than in `refreshData`, so a failed
            // refresh keeps the old rows on screen.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // With no rows yet, the content is shown first; if this page is also empty, the
            // empty/retry layout replaces it.
            if (mPerson.isEmpty()) {
                stateView?.showContent()
                if (beans == null || beans.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (beans != null && beans.isNotEmpty()) {
                mPerson.addAll(beans)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. For example, 25 lines arrive as 10, 10 and
            // 5, and the third reply ends load-more.
            if (null != beans && beans.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd()
            }
        }
    }

    /**
     * Created lazily once. Its dismiss listener clears `isReject`, so any way of closing the popup
     * leaves reject mode.
     */
    private fun showPop() {
        if (popupWindow == null) {
            popupWindow =
                PopupWindow(rejectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            popupWindow?.setOnDismissListener { isReject = false }
        }
        val window = popupWindow
        if (window == null || window.isShowing)
            return
        window.isFocusable = true
        // Lets the soft keyboard appear for the reason field and resizes the layout around it.
        window.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // The back button only supplies a window token for `showAtLocation`; the popup is centered
        // and fills the screen.
        window.showAtLocation(findViewById<ImageView>(R.id.iv_back_p236), Gravity.CENTER, 0, 0)
        // Clears any earlier reason so each reject starts empty.
        etRejectText?.setText("")
    }

    private fun dismissPop() {
        val window = popupWindow
        if (null == window || !window.isShowing)
            return
        window.dismiss()
    }

    override fun onDestroy() {
        // Dismissing before destruction keeps a still-showing popup from outliving the activity's
        // window.
        dismissPop()
        super.onDestroy()
    }
}
