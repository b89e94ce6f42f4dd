/*
 * Shows one receipt bill's detail: the bill object passed in the intent fills a header with its
 * date, bill number, supplier and status, and its detail rows are loaded into a RecyclerView. On
 * start, setInfo draws the header and refreshData calls orderDetailHttp, whose reply succSellOrder
 * adds to the list behind the adapter. The footer buttons start a two-request chain:
 * addCheckPermission asks isCheckAccess, and on code 200 checkStatusHttp posts the new status to
 * saleOrderStatus. On success succCheck writes that status back into orderBean and redraws the
 * status label. Every request runs as a one-shot flow in lifecycleScope, so it is cancelled when
 * the activity is destroyed.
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
import com.MibeNex.app.adapter.MoneyPayListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.MoneyPayListBean
import com.MibeNex.app.bean.MoneyPayListDetailBean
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

/**
 * desc   : 收款单详情
 */

class MoneyPayListDetailActivity : BaseActivity() {
    private var fromIndex = 0 //点击的哪一个条目跳转过来的
    /**
     * Supplies the bill id for every request and the status the footer buttons test; its fStatus
     * is changed in place after a successful check.
     */
    private var orderBean: MoneyPayListBean.ResultBean? = null //订单对象
    private var tvTime: TextView? = null
    private var tvClientName: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var stateView: StateView?=null
    private var adapter: MoneyPayListDetailAdapter?=null
    private var tvUnCheck:TextView?=null
    private var tvCheck:TextView?=null

    /**
     * Set by refreshData so the next successful reply clears the old rows before adding new ones,
     * then reset.
     */
    private var isRefresh = false

