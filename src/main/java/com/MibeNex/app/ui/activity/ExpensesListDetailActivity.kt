/*
 * Shows one expense bill's header fields and detail lines, and lets the user check or uncheck that
 * bill. The bill summary arrives as a serialized intent extra and fills a header view. Its id
 * drives a POST whose results fill a list, which the adapter draws between that header and a
 * footer. Check and uncheck first ask the server whether the user may act, and send the status
 * change only when that reply's code is 200; the local status and header are then updated. Every
 * request runs as a flow launched in lifecycleScope, so it is cancelled when the activity is
 * destroyed.
 */
package com.MibeNex.app.ui.activity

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
import com.MibeNex.app.adapter.ExpensesListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ExpensesListBean
import com.MibeNex.app.bean.ExpensesListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class ExpensesListDetailActivity : BaseActivity() {
    companion object {
        const val FROM_BEAN = "FROM_BEAN"
    }

    private var stateView: StateView? = null
    /**
     * The adapter holds this same list instance, and it is only cleared and appended in place, so
     * notifyDataSetChanged always shows its current contents.
     */
    private var mPerson = arrayListOf<ExpensesListDetailBean.ResultBean>()
    private var mPageNum = 1
    /**
     * Tells the next successful detail response to replace mPerson rather than append to it;
     * succSellOrder resets it after clearing.
     */
    private var isRefresh = false
    private var orderBean: ExpensesListBean.ResultBean? = null
    /**
     * The fstatus most recently sent by checkStatusHttp (1 for check, 0 for uncheck), read by
     * succCheck to set the local status.
     */
    private var requestedStatus: Int? = null

    //控件
    private var tvTime: TextView? = null
    private var tvCheck: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvNext: TextView? = null
    private var tvSupplierName: TextView? = null
    private var tvSoureInterID: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var adapter: ExpensesListDetailAdapter? = null

    /**
     * Order matters: initView sets orderBean and the header views, which setInfo in initData reads
     * and writes, and initListener needs the footer views to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses_list_detail_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //header
        val headView = View.inflate(this, R.layout.head_layout_expenses_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p326_time)
        tvSupplierName = headView.findViewById(R.id.tv_p326_supplier_name)
        tvOrderNo = headView.findViewById(R.id.tv_p326_order_no)
        tvState = headView.findViewById(R.id.tv_p326_state)
        tvSoureInterID = headView.findViewById(R.id.tv_p326_fbillnogl)

        //footer
        val footerView = View.inflate(this, R.layout.footer_layout_expenses_list_detail, null)
        tvNext = footerView.findViewById(R.id.tv_next_p326)
        tvUnCheck = footerView.findViewById(R.id.tv_uncheck_p326)
        tvCheck = footerView.findViewById(R.id.tv_check_p326)
        // The cast throws if the extra is absent or of another type, so callers must always pass
        // FROM_BEAN.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as ExpensesListBean.ResultBean
        //stateView
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p326))
        stateView?.setRetryResource(R.layout.empty_data)

        findViewById<SwipeRefreshLayout>(R.id.refresh_p326).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        //recyclerview
        findViewById<RecyclerView>(R.id.rv_order_p326).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ExpensesListDetailAdapter(R.layout.expenses_detail_item_layout, mPerson)
        // Header and footer become adapter rows, so they scroll with the detail items and the
        // footer buttons sit after the last row.
        adapter?.addHeaderView(headView)
        adapter?.addFooterView(footerView)
        findViewById<RecyclerView>(R.id.rv_order_p326).adapter = adapter
    }

    private fun initData() {
        setInfo()
        refreshData()
    }

    private fun initListener() {
        //返回
        findViewById<ImageView>(R.id.iv_back_p326).setOnClickListener {
            finish()
        }
        //空布局
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        //刷新
        findViewById<SwipeRefreshLayout>(R.id.refresh_p326).setOnRefreshListener {
            refreshData()
        }
        //反审核
        tvUnCheck?.setOnClickListener {
            // As setInfo shows, fStatus 1 means checked and 0 unchecked; uncheck (index 3) is sent
            // only from 1, and any other value does nothing.
            if (orderBean?.fStatus == 0) {
                UIUtils.showToastDefault("当前状态是未审核")
            } else if (orderBean?.fStatus == 1) {
                addCheckPermission(3)
            }
        }
        //审核
        tvCheck?.setOnClickListener {
            // Mirror of uncheck: check (index 2) is requested only from status 0.
            if (orderBean?.fStatus == 1) {
                UIUtils.showToastDefault("当前状态是审核")
            } else if (orderBean?.fStatus == 0) {
                addCheckPermission(2)
            }
        }
        //下一步
        tvNext?.setOnClickListener {
            UIUtils.showToastDefault("waiting")
        }
    }

    /**
     * Shared entry point for the first load, swipe-to-refresh and the empty-layout retry; every
     * reload replaces the list.
     */
    fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p326).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p326).isRefreshing = false
        }
    }

    private fun setInfo() {
        val status = orderBean?.fStatus

        // Any status other than 1, including null, is shown as unchecked.
        val state = if (status == 1) {
            "审核"
        } else {
            "未审"
        }

        tvSupplierName?.text = String.format("供应商：%s", UIUtils.nullClear(orderBean?.fsupplyidname))
        tvSoureInterID?.text = String.format("关联业务单号：%s", orderBean?.fSourceInterIDNumber)
        // Keeps only the first ten characters of the date string; a shorter string would throw
        // here.
        tvTime?.text = orderBean?.fDate?.date?.substring(0, 10)
        tvOrderNo?.text = orderBean?.fBillNo
        tvState?.text = state
    }

    /**
     * 校验审核或反审核权限
     */
    private fun addCheckPermission(index: Int) {
        // Index 2 sends Check and 3 sends UnCheck; any other index leaves ffunc unset.
        val map = hashMapOf<String, Any?>()
        when (index) {
            2 -> {
                map["ffunc"] = "Check"
            }
            3 -> {
                map["ffunc"] = "UnCheck"
            }
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "1000206"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        // The call is only built here; it is sent when the flow below is collected and await runs.
        val addCheckPermission = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        // The catch sits after onEach, so it handles both a failed request and any exception
        // thrown while succPermission parses the reply; both end in a toast.
        flow {
            val addCheckPermission = addCheckPermission.await()
            emit(addCheckPermission)
        }
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succPermission(it, index)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroPermission(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun succPermission(response: String, index: Int) {
        val parseObject = JSON.parseObject(response)
        // If code is missing or not an Int, this cast throws and the flow's catch shows the error
        // instead.
        if (parseObject["code"] as Int == 200) {
            when (index) {
                2, 3 -> {
                    checkStatusHttp(index)
                }
            }
        } else {
            UIUtils.showToastDefault(parseObject["message"].toString())
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun checkStatusHttp(index: Int) {
        val map = hashMapOf<String, Any?>()
        // The bill is identified by fBillID; index 2 requests status 1 and index 3 requests status
        // 0.
        map["finterid"] = orderBean?.fBillID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        map["ftrantype"] = "1000206"
        when (index) {
            2 -> {
                map["fstatus"] = 1
            }
            3 -> {
                map["fstatus"] = 0
            }
        }

        val endStatus = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow {
            //请求体方式发送
            val endStatus = endStatus.await()
            emit(endStatus)
        }
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    // Recorded before succCheck runs, because succCheck reads it; the cast is
                    // nullable since map has no fstatus for other indexes.
                    requestedStatus = map["fstatus"] as Int?
                    succCheck(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroCheck(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(response: String) {
        val parseObject = JSON.parseObject(response)
        val message: String?
        if (parseObject["code"] as Int == 200) {
            // This sets the local status to the status that was requested instead of reading it
            // from the server, so a repeated success leaves the same status.
            val target = requestedStatus
            // With no recorded target the status toggles instead, for example 0 becomes 1 and any
            // other value becomes 0.
            if (target != null) {
                orderBean?.fStatus = target
            } else if (orderBean?.fStatus == 0) {
                orderBean?.fStatus = 1
            } else {
                orderBean?.fStatus = 0
            }
            // Only the header label is redrawn; the detail lines are not reloaded.
            setInfo()
            message = "订单状态修改成功"
        } else {
            message = parseObject["message"] as String?
        }
        // The message can be null when a failed reply carries none.
        UIUtils.showToastDefault(message)
    }

    /**
     * 费用单明细
     */
    private fun getSellOrder() {
        val map = hashMapOf<String, Any?>()
        // Only the bill id is sent, so each response is the full detail list for that bill.
        map["fbillid"] = orderBean?.fBillID
        val getSellOrder = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/expensesListDetail"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow {
            //请求体方式发送
            val getSellOrder = getSellOrder.await()
            emit(getSellOrder)
        }
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succSellOrder(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroSellOrder(it)
                }
                .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(response: String) {
        // Runs before the code check, so the spinner stops whether or not the server reports
        // success.
        stopRefresh()
        val parseObject = JSON.parseObject(response, ExpensesListDetailBean::class.java)
        if (parseObject.code != 200) {
            UIUtils.showToastDefault(parseObject.message)
        } else {
            val result = parseObject.result
            // A refresh empties the list before the new rows are added, so the result replaces the
            // old lines.
            if (isRefresh) {
                mPerson.clear()
                isRefresh = false
            }
            // Only when the list is empty: content is shown first, then the retry layout if the
            // result is also empty. A refresh returning no rows clears the list and shows the
            // retry layout, whose click calls refreshData. A refresh returning three rows shows
            // content and then adds those three.
            if (mPerson.isNullOrEmpty()) {
                stateView?.showContent()
                if (result.isNullOrEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            // Non-empty results are appended; after a refresh this fills the just-cleared list.
            if (!result.isNullOrEmpty()) {
                mPerson.addAll(result)
                adapter?.notifyDataSetChanged()
            }
        }
    }
}
