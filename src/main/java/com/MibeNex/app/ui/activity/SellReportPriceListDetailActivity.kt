/*
 * Shows one sales price quote passed in through the intent. A header shows its date, bill number,
 * customer, salesperson and status, the list shows detail rows loaded from the server, and a
 * footer holds audit and un-audit buttons. onCreate builds the views first, then reads the intent
 * bean and starts the first load, then attaches listeners. Each server call builds a JSON body,
 * wraps the awaited string in a one-shot flow and collects it on lifecycleScope, sending results
 * to a succ handler and failures to an erro handler. A status change is two requests: a permission
 * check, then on code 200 the status update itself.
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
import com.MibeNex.app.adapter.SellReportPriceListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellReportPriceListBean
import com.MibeNex.app.bean.SellReportPriceListDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import java.util.HashMap

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 销售报价单明细 单页
 */
class SellReportPriceListDetailActivity : BaseActivity() {
    /**
     * Injected into the root frame; it switches between the list content and the empty_data
     * layout, which doubles as the retry view.
     */
    private var stateView: StateView? = null
    private var tvTime: TextView? = null
    private var tvState: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvClientName: TextView? = null
    private var tvfempname: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    /**
     * Read from the FROM_BEAN extra; supplies fInterID to every request and fStatus to both footer
     * buttons. The extra must be present, because the cast is to a non-null type.
     */
    private var orderBean: SellReportPriceListBean.ResultBean? = null
    private var fromIndex = -1

