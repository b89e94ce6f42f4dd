/*
 * Shows the detail lines of one receipt order passed in through the intent, and lets the user
 * switch that order between checked and unchecked. onCreate puts the header and footer views into
 * the list adapter, fills the header from the passed bean, then loads the lines with a JSON POST
 * whose response is parsed into mPersons. A status change makes two requests in turn: an access
 * check, and only when that returns code 200, the status update. After the update, orderBean's
 * fStatus and the header label are changed locally. All requests are launched in lifecycleScope,
 * so they end with the activity.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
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
import com.MibeNex.app.adapter.MoneyReceiveListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyReceiveListBean
import com.MibeNex.app.bean.MoneyReceiveListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser

/**
 * 收款单明细页面
 */
class MoneyReceiveListDetailActivity : BaseActivity() {

    // 进入该页面下标
    private var fromIndex: Int = 0

    // 订单数据
    private var orderBean: MoneyReceiveListBean.ResultBean ?= null

    // 刷新
    private var isRefresh: Boolean = false

    // 发送的状态
    private var checkStatus = 0

    // 明细请求
    private var detailJob: Job? = null

    // 头控件
    private var tvTime: TextView?= null
    private var tvOrderNo: TextView?= null
    private var tvState: TextView?= null
    private var tvClientName: TextView?= null

    // 底部控件
    private var tvCheck: TextView?= null
    private var tvUnCheck: TextView?= null

    // 状态
    private var stateView: StateView?= null

    // 适配器
    private var adapter: MoneyReceiveListDetailAdapter?= null

    // 数据
    private val mPersons = ArrayList<MoneyReceiveListDetailBean.ResultBean>()

    /**
     * Intent extra keys. FROM_BEAN must hold a serializable MoneyReceiveListBean.ResultBean,
     * because initData casts it without a null check.
     */
    companion object {
        // 来自哪个页面
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_receive_list_detail_layout)
        // initView must run first: setInfo writes into header TextViews, and initListener binds
        // the footer buttons, and both sets of views are created there.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The header and footer are inflated without a parent and handed to the adapter, so they
        // scroll as the list's first and last rows.
        var headLayout = View.inflate(this@MoneyReceiveListDetailActivity, R.layout.head_layout_money_receive_list_detail_layout,null)
        tvTime = headLayout.findViewById(R.id.tv_p380_time)
        tvState = headLayout.findViewById(R.id.tv_p380_state)
        tvOrderNo = headLayout.findViewById(R.id.tv_p380_order_no)
        tvClientName = headLayout.findViewById(R.id.tv_p380_client_name)

        var footerLayout = View.inflate(this@MoneyReceiveListDetailActivity, R.layout.footer_layout_money_receive_list_detail, null)
        tvUnCheck = footerLayout.findViewById(R.id.tv_uncheck_p380)
        tvCheck = footerLayout.findViewById(R.id.tv_check_p380)