    //列表相关
    private val mPersons = ArrayList<MoneyPayListDetailBean.ResultBean>()
    /**
     * Status value sent by the last checkStatusHttp, kept so succCheck can apply it once the
     * server confirms.
     */
    private var checkStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money_pay_list_detail_layout)
        // initView must run before initData, because setInfo writes to the header TextViews found
        // there; otherwise the null-safe calls would silently skip.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        //头部的view
        val headView = View.inflate(
            this,
            R.layout.head_layout_money_pay_list_detail_layout,
            null
        )
        tvTime = headView.findViewById(R.id.tv_p382_time)
        tvState = headView.findViewById(R.id.tv_p382_state)
        tvOrderNo = headView.findViewById(R.id.tv_p382_order_no)
        tvClientName = headView.findViewById(R.id.tv_p382_client_name)
        //尾部的view
        val footView = View.inflate(this, R.layout.footer_layout_money_pay_list_detail, null)
        tvUnCheck = footView.findViewById(R.id.tv_uncheck_p382)
        tvCheck = footView.findViewById(R.id.tv_check_p382)

        //可复用的点位
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p382))
        // The retry view is the empty-data layout, so showRetry serves as the empty state and a
        // tap on it reloads.
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refresh_p382).setColorSchemeColors(UIUtils.getColor(R.color.main_blue));
        val linearLayoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_sell_p382).layoutManager = linearLayoutManager
        adapter = MoneyPayListDetailAdapter(R.layout.money_pay_list_detail_head_layout, mPersons)
        // Header and footer are adapter items, so they scroll with the detail rows.
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footView)
        findViewById<RecyclerView>(R.id.rv_sell_p382).adapter = adapter
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        // The caller must put a MoneyPayListBean.ResultBean under FROM_BEAN; a missing extra makes
        // this cast throw.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as MoneyPayListBean.ResultBean

        setInfo()

        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p382).setOnClickListener { finish() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener{
            override fun onRetryClick() {
                refreshData()
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_p382).setOnRefreshListener{ refreshData() }

        //审核状态的设置
        tvUnCheck?.setOnClickListener { //状态已经是未审核的了,不需要再反审核了
            // Status 0 means not yet checked, so un-checking is refused; status 1 asks for
            // permission with action 3; any other status does nothing.
            if (orderBean?.fStatus==0)
                UIUtils.showToastDefault("当前状态是未审核")
            else if (orderBean?.fStatus==1)
                addCheckPermission(3)
        }

        tvCheck?.setOnClickListener { //状态已经是审核的了,不需要再审核了
            // Mirror of the un-check button: status 1 is refused, status 0 asks for permission
            // with action 2.
            if (orderBean?.fStatus==1)
                UIUtils.showToastDefault("当前状态是审核")
            else if (orderBean?.fStatus==0)
                addCheckPermission(2)
        }



    }

    private fun refreshData(){
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh(){
        // Only clears the spinner if it is showing, so error and success paths can both call this.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p382).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refresh_p382).isRefreshing = false
    }

    private fun orderDetailHttp(){

        val map = HashMap<String, Any?>()
        map["fbillid"] = orderBean?.fBillID

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/moneyPayDetailList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits once; because catch sits below onEach, an exception thrown while handling
        // the reply in succSellOrder also lands in erroSellOrder.
        flow { emit(await.await()) }
            .onEach {
                // Logs the raw reply under the "exception" tag even on success.
                KLog.e(this.javaClass, "exception", arrayOf<Any>(it))
                succSellOrder(it)
            }
            .catch { e ->
                KLog.e(this.javaClass, "exception", arrayOf<Any?>(e.message))
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String?) {
        stopRefresh()
        val allRefreshBack = JSON.parseObject(responses, MoneyPayListDetailBean::class.java)
        // Only code 200 touches the list; any other code just shows the server message.
        if (allRefreshBack.code==200){
            val beans = allRefreshBack.result

            //数据加载成功
            if (isRefresh) {
                mPersons.clear()
                isRefresh = false
            }
            //请求数据成功
            //加载数据成功会来这里,缺省页就没必要存在了
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (beans.isNullOrEmpty()) {
                    //展示空布局
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!beans.isNullOrEmpty() ) { //当前页成功
                mPersons.addAll(beans);
                adapter?.notifyDataSetChanged();
            }
        }else{
            UIUtils.showToastDefault(allRefreshBack.message)
        }
    }


    private fun setInfo() {

        //时间
        tvTime?.text = String.format(
            "时间: %s",
            UIUtils.nullClear(orderBean?.fDate?.date?.substring(0, 10))
        )
        //流水号
        tvOrderNo?.text = String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fBillNo))
        //供应商
        tvClientName?.text = String.format(
            "供应商：%s",
            UIUtils.nullClear(orderBean?.fsupplyidname)
        )

        setStateSecond()
    }

    private fun setStateSecond() {
        // 0 shows "未审", 1 shows "审核", -1 hides the label; any other value leaves the label
        // unchanged.
        when(orderBean?.fStatus){
            0->{
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"
            }
            1->{
                tvState?.visibility = View.VISIBLE
                tvState?.text = "审核"
            }
            -1->{
                tvState?.visibility = View.GONE
            }
        }
    }
    /**
     * Intent extra keys for the caller's list position and the bill object.
     */
    companion object{
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
    }


    /**
     * i is 2 for check and 3 for un-check; it selects ffunc here and is passed through to
     * checkStatusHttp.
     */
    private fun addCheckPermission(i:Int){
        val map = HashMap<String, Any?>()
        when(i){
            2->map["ffunc"] = "Check"
            3->map["ffunc"] = "UnCheck"
        }

        map["fapp"] = "SYERP"
        map["ffrm"] = "1000202"
        map["FSrcMac"] = "1"
        // The device model is sent as the station name.
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", arrayOf<Any>(it))
                succPermission(it,i)
            }
            .catch { e ->
                KLog.e(this.javaClass, "exception", arrayOf<Any?>(e.message))
                erroPermission(e)
            }
            .launchIn(lifecycleScope)
    }
    //权限
    private fun succPermission(responses: String?,i:Int) {
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        // On code 200 the same action code goes on to the status request; otherwise the server
        // message is shown.
        if (code == 200) {
            when(i){
                2,3->checkStatusHttp(i)
            }
        } else {
            UIUtils.showToastDefault(jsonObject["message"].toString())
        }
    }

    private fun erroPermission(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }


    private fun checkStatusHttp(i:Int){
        //参数对象
        val map = HashMap<String, Any?>()
        //单据模型
        map["ftrantype"] = "1000202"
        //移动端数据库主键
        map["finterid"] = orderBean?.fBillID
        //审核人数据库id
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        // Action 2 sends status 1 and action 3 sends status 0, the same values setStateSecond
        // reads from fStatus.
        when(i){
            2->map["fstatus"] = 1
            3->map["fstatus"] = 0
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow { emit(await.await()) }
            .onEach {
                KLog.e(this.javaClass, "exception", arrayOf<Any>(it))
                succCheck(it)
            }
            .catch { e ->
                KLog.e(this.javaClass, "exception", arrayOf<Any?>(e.message))
                erroCheck(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String?) {
        // On code 200 a fixed success toast is shown; otherwise the server's message is shown.
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        val msg : String?
        if (code == 200){
            // The status is set locally to the value sent instead of being reloaded.
            orderBean?.fStatus = checkStatus
            setStateSecond()
            msg = "订单状态修改成功"
        } else{
            msg = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(msg)
    }
}
