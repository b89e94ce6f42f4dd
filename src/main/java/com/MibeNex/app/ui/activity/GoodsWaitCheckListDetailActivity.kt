/*
 * Shows one pending-review goods order, passed in through the launching Intent, with its line
 * items and lets the user approve it, revoke approval or send it to printing. onCreate wires the
 * screen: the header and footer views are built first, then the intent's order is rendered and the
 * detail request starts, then the click handlers are attached. The detail request fills the shared
 * mPersons list, which the adapter displays. Approving or revoking runs two requests in a chain: a
 * permission check, and only if it returns code 200, the status update. On success, the new status
 * is written back into orderBean and the header label is redrawn.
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
import com.MibeNex.app.adapter.GoodsWaitCheckListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsWaitCheckListDetailBean
import com.MibeNex.app.bean.WaitCheckListBean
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

/**
 * The order received through FROM_BEAN is the single source of truth for status; the buttons read
 * orderBean.Fstatus on every tap, so it must stay in step with the server.
 */
class GoodsWaitCheckListDetailActivity : BaseActivity() {
    companion object {
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_BEAN_FINTERID = "FROM_BEAN_FINTERID"
    }
    private var stateView : StateView? = null
    /**
     * Backing list that is handed to the adapter by reference, so it is only ever cleared or
     * appended to in place, followed by notifyDataSetChanged.
     */
    private val mPersons = arrayListOf<GoodsWaitCheckListDetailBean.ResultBean.EntryBean>()
    /**
     * Set by refreshData so that the next successful detail response replaces the list instead of
     * appending to it; succSellOrder resets it.
     */
    private var isRefresh = false
    private var adapter : GoodsWaitCheckListDetailAdapter? = null

    private var tvTime : TextView? = null
    private var tvOrderNo : TextView? = null
    private var tvState : TextView? = null
    private var tvSupplier : TextView? = null

    private var tvTotal : TextView? = null
    private var tvCheckFirst : TextView? = null
    private var tvUnCheck : TextView? = null
    private var tvCheck : TextView? = null
    private var tvUnCheckFirst : TextView? = null
    private var tvPrint : TextView? = null

