/*
 * Shows one purchase inquiry order: header fields come from the bean passed in the intent, detail
 * rows are loaded from the server, and a footer holds check and uncheck buttons. Loading runs
 * refreshData, then orderDetailHttp, then succSellOrder or erroSellOrder, which fill mPersons, the
 * list the adapter shares. A status change takes two requests: addCheckPermission asks whether the
 * user may run the function, and on code 200 succPermission calls checkStatusHttp. checkStatusHttp
 * stores the target status in checkStatus before posting, so succCheck can apply it. Each request
 * is a flow launched in lifecycleScope, so it is cancelled when the activity is destroyed.
 */
package com.MibeNex.app.ui.activity

import android.content.Context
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
import com.MibeNex.app.adapter.PurchaseAskPriceListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseAskPriceListBean
import com.MibeNex.app.bean.PurchaseAskPriceListDetailBean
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
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

/**
 *  DESCRIPTION：采购询价单详细页面
 */
class PurchaseAskPriceListDetailActivity : BaseActivity() {
    /**
     * The header and footer TextViews stay null until initView inflates their layouts, which is
     * why every access goes through a safe call.
     */
    private var tvState: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null
    private var tvTime: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvSeller: TextView? = null   //制单人
    private var tvSupplierName: TextView? = null
    private var tvExplanation: TextView? = null

    /**
     * The adapter holds this same list, so succSellOrder changes it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val mPersons = ArrayList<PurchaseAskPriceListDetailBean.ResultBean>()
    private var adapter: PurchaseAskPriceListDetailAdapter? = null
    /**
     * succSellOrder clears mPersons only while this flag is set, then resets it, so each response
     * replaces the rows instead of appending to them.
     */
    private var isRefresh = false //是否刷新