    /**
     * Set before each load so that the next successful response replaces the rows instead of
     * appending to them.
     */
    private var isRefresh = false
    private var adapter: SellReportPriceListDetailAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private val mPersons: ArrayList<SellReportPriceListDetailBean.ResultBean> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_report_price_list_detail)

        // initView must run before initData, because setInfo writes into header views that
        // initView creates.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated without a parent and added to the adapter as header and footer, so they scroll
        // together with the detail rows.
        val headView = View.inflate(this, R.layout.head_layout_sell_report_price_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p375_time)
        tvState = headView.findViewById(R.id.tv_p375_state)
        tvOrderNo = headView.findViewById(R.id.tv_p375_order_no)
        tvClientName = headView.findViewById(R.id.tv_p375_client_name)
        tvfempname = headView.findViewById(R.id.tv_p375_fempname)


        val footView = View.inflate(this, R.layout.footer_layout_sell_report_price_list_detail, null)
        tvUnCheck = footView.findViewById(R.id.tv_uncheck_p375)
        tvCheck = footView.findViewById(R.id.tv_check_p375)

        val view = findViewById<FrameLayout>(R.id.fl_root_p375)
        stateView = StateView.inject(view)
        stateView?.setRetryResource(R.layout.empty_data)

        //设置SwipeRefreshLayout的颜色主题
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p375)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val rv = findViewById<RecyclerView>(R.id.rv_sell_p375)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter = SellReportPriceListDetailAdapter(R.layout.sell_report_price_list_detail_head_layout, mPersons)
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footView)
        rv.adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        orderBean = intent.getSerializableExtra(FROM_BEAN) as SellReportPriceListBean.ResultBean

        setInfo()
        refreshData()
    }

    private fun initListener() {
        val imageView = findViewById<ImageView>(R.id.iv_back_p375)
        imageView.setOnClickListener { finish() }

        stateView?.setOnRetryClickListener { refreshData() }
        findViewById<SwipeRefreshLayout>(R.id.refresh_p375).setOnRefreshListener { refreshData() }
        // Acts only when the status is 1, sending code 3 (un-audit). Status 0 shows a toast, and
        // any other status does nothing.
        tvUnCheck?.setOnClickListener {
            val state = orderBean?.fStatus
            when (state) {
                0 -> //未审
                    UIUtils.showToastDefault("当前状态是未审核")
                1 -> //审核
                    //授权
                    addCheckPermission(3)
            }
        }
        // Mirrors the un-audit button: only status 0 proceeds, with code 2 (audit).
        tvCheck?.setOnClickListener {
            val state = orderBean?.fStatus
            when (state) {
                1 -> //审核
                    UIUtils.showToastDefault("当前状态是审核")
                0 -> //未审
                    //授权
                    addCheckPermission(2)
            }
        }

    }

    /**
     * The first load, pull-to-refresh and the retry view all come through here, so each of them
     * replaces the list.
     */
    private fun refreshData() {
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p375).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p375).isRefreshing = false
        }
    }

    /**
     * Exceptions thrown by await or inside succSellOrder (onEach is upstream of catch) both end in
     * erroSellOrder. launchIn ties the collection to the activity lifecycle.
     */
    private fun orderDetailHttp() {
        val map: MutableMap<String, Any?> = HashMap()
        map["finterid"] = orderBean?.fInterID
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/sellReportPriceDetailList"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        val responseFlow = flow {
            emit(request.await())
        }
        lifecycleScope.run {
            responseFlow.onEach {
                KLog.e(this@SellReportPriceListDetailActivity.javaClass, "exception", it)
                succSellOrder(it)
            }
                    .catch {
                        KLog.e(this.javaClass, "exception", it.message)
                        erroSellOrder(it)
                    }.launchIn(lifecycleScope)
        }
    }

    private fun erroSellOrder(throwable: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * A non-200 code returns before clearing, so the old rows stay and isRefresh remains true for
     * the next attempt. Example: 3 rows shown, a refresh returns 0 rows, so the list is cleared
     * and the empty layout appears. If the refresh returns 5 rows, the content is shown and the 5
     * rows are added.
     */
    private fun succSellOrder(it: String?) {
        stopRefresh()
        val orderDataBean = JSON.parseObject(it, SellReportPriceListDetailBean::class.java)
        if (orderDataBean.code != 200) {
            UIUtils.showToastDefault(orderDataBean.message)
            return
        }
        val resultBeans = orderDataBean.result

        if (isRefresh) {
            //下拉刷新清空数据
            mPersons.clear()
            isRefresh = false
        }

        //没数据展示空布局
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (resultBeans == null || resultBeans.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (resultBeans == null || resultBeans.isEmpty()) return
        mPersons.addAll(resultBeans)
        adapter?.notifyDataSetChanged()
    }

    private fun setInfo() {
        // Keeps only the first ten characters of the date text, so that text must be at least ten
        // characters long.
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.fdate?.date?.substring(0, 10)))
        tvOrderNo?.text = String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fBillNo))
        tvClientName?.text = String.format("客户：%s", UIUtils.nullClear(orderBean?.fcustidname))
        tvfempname?.text = String.format("业务员：%s", UIUtils.nullClear(orderBean?.fempidname))
        setStateSecond()
    }

    /**
     * -1 hides the label, and 0 and 1 show their text. Any other value leaves the label unchanged.
     */
    private fun setStateSecond() {
        when (orderBean?.fStatus) {
            -1 -> tvState?.visibility = View.GONE
            0 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            1 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "审核"
            }
        }
    }

    /**
     * 判断有是否有审核授权
     */
    private fun addCheckPermission(code: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        when (code) {
            3 -> map["ffunc"] = "UnCheck"
            2 -> map["ffunc"] = "Check"
        }
        map["fapp"] = "SYERP"

        map["ffrm"] = "84"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        val responseFlow = flow {
            emit(request.await())
        }
        lifecycleScope.run {
            responseFlow.onEach {
                KLog.e(this@SellReportPriceListDetailActivity.javaClass, "exception", it)
                succPermission(it, code)
            }
                    .catch {
                        KLog.e(this.javaClass, "exception", it.message)
                        erroPermission(it)
                    }.launchIn(lifecycleScope)
        }
    }

    private fun erroPermission(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * code must parse as an integer for the cast. A failure here is thrown inside onEach, so it
     * reaches erroPermission as a toast. The original code is passed on to checkStatusHttp.
     */
    private fun succPermission(it: String?, code: Int) {
        val jsonObject = JSON.parseObject(it)
        if (jsonObject["code"] as Int == 200) {
            when (code) {
                2, 3 -> checkStatusHttp(code)
            }
        } else {
            UIUtils.showToastDefault(jsonObject["message"].toString())
        }
    }

    /**
     * 审核订单: 审核2 反审核3
     */
    private fun checkStatusHttp(code: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        map["ftrantype"] = "84"
        map["finterid"] = orderBean?.fInterID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        when (code) {
            2 -> map["fstatus"] = 1
            3 -> map["fstatus"] = 0
        }

        val request = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        val responseFlow = flow {
            emit(request.await())
        }
        lifecycleScope.run {
            responseFlow.onEach {
                KLog.e(this@SellReportPriceListDetailActivity.javaClass, "exception", it)
                succCheck(it)
            }
                    .catch {
                        KLog.e(this.javaClass, "exception", it.message)
                        erroCheck(it)
                    }.launchIn(lifecycleScope)
        }
    }

    private fun erroCheck(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * On 200 the local status is flipped rather than re-read: 0 becomes 1, and any other value
     * becomes 0. The button guards make the sent code match the current status, so the flip
     * follows the request. The label is then redrawn. Otherwise the server's message is shown.
     */
    private fun succCheck(it: String?) {
        val jsonObject = JSON.parseObject(it)
        var message: String? = ""
        if (jsonObject["code"] as Int == 200) {
            message = "订单状态修改成功"
            if (orderBean?.fStatus == 0) orderBean?.fStatus = 1 else orderBean?.fStatus = 0
            setStateSecond()
        } else {
            message = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(message)
    }

    /**
     * Extra keys the calling screen uses to pass the selected quote and its index.
     */
    companion object {
        //销售订价界面传递过来的内容数据
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
    }
}