        // StateView wraps the root FrameLayout. Its retry layout empty_data is shown when a load
        // returns no rows, and tapping it calls refreshData.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p380))
        stateView?.setRetryResource(R.layout.empty_data)

        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p380)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val rvSell = findViewById<RecyclerView>(R.id.rv_sell_p380)
        rvSell.layoutManager = LinearLayoutManager(this@MoneyReceiveListDetailActivity, RecyclerView.VERTICAL, false)
        // The adapter is given mPersons itself, so clearing or adding to that list and then
        // notifying redraws the rows.
        adapter = MoneyReceiveListDetailAdapter(R.layout.money_detail_list_detail_head_layout, mPersons)
        adapter?.addHeaderView(headLayout)
        adapter?.addFooterView(footerLayout)
        rvSell.adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // A hard cast: a missing or differently typed extra throws here, before any view is
        // filled.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as MoneyReceiveListBean.ResultBean
        setInfo()
        refreshData()
    }

    private fun initListener() {
        // 返回
        findViewById<ImageView>(R.id.iv_back_p380).setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(object :StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })

        // 刷新
        findViewById<SwipeRefreshLayout>(R.id.refresh_p380).setOnRefreshListener {
            refreshData()
        }

        // 未审核
        tvUnCheck?.setOnClickListener {
            // Uncheck (action 3) is requested only when the order is checked (1). Status 0 shows a
            // toast, and any other value, including -1 or null, does nothing.
            when(orderBean?.fStatus) {
                0-> UIUtils.showToastDefault("当前状态是未审核")
                1-> addCheckPermission(3)
            }
        }

        // 审核
        tvCheck?.setOnClickListener {
            // The mirror rule: check (action 2) is requested only from status 0, and status 1 just
            // shows a toast.
            when(orderBean?.fStatus) {
                1-> UIUtils.showToastDefault("当前状态是审核")
                0-> addCheckPermission(2)
            }
        }

    }

    private fun refreshData() {
        // Every load goes through here, so succSellOrder always clears mPersons first and each
        // response replaces the list rather than extending it.
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p380).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p380).isRefreshing = false
        }
    }

    /**
     * 根据订单id获取订单详情
     */
    private fun orderDetailHttp() {
        var paramsMap = HashMap<String, Any?>()
        // If orderBean is null, fbillid is sent as null.
        paramsMap["fbillid"] = orderBean?.fBillID

        var await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyReceiveDetailList"))
            .addAll(paramsMap)
            .toParser<String>(OrderDetailHttpParser())

        // Cancelling the earlier job means a slower, older response cannot be applied after a
        // newer refresh.
        detailJob?.cancel()
        // The flow emits the single awaited response. Because catch sits after onEach, an
        // exception thrown inside succSellOrder also ends in erroSellOrder.
        detailJob = flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroSellOrder(error: Throwable) {
        // The spinner is stopped on both the error and the success path, so a pull-to-refresh
        // never stays spinning.
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun succSellOrder(responses: String) {
        stopRefresh()
        var bean = JSON.parseObject(responses, MoneyReceiveListDetailBean::class.java)
        when(bean?.code) {
             200-> {
                 val result = bean.result
                 if (isRefresh) {
                     mPersons.clear()
                     isRefresh = false
                 }
                 if (mPersons.isEmpty()) {
                     stateView?.showContent()
                     if (null == result || result.isEmpty()) {
                         stateView?.showRetry()
                         adapter?.notifyDataSetChanged()
                     }
                 }
                 if (null == result || result.isEmpty()) return
                 mPersons.addAll(result)
                 adapter?.notifyDataSetChanged()
            }
            else-> {
                UIUtils.showToastDefault(bean.message)
            }
        }
    }

    /**
     * 设置头部数据
     */
    private fun setInfo() {
        // Keeps the first 10 characters of fDate.date. nullClear receives null when any link of
        // the chain is null.
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.fDate?.date?.substring(0,10)))
        tvOrderNo?.text = String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fBillNo))
        tvClientName?.text = String.format("客户：%s", UIUtils.nullClear(orderBean?.fcustomeridName))
        setStateSecond()
    }

    /**
     * 设置状态
     */
    private fun setStateSecond() {
        // Only 1, 0 and -1 are handled. Any other status leaves the label's previous text and
        // visibility unchanged.
        when(orderBean?.fStatus) {
            1->{
                tvState?.visibility = View.VISIBLE
                tvState?.text = "审核"
            }
            0->{
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            -1->{
                tvState?.visibility = View.GONE
            }
        }
    }


    /**
     * 判断用户权限
     */
    private fun addCheckPermission(actionType: Int) {
        var paramsMap = HashMap<String, Any?>()

        // Action 2 asks for Check access and 3 for UnCheck. Any other value sends no ffunc.
        when(actionType) {
            2-> paramsMap["ffunc"] = "Check"
            3-> paramsMap["ffunc"] = "UnCheck"
        }
        paramsMap["fapp"] = "SYERP"
        paramsMap["ffrm"] = "1000201"
        paramsMap["FSrcMac"] = "1"
        // The device model is sent as the station name.
        paramsMap["Fstation"] = Build.MODEL
        paramsMap["fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(paramsMap)
            .toParser<String>(AddCheckPermissionParser())

        // Unlike the detail request, this job is not stored or cancelled, so each tap starts its
        // own request.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succPermission(it, actionType)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroPermission(it)
            }
            .launchIn(lifecycleScope)
    }


    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermission(responses: String, actionType: Int) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        var bean = JSON.parseObject(responses)
        // A missing or non-integer code throws on this cast, and the flow's catch turns that into
        // erroPermission.
        val status = bean["code"] as Int
        if (status == 200) {
            when(actionType) {
                // Only actions 2 and 3 go on to the status update, and only after the server
                // returns code 200 for access.
                2, 3-> checkStatusHttp(actionType)
            }
        } else {
            UIUtils.showToastDefault(bean["message"].toString())
        }

    }


    /**
     * 订单状态设置
     */
    private fun checkStatusHttp(actionType: Int) {
        var paramsMap = HashMap<String, Any?>()
        paramsMap["ftrantype"] = "1000201"
        paramsMap["finterid"] = orderBean?.fBillID
        paramsMap["fcheckerid"] = UIUtils.getUserBean().fuserid
        // Action 2 sends fstatus 1 and action 3 sends 0. The sent value is also stored in
        // checkStatus, which succCheck copies into orderBean. For any other action no fstatus is
        // sent and checkStatus keeps its previous value.
        when(actionType) {
            2-> paramsMap["fstatus"] = 1 // 审核
            3-> paramsMap["fstatus"] = 0 // 未审核
        }
        (paramsMap["fstatus"] as? Int)?.let { checkStatus = it }

        var await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(paramsMap)
            .toParser<String>(CheckStatusHttpParser())

        // Like the access request, this flow is launched without keeping its Job. A failure,
        // including a bad code cast in succCheck, is reported by erroCheck.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCheck(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCheck(it)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String) {
        var bean = JSON.parseObject(responses)
        var status = bean["code"] as Int
        var message: String? = ""
        if (status == 200) {
            // On success the local status is set to the value sent instead of reloaded. The
            // header label is then redrawn.
            orderBean?.fStatus = checkStatus
            setStateSecond()
            message = "订单状态修改成功"
        } else {
            // On a non-200 code the server's message is shown as is, and it may be null.
            message = bean["message"] as String?
        }
        UIUtils.showToastDefault(message)
    }




}