    private var orderBean: PurchaseAskPriceListBean.ResultBean? = null
    /**
     * Holds the status value sent by the most recent checkStatusHttp call, and succCheck copies it
     * into orderBean once the server confirms.
     */
    private var checkStatus = 0
    /**
     * Read from the FROM_INDEX extra, with -1 when the extra is absent.
     */
    private var fromIndex = 0
    private var stateView: StateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_ask_price_list_detail)
        // initView must run first, because setInfo in initData writes to the header views and
        // initListener attaches to the footer buttons that initView looks up.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val mHeadView = View.inflate(this, R.layout.head_layout_purchase_ask_price_list_detail, null)
        tvTime = mHeadView.findViewById(R.id.tv_p317_time)  //时间
        tvState = mHeadView.findViewById(R.id.tv_p317_state)  //状态
        tvOrderNo = mHeadView.findViewById(R.id.tv_p317_order_no)  //系统单号
        tvSeller = mHeadView.findViewById(R.id.tv_p317_seller_name)  //制单人
        tvSupplierName = mHeadView.findViewById(R.id.tv_p317_supplier_name)  //供应商
        tvExplanation = mHeadView.findViewById(R.id.tv_p317_explanation)  //摘要

        //底布局
        val mFootView = View.inflate(this, R.layout.footer_layout_purchase_ask_price_list_detail, null)
        tvUnCheck = mFootView.findViewById(R.id.tv_uncheck_p317)
        tvCheck = mFootView.findViewById(R.id.tv_check_p317)

        // 初始化stateView
        val fl_root = findViewById<FrameLayout>(R.id.fl_root_p317)
        // The retry layout is empty_data, which succSellOrder shows for an empty result; tapping
        // it calls refreshData through the listener set in initListener.
        stateView = StateView.inject(fl_root)
        stateView?.setRetryResource(R.layout.empty_data)

        //刷新
        val refresh = findViewById<SwipeRefreshLayout>(R.id.refresh_p317)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue)) //刷新颜色

        //列表
        val rvSellOrder = findViewById<RecyclerView>(R.id.rv_sell_p317)
        rvSellOrder.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = PurchaseAskPriceListDetailAdapter(R.layout.purchase_ask_price_list_detail_head_layout, mPersons)
        adapter?.addHeaderView(mHeadView) // 把头布局添加到adapter上
        adapter?.addFooterView(mFootView)
        rvSellOrder.adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // Callers must put a PurchaseAskPriceListBean.ResultBean under FROM_BEAN, because the
        // non-null cast throws when the extra is missing.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as PurchaseAskPriceListBean.ResultBean

        // The header is filled straight from the bean, so it shows before the detail request
        // returns.
        setInfo()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p317).setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p317).setOnRefreshListener { refreshData() }

        // Uncheck goes ahead only when fStatus is 1. A value of 0 gives a toast, and any other
        // value, including null, does nothing.
        tvUnCheck?.setOnClickListener {
            when (orderBean?.fStatus) {
                0 -> {
                    UIUtils.showToastDefault("当前状态是未审核")
                }
                1 -> {
                    //反审核
                    addCheckPermission(3)
                }
            }
        }
        // Check goes ahead only when fStatus is 0. A value of 1 gives a toast, and other values do
        // nothing.
        tvCheck?.setOnClickListener {
            when (orderBean?.fStatus) {
                1 -> {
                    UIUtils.showToastDefault("当前状态是审核")
                }
                0 -> {
                    //审核
                    addCheckPermission(2)
                }
            }
        }
    }

    /**
     * Swipe-to-refresh, the retry view and initData all load through here, so every load replaces
     * the list.
     */
    private fun refreshData() {
        //商品列表
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh() {
        // Guarded by isRefreshing so that loads not started by a swipe, such as the first load or
        // a retry, leave the indicator untouched.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p317).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p317).isRefreshing = false
        }
    }

    private fun orderDetailHttp() {
        val map: MutableMap<String, Any?> = HashMap()
        map["finterid"] = orderBean?.fInterID
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/purchaseAskPriceDetailList"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        // The flow emits a single value. catch sits downstream of onEach, so it also handles
        // exceptions thrown while parsing in succSellOrder, not only network failures.
        flow<String> { emit(await.await()) }.onEach {
            KLog.e(this@PurchaseAskPriceListDetailActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val mData = JSON.parseObject(responses, PurchaseAskPriceListDetailBean::class.java)
        val code = mData.code
        // Rows are applied only for code 200. Any other code leaves the list as it is and shows
        // the server message.
        if (code != null && 200 == code) {
            val dataBeans = mData.result
            if (isRefresh) {
                mPersons.clear()
            }
            if (isRefresh) {
                isRefresh = false
            }
            // With a refresh that returns 0 rows, the list is cleared, showContent runs and then
            // showRetry, so the empty_data view appears. With 3 rows, showContent runs and the 3
            // rows are added and drawn.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (dataBeans == null || dataBeans.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (dataBeans != null && !dataBeans.isEmpty()) {
                //添加数据
                mPersons.addAll(dataBeans)
                adapter?.notifyDataSetChanged()
            }
        } else {
            UIUtils.showToastDefault(mData.message)
        }
    }

    private fun setInfo() {
        // Only the first ten characters of fTime are shown, so a non-null fTime must be at least
        // that long; a null fTime stays null before nullClear.
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.fTime?.substring(0, 10)))
        tvOrderNo?.text = String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fBillNo))
        tvSeller?.text = String.format("制单人：%s", UIUtils.nullClear(
                orderBean?.fempidname
        ))
        tvSupplierName?.text = String.format("供应商：%s", UIUtils.nullClear(
                orderBean?.fsupplyidname
        ))
        tvExplanation?.text = String.format("摘要：%s", UIUtils.nullClear(orderBean?.fExplanation))
        setStateSecond()
    }

    private fun setStateSecond() {
        // A value of 1 shows the label "审核", 0 shows "未审", and -1 hides the label. Any other value
        // leaves the label as it was.
        when (orderBean?.fStatus) {
            1 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "审核"
            }
            0 -> {
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            -1 -> {
                tvState?.visibility = View.GONE
            }
        }
    }

    /**
     * 审核和反审核前的权限判断
     *
     * @param index 2 审核，3 反审核
     */
    private fun addCheckPermission(index: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        // An index other than 2 or 3 leaves ffunc out of the request.
        if (index == 2) {
            map["ffunc"] = "Check"
        } else if (index == 3) {
            map["ffunc"] = "UnCheck"
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "60"
        map["FSrcMac"] = "1"
        // Along with the fixed fields, the request carries the device model and the logged-in
        // user's name.
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        flow<String> { emit(await.await()) }.onEach {
            KLog.e(this@PurchaseAskPriceListDetailActivity::class.java, "exception", it)
            succPermission(it, index)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroPermission(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succPermission(responses: String?, index: Int) {
        // An empty response shows a toast and ends the chain before any parsing.
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("response is null")
            return
        }
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        // Only a 200 reply moves on to the status request, with the same index. Otherwise the
        // server's message is shown and nothing changes.
        if (code == 200) {
            if (index == 2) {
                //审核操作
                checkStatusHttp(2)
            } else if (index == 3) {
                checkStatusHttp(3)//反审核
            }
        } else {
            UIUtils.showToastDefault("${jsonObject["message"]}")
        }
    }

    private fun checkStatusHttp(index: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        map["ftrantype"] = "60"
        map["finterid"] = orderBean?.fInterID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        // Index 2 sends status 1 and index 3 sends 0, matching the values setStateSecond labels.
        if (index == 2) {
            map["fstatus"] = 1
        } else if (index == 3) {
            map["fstatus"] = 0
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }
        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map).toParser(object : SimpleParser<String>() {})
        flow<String> { emit(await.await()) }.onEach {
            KLog.e(this@PurchaseAskPriceListDetailActivity::class.java, "exception", it)
            succCheck(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroCheck(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String?) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        val message: String?
        if (code == 200) {
            // The server confirmed the change, so the local copy is set to the value sent without
            // reloading. setStateSecond then redraws the header label, and the next button tap
            // reads the new value.
            orderBean?.fStatus = checkStatus
            setStateSecond()
            message = "订单状态修改成功"
        } else {
            // On failure the server's message is shown and both orderBean and the header stay
            // unchanged.
            message = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(message)
    }

    companion object {
        /**
         * These are the intent extra keys read in initData: FROM_INDEX is an int and FROM_BEAN is
         * the serialized order bean.
         */
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
    }
}