    private var kangBo = false
    private var orderBean: WaitCheckListBean.ResultBean.OrderBean? = null
    /**
     * The fstatus value sent by the latest status update, kept until succCheck applies it to
     * orderBean.
     */
    private var checkStatus = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_wait_check_list_detail)
        // initView must run before initData, because setInfo and setTotal write into the header
        // and footer views created here.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val headView = View.inflate(this, R.layout.head_layout_goods_wait_check_list_detail, null)
        tvTime = headView.findViewById(R.id.tv_p295_time)
        tvOrderNo = headView.findViewById(R.id.tv_p295_order_no)
        tvState = headView.findViewById(R.id.tv_p295_state)
        tvSupplier = headView.findViewById(R.id.tv_p295_supplier)
        //---footer
        val footerView = View.inflate(this, R.layout.footer_layout_goods_wait_check_list_detail, null)
        tvTotal = footerView.findViewById(R.id.tv_p295_total)
        tvUnCheck = footerView.findViewById(R.id.tv_p295_un_check)
        tvCheck = footerView.findViewById(R.id.tv_p295_check)
        tvCheckFirst = footerView.findViewById(R.id.tv_p295_first_check)
        tvUnCheckFirst = footerView.findViewById(R.id.tv_p295_un_first_check)
        tvPrint = footerView.findViewById(R.id.tv_print_p295)

        val flRefresh =  findViewById<FrameLayout>(R.id.fl_p293_refresh)
        // The StateView overlays the refresh container; its retry layout is the empty-data view
        // that succSellOrder shows when no entries come back.
        stateView =  StateView.inject(flRefresh!!)
        stateView?.setRetryResource(R.layout.empty_data)
        //下拉刷新相关
        val sp = findViewById<SwipeRefreshLayout>(R.id.sw_p293_refresh)
        sp.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        //列表
        val recyclerView = findViewById<RecyclerView>(R.id.rv_p293_sell)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The adapter is built on mPersons itself, so later changes to that list reach the screen
        // once it is notified.
        adapter = GoodsWaitCheckListDetailAdapter(R.layout.goods_wait_check_list_detail_head_layout, mPersons)
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footerView)
        recyclerView.adapter = adapter
    }

    private fun initData() {
        //订单详情相关需要,本页面的
        orderBean = intent.getSerializableExtra(FROM_BEAN) as WaitCheckListBean.ResultBean.OrderBean
        kangBo = UIUtils.isKangBo()
        setInfo()
        refreshData()
        tvCheckFirst?.visibility = View.INVISIBLE
        tvUnCheckFirst?.visibility = View.INVISIBLE
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p293_back).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener {  refreshData() }
        val sp = findViewById<SwipeRefreshLayout>(R.id.sw_p293_refresh)
        sp.setOnRefreshListener { refreshData() }
        tvUnCheck?.setOnClickListener {
            // Revoking is only offered for an approved order (status 1), which leads to permission
            // flag 3; any other or null status does nothing besides the toast for 0.
            val state = orderBean?.Fstatus
            when(state){
                0 -> UIUtils.showToastDefault("当前状态是未审核")
                1 -> addCheckPermission(3)
            }
        }
        tvCheck?.setOnClickListener {
            // Approval mirrors the revoke path: status 0 leads to flag 2, and status 1 only shows
            // a toast.
            when(orderBean?.Fstatus){
                1 -> UIUtils.showToastDefault("当前状态是审核")
                0 -> addCheckPermission(2)
            }
        }
        //去掉初审
        tvCheckFirst?.setOnClickListener {
        }

        tvUnCheckFirst?.setOnClickListener {
        }

        tvPrint?.setOnClickListener {
            val sFbillno = UIUtils.nullClear(orderBean?.FBillNo)
            val finterid = UIUtils.nullClear(orderBean?.finterid.toString())
            if (UIUtils.isNull(finterid) || UIUtils.isNull(sFbillno)){
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            //参数一 finterid  参数二 单号 FBillNo  参数三 56
            val list = ArrayList<String>()
            list.add(finterid)
            list.add(sFbillno)
            list.add("56")

            val printIntent = Intent(this, PrintRemoteActivity::class.java)
            printIntent.putExtra("FROM_RESULT_BEAN_WORKER", list)
            baseStartActivity(printIntent)
        }
    }

    private fun refreshData() {
        // Marks the coming response as a full reload; this is the only place that starts the
        // detail request.
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p293_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p293_refresh).isRefreshing = false
        }
    }


    //订单详情
    private fun orderDetailHttp(){
        val map = HashMap<String, Any?>()
        map["finterid"] = orderBean?.finterid
        map["objid"] =  "70000056"
        map["loginname"] = UIUtils.userBean.strUser
        val sell = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/goodsWaitCheckDetail")).addAll(map)
        val await = sell.toParser(OrderDetailHttpParser())
        // The flow emits exactly one response body. Because catch sits below onEach, an exception
        // thrown while parsing in succSellOrder is also sent to erroSellOrder. launchIn ties the
        // request to the activity's lifecycle.
        flow { emit(await.await()) }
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

    /**
     * On failure, the spinner is stopped and the total reset to 0, but the list already on screen
     * is kept.
     */
    private fun erroSellOrder(error : Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
        setTotal("0")
    }

    private fun succSellOrder(responses: String){
        stopRefresh()
        val json =  JSON.parseObject(responses, GoodsWaitCheckListDetailBean::class.java)
        if(json.code != 200){
            setTotal("0")
            UIUtils.showToastDefault(json.message)
        }else{
            val listData = json.result?.entry
            val total = json.result?.totalMoney

            // The list is cleared only here, when a refresh was requested. For example, a refresh
            // that returns 3 entries empties the list and then adds the 3, so no rows are
            // duplicated.
            if (isRefresh){
                mPersons.clear()
                isRefresh = false
            }
            // An empty list after clearing means this is a first or fresh load. The content view
            // is shown, and it is switched to the empty-data view when the response also has no
            // entries.
            if (mPersons.isEmpty()){
                stateView?.showContent()
                if (listData.isNullOrEmpty()){
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (!listData.isNullOrEmpty()){
                mPersons.addAll(listData)
                adapter?.notifyDataSetChanged()
            }
            // The total is set even when the entry list is empty.
            setTotal(UIUtils.getTotalBigDecimal(total.toString()))
        }
    }

    private fun setTotal(totalStr: String) {
        tvTotal?.text = "合计：$totalStr"
    }

    private fun setInfo() {
        tvTime?.text = String.format("时间: %s", UIUtils.nullClear(orderBean?.FTime))
        tvSupplier?.text = String.format("供应商：%s", UIUtils.nullClear(orderBean?.fsupplyidname))
        tvOrderNo?.text = "系统单号: ${UIUtils.nullClear(orderBean?.FBillNo)}"
        tvCheckFirst?.visibility = View.INVISIBLE
        tvUnCheckFirst?.visibility = View.INVISIBLE
        setStateSecond()
        // When UIUtils.isKangBo() is true, the total line is hidden entirely; otherwise it is
        // shown.
        if (kangBo){
            tvTotal?.visibility = View.GONE
        }else{
            tvTotal?.visibility = View.VISIBLE
        }
    }

    private fun setStateSecond(){
        // Status 1 shows the approved label, 0 the unapproved label and -1 hides it. Any other
        // value leaves the label as it was.
        when(orderBean?.Fstatus){
            1 -> {
                //已审
                tvState?.visibility = View.VISIBLE
                tvState?.text = "已审"
            }
            0 -> {
                //未审
                tvState?.visibility = View.VISIBLE
                tvState?.text = "未审"

            }
            -1 -> tvState?.visibility = View.GONE
        }
    }


    //操作类型: 2 Check  3 UnCheck  5 CheckCS  6 UnCheckCS
    //验证是否有审核权限
    private fun addCheckPermission(flag : Int){
        val map = HashMap<String, String?>()
        // Maps the operation code to the server function name. A flag outside 2, 3, 5 and 6 sends
        // the request without ffunc.
        if(flag == 2){
            map["ffunc"] = "Check"
        }else if (flag == 3){
            map["ffunc"] = "UnCheck"
        }else if (flag == 5){
            map["ffunc"] = "CheckCS"
        }else if (flag == 6){
            map["ffunc"] = "UnCheckCS"
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "56"
        map["FSrcMac"] = "1"
        // The device model is sent as the workstation identifier.
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.userBean.strUser
        val dep = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess")).addAll(map)
        val await = dep.toParser(AddCheckPermissionParser())
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succPermission(it, flag)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroPermission(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succPermission(responses: String, flag: Int){
        if (UIUtils.isNull(responses)){
            UIUtils.showToastDefault("response is null")
            return
        }
        val json = JSON.parseObject(responses)
        // A missing or non-integer code throws on this cast; since the call runs inside onEach,
        // the flow's catch routes that to erroPermission.
        if(json["code"] as Int == 200){
            // Flags 2 and 3 continue to the final-review status update, and flags 5 and 6 go to
            // checkFirstStatusHttp.
            if (flag == 2 || flag == 3){
                checkStatusHttp(flag)
            }else if (flag == 5 || flag == 6){
                checkFirstStatusHttp(flag)
            }

        }else{
            UIUtils.showToastDefault("${json["message"]}")
        }
    }

    private fun erroPermission(error : Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun checkStatusHttp(flag : Int){
        val map = HashMap<String, Any?>()
        map["finterid"] = orderBean?.finterid
        map["fcheckerid"] = UIUtils.userBean.fuserid
        map["fbillidtype"] = "56"

        // Flag 2 (approve) sends status 1, and flag 3 (revoke) sends status 0. The same value is
        // stored in checkStatus so that succCheck can apply it locally.
        when(flag){
            2 -> map["fstatus"] = 1
            3 -> map["fstatus"] = 0
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }
        val dep = RxHttp.postJson(UIUtils.getHttpUrl("/api/inOutStockStatus")).addAll(map)
        val await = dep.toParser(CheckStatusHttpParser())
        flow { emit(await.await()) }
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

    private fun erroCheck(error : Throwable){
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String){
        val json = JSON.parseObject(responses)
        val text =  if(json["code"] as Int == 200){
            //单据审核成功// 改变数据源中的数据，然后刷新页面
            orderBean?.Fstatus = checkStatus
            setStateSecond()
            "订单状态修改成功"
        }else{
            // On failure, the local status is not changed, and the server's message, which may be
            // null, is what gets shown.
            json["message"] as String?
        }
        UIUtils.showToastDefault(text)
    }


    private fun checkFirstStatusHttp(flag: Int) {

    }



}
