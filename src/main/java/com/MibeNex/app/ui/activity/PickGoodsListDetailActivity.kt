/*
 * Shows one pick-goods order. The header is filled from the order bean passed in the intent, the
 * rows come from a POST to the pick-goods detail endpoint, and a footer offers check and uncheck
 * actions. Loading runs through refreshData, which sets isRefresh so the next successful response
 * replaces mPersons instead of appending to it. A status change is a chain of three requests: a
 * footer tap, chosen by orderBean.fstatus, calls checkPermission; a 200 from the access check
 * calls checkStatusHttp; a 200 there writes checkStatus into orderBean and redraws the label. Each
 * request is a one-shot flow collected in lifecycleScope, so it is cancelled when the activity is
 * destroyed.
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
import com.MibeNex.app.adapter.PickGoodsListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PickGoodsListDetailBean
import com.MibeNex.app.bean.PickGoodsOrderListBean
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

@SuppressLint("SetTextI18n")
class PickGoodsListDetailActivity : BaseActivity() {

    /**
     * Rows shown by the adapter. The adapter gets this same list instance, so the list is changed
     * in place and each change is followed by notifyDataSetChanged.
     */
    private val mPersons = ArrayList<PickGoodsListDetailBean.ResultBean>()
    private var adapter: PickGoodsListDetailAdapter? = null
    private var tvTime: TextView? = null
    private var tvCustName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvSeller: TextView? = null
    private var stateView: StateView? = null
    /**
     * Order summary read from the intent in initData. Its finterid keys the detail and status
     * requests, and its fstatus decides the label and which footer action is allowed. After a
     * successful status change it is updated locally.
     */
    private var orderBean: PickGoodsOrderListBean.ResultBean ? = null
    /**
     * Set by refreshData and cleared by the next successful response, which then empties mPersons
     * before adding the new rows.
     */
    private var isRefresh = false

    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    /**
     * Target status chosen in checkStatusHttp (1 for check, 0 for uncheck), kept so that succCheck
     * can copy it into orderBean once the server accepts the change.
     */
    private var checkStatus = 0

    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
    }

    private var fromIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_goods_list_detail)

        // initView must run first: setInfo in initData writes to header views found there, and
        // refreshData needs the adapter and stateView.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val headView: View = View.inflate(this, R.layout.head_layout_pick_goods_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p309_time)
        tvCustName = headView.findViewById(R.id.tv_p309_cust_name)
        tvOrderNo = headView.findViewById(R.id.tv_p309_order_no)
        tvState = headView.findViewById(R.id.tv_p309_state)
        tvSeller = headView.findViewById(R.id.tv_p309_seller_name)

        val footerView: View = View.inflate(this, R.layout.footer_layout_pick_goods_list_detail, null)
        tvUnCheck = footerView.findViewById(R.id.tv_uncheck_p302)
        tvCheck = footerView.findViewById(R.id.tv_check_p302)

        // The retry layout is the empty-data view, so showRetry in succSellOrder doubles as the
        // empty state, and tapping it reloads through the retry listener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p278))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p278).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_sell_p278).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Header and footer are inflated without a parent and attached to the adapter, so they
        // scroll together with the rows.
        adapter = PickGoodsListDetailAdapter(R.layout.pick_goods_list_detail_head_layout, mPersons)
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footerView)
        findViewById<RecyclerView>(R.id.rv_sell_p278).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // setInfo runs before the request so the header is shown at once, without waiting for the
        // detail rows.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as (PickGoodsOrderListBean.ResultBean)

        setInfo()

        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p278).setOnClickListener {
            finish()
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refresh_p278).setOnRefreshListener {
            refreshData()
        }

        tvUnCheck?.setOnClickListener {
            // Uncheck is only requested for a checked order (fstatus 1). An unchecked order gets a
            // toast saying it is already unchecked, and any other status does nothing.
            when(orderBean?.fstatus) {
                0 -> UIUtils.showToastDefault("当前状态是未审核")
                1 -> checkPermission(3)
            }
        }

        tvCheck?.setOnClickListener {
            // Check is only requested for an unchecked order (fstatus 0). A checked order gets a
            // toast, and any other status does nothing.
            when(orderBean?.fstatus) {
                1 -> UIUtils.showToastDefault("当前状态是审核")
                0 -> checkPermission(2)
            }
        }
    }

    private fun refreshData() {
        isRefresh = true
        orderDetailHttp()
    }

    /**
     * Called on both success and failure. It only clears the spinner when a pull gesture started
     * it, so the first load from initData leaves it alone.
     */
    private fun stopRefresh() {
        val refreshLayout: SwipeRefreshLayout = findViewById(R.id.refresh_p278)
        if (refreshLayout.isRefreshing)
            refreshLayout.isRefreshing = false
    }

    private fun orderDetailHttp() {
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderBean?.finterid
        maps["loginname"] = UIUtils.getUserBean().strUser

        val data = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/pickgoodslistdetail"))
            .addAll(maps)
            .toParser<String>()

        // await suspends inside the flow, so a network or parse failure is thrown there and routed
        // by catch to erroSellOrder. An exception thrown in succSellOrder also reaches catch,
        // because catch sits after onEach.
        flow { emit(data.await()) }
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

    private fun succSellOrder(responses: String) {
        stopRefresh()
        val salesOrderListBean = JSON.parseObject(responses, PickGoodsListDetailBean::class.java)
        if(salesOrderListBean.code == 200) {
            val result = salesOrderListBean.result
            if(isRefresh) {
                mPersons.clear()
                isRefresh = false
            }

            // Example: a pull refresh that returns three rows clears the list, finds it empty,
            // shows content and then adds the three rows. A response with no rows leaves the list
            // empty and shows the empty-data layout. When the list already has rows, new rows are
            // appended.
            if(mPersons.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && result.isNotEmpty()) {
                mPersons.addAll(result)
                adapter?.notifyDataSetChanged()
            }
        } else {
            // A non-200 code only shows the server message. The rows stay as they were, and
            // isRefresh stays set for the next load.
            UIUtils.showToastDefault(salesOrderListBean.message)
        }
    }

    private fun setInfo() {
        // substring(0, 19) keeps the first nineteen characters of ftime. A null ftime yields null,
        // which is passed to nullClear.
        tvTime?.text = "时间: ${UIUtils.nullClear(orderBean?.ftime?.substring(0, 19))}"
        tvOrderNo?.text = "系统单号: ${UIUtils.nullClear(orderBean?.fbillno)}"
        tvSeller?.text = "业务员：${UIUtils.nullClear(orderBean?.fbilleridname)}"
        tvCustName?.text = "客户：${UIUtils.nullClear(orderBean?.ftranidname)}"

        setStateSecond()
    }

    private fun setStateSecond() {
        // Status 1 and 0 show the label and -1 hides it. Any other value leaves the label as it
        // was.
        when(orderBean?.fstatus) {
            1 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "已审"
            }
            0 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            -1 -> tvState?.visibility = View.GONE
        }
    }

    /**
     * type is 2 for check and 3 for uncheck. It selects ffunc and is passed on unchanged, so that
     * succPermission can start the matching status change.
     */
    private fun checkPermission(type: Int) {
        val maps = HashMap<String, Any?>()
        when (type) {
            2 -> maps["ffunc"] = "Check"
            3 -> maps["ffunc"] = "UnCheck"
        }
        maps["fapp"] = "SYERP"
        maps["ffrm"] = "55"
        maps["FSrcMac"] = "1"
        maps["Fstation"] = Build.MODEL
        maps["fname"] = UIUtils.getUserBean().strUser

        val data = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(maps)
            .toParser<String>()

        flow { emit(data.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermission(it, type)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermission(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermission(responses: String, type: Int) {
        // When UIUtils.isNull accepts the response, a toast is shown and the chain stops with no
        // status request.
        if(UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val json = JSON.parseObject(responses)
        // Only code 200 continues to the status change. Any other code shows the server message
        // instead.
        val code = json["code"] as Int
        when (code) {
            200 -> {
                when (type) {
                    // Only types 2 and 3 go on, so the status request runs only for the two footer
                    // actions.
                    2,3 -> checkStatusHttp(type)
                }
            }
            else -> {
                val message = json["message"].toString()
                UIUtils.showToastDefault(message)
            }
        }
    }

    private fun checkStatusHttp(type: Int) {
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderBean?.finterid
        maps["fcheckerid"] = UIUtils.getUserBean().fuserid
        maps["ftrantype"] = "55"
        // Type 2 sends fstatus 1 and type 3 sends fstatus 0. The value is stored in checkStatus
        // before the request, and a later request overwrites it.
        when(type) {
            2 -> maps["fstatus"] = 1
            3 -> maps["fstatus"] = 0
        }
        (maps["fstatus"] as? Int)?.let { checkStatus = it }

        val data = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(maps)
            .toParser<String>()

        // Failures, including exceptions thrown in succCheck, end in erroCheck as a toast, and
        // orderBean and the label stay unchanged.
        flow { emit(data.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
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

    private fun succCheck(responses: String) {
        val json = JSON.parseObject(responses)
        val code = json["code"] as Int
        // The toast text is the success message on 200; otherwise it is the server's message,
        // which may be null.
        val message = when(code) {
            200 -> {
                // The local status is set to the value sent to the server instead of reloading the order.
                // setStateSecond then redraws the label.
                orderBean?.fstatus = checkStatus

                setStateSecond()
                "订单状态修改成功"
            }
            else -> {
                json["message"] as String?
            }
        }
        UIUtils.showToastDefault(message)
    }
}
