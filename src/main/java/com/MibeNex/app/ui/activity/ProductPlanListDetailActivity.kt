/*
 * Shows one production plan handed in through the launching Intent: the header fields come from
 * that bean, and a RecyclerView lists its detail rows fetched from the server. The activity builds
 * its views and adapter first, then reads the extras and starts the first load, then wires up
 * back, retry, pull-to-refresh and the three footer buttons. Each footer button first posts a
 * permission check, and only a response code of 200 leads on to a status-change request or to
 * opening AddProductInWuLiaoActivity. Every network call runs as a flow in lifecycleScope and
 * passes its raw JSON string to a success or error handler. The callbacks share the fields
 * orderBean, isRefresh and checkStatus.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.ProductPlanListDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PlanProductListBean
import com.MibeNex.app.bean.PlanProductListDetailBean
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

class ProductPlanListDetailActivity :BaseActivity(){

    /**
     * Injected over the root frame layout; it switches between the list content and the empty-data
     * retry layout.
     */
    private var stateView: StateView? = null
    private var tvTime: TextView? = null
    private  var tvCustName:TextView?=null
    private var tvOrderNo: TextView?=null
    private  var tvState:TextView?=null
    private  var tvSeller:TextView?=null
    /**
     * Set by refreshData and cleared in succSellOrder; while it is true, the next successful
     * response replaces the list instead of appending to it.
     */
    private var isRefresh = false
    /**
     * The adapter holds this list by reference, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private val mPersons = ArrayList<PlanProductListDetailBean.ResultBean>()
    private var adapterPlan:ProductPlanListDetailAdapter?=null
    private var fromIndex:Int = 0
    /**
     * Plan passed in by the caller; its finterid keys every request, and its fstatus decides which
     * footer actions go ahead and which state label shows.
     */
    private var orderBean: PlanProductListBean.ResultBean?=null
    /**
     * Status value last sent by checkStatusHttp, kept so succCheck can copy it into orderBean once
     * the server confirms the change.
     */
    private var checkStatus = 0
    private var tvNext:TextView?=null
    private var tvUnCheck:TextView?=null
    private var tvCheck:TextView?=null

    /**
     * initView must run before initData, because setInfo writes to the header views and the first
     * response updates the adapter built there; initListener needs stateView and the footer views.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_product_list_detail)
    initView()
        initData()
        initListener()
    }

    private fun initView(){

        // Header and footer are inflated without a parent and attached through the adapter, so
        // they scroll together with the rows.
        val headView = View.inflate(this,R.layout.head_layout_product_plan_list_detail,null)
        tvTime = headView.findViewById(R.id.tv_p301_time)
        tvCustName = headView.findViewById(R.id.tv_p301_cust_name)
        tvOrderNo = headView.findViewById(R.id.tv_p301_order_no)
        tvState = headView.findViewById(R.id.tv_p301_state)
        tvSeller = headView.findViewById(R.id.tv_p301_seller_name)
        val footView = View.inflate(this, R.layout.footer_layout_plan_product_list_detail, null)
         tvNext = footView.findViewById(R.id.tv_next_p301)
         tvUnCheck = footView.findViewById(R.id.tv_uncheck_p301)
         tvCheck = footView.findViewById(R.id.tv_check_p301)

        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_root_p273) as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data)

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_p273)
        refreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        val recycleView = findViewById<RecyclerView>(R.id.rv_sell_p273)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleView.layoutManager = layoutManager

        adapterPlan = ProductPlanListDetailAdapter(R.layout.plan_product_list_detail_head_layout,mPersons)
        adapterPlan!!.addHeaderView(headView)
        adapterPlan?.addFooterView(footView)
        recycleView.adapter = adapterPlan
    }

    private fun initData(){
        fromIndex = intent.getIntExtra(FROM_INDEX,-1)
        // setInfo runs right after this, so the header shows the bean's fields before the detail
        // request returns.
        orderBean = intent.getSerializableExtra(FROM_BEAN) as PlanProductListBean.ResultBean

        setInfo()
        refreshData()
    }

    private fun initListener(){

        val reBack = findViewById<ImageView>(R.id.iv_back_p273)
        reBack.setOnClickListener { finish() }
        // The retry view repeats a full refresh, which clears the list once the response succeeds.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {

            override fun onRetryClick() {
                refreshData()
            }
        })

        //  设置下拉刷新监听
        val layoutSwipe: SwipeRefreshLayout = findViewById(R.id.refresh_p273)
        layoutSwipe.setOnRefreshListener {
            refreshData()
        }

      tvNext?.setOnClickListener {
          //获取物料清单的权限
          addCheckPermission(5)
      }

        // An uncheck request is made only when the status is 1; status 0 shows a toast, and any
        // other status does nothing.
        tvUnCheck?.setOnClickListener {
            if (orderBean?.fstatus ==0){
                UIUtils.showToastDefault("当前状态是未审核")
            }else if (orderBean?.fstatus ==1){
               addCheckPermission(3)
            }
        }

        // Mirrors the uncheck button: a check request is made only from status 0, status 1 shows a
        // toast, and other values are ignored.
        tvCheck?.setOnClickListener {
            if (orderBean?.fstatus ==1){
                UIUtils.showToastDefault("当前状态是审核")
            }else if (orderBean?.fstatus ==0){
               addCheckPermission(2)
            }
        }

    }

    /**
     * Every load path goes through here, so each successful response starts from an empty list and
     * nothing is ever paged in.
     */
    private fun refreshData(){
        isRefresh = true
        orderDetailHttp()
    }

    private fun stopRefresh(){
        // 停止刷新
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p273).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_p273).isRefreshing = false
        }
    }

    /**
     * parse.await suspends until the body arrives as a string. Because onEach sits upstream of
     * catch, an exception thrown inside succSellOrder, such as a parse failure, also reaches
     * erroSellOrder. launchIn ties collection to lifecycleScope, so the request is cancelled when
     * the activity is destroyed.
     */
    private fun orderDetailHttp(){

        val map = hashMapOf<String, Any?>()
        map["finterid"]=orderBean?.finterid
        map["loginname"]=UIUtils.getUserBean().strUser

        val url = UIUtils.getHttpUrl("/api/saoma/productplanlistdetail")
        val sendData = RxHttp.postJson(url).addAll(map)
        val parse = sendData.toParser(object : SimpleParser<String>() {})
        flow {
            emit(parse.await())
        }.onEach { response->
            KLog.e(this.javaClass, "exception", response)
            succSellOrder(response)
        }.catch { e->
            KLog.e(this.javaClass, "exception", e.message)
            erroSellOrder(e)
        }.launchIn(lifecycleScope)
    }

    /**
     * Only the spinner is stopped; the list and the state view keep whatever they showed before.
     */
    private fun erroSellOrder(error: Throwable){

        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {

        stopRefresh()
        val bean = JSON.parseObject(responses, PlanProductListDetailBean::class.java)
        // A missing code or any code other than 200 only shows the server message and leaves the
        // list untouched.
        if (null == bean.code || 200 != bean.code) {
            UIUtils.showToastDefault(bean.message)
        } else {
            val mOrders = bean.result

            // 下拉刷新
            if (isRefresh) {
                isRefresh = false
                mPersons.clear()
            }

            // Worked case: a refresh that returns three rows clears the list, shows the content,
            // skips the retry view and adds the three rows. A refresh that returns an empty list
            // clears the list, shows the retry view, and notifies the adapter so the old rows
            // disappear.
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (null == mOrders || mOrders.isEmpty()) {
                    stateView?.showRetry()
                    adapterPlan?.notifyDataSetChanged()
                }
            }

            if (null != mOrders && mOrders.isNotEmpty()) {
                mPersons.addAll(mOrders)
                adapterPlan?.notifyDataSetChanged()
            }
        }
    }

    private fun setInfo() {
        // substring keeps the first ten characters of the date string before it is formatted into
        // the header.
        tvTime?.text = java.lang.String.format("时间: %s", UIUtils.nullClear(orderBean?.fdate?.date?.substring(0,10)))
        tvOrderNo?.text = java.lang.String.format("系统单号: %s", UIUtils.nullClear(orderBean?.fbillno))
        tvSeller?.text = java.lang.String.format("业务员：%s", UIUtils.nullClear(orderBean?.fempidname))
        tvCustName?.text = java.lang.String.format("客户：%s", UIUtils.nullClear(orderBean?.ftranidname))
        setStateSecond()
    }

    /**
     * Called from setInfo and again after a confirmed status change. Status 1 and 0 show labels
     * and -1 hides the view; any other value leaves the view as it was.
     */
    private fun setStateSecond() {
        if (orderBean?.fstatus == 1) {
            tvState?.visibility = View.VISIBLE
            tvState?.text = "已审"
        } else if (orderBean?.fstatus == 0) {
            tvState?.visibility = View.VISIBLE
            tvState?.text = "未审"
        } else if (orderBean?.fstatus == -1) {
            tvState?.visibility = View.GONE
        }
    }

    // index: 2 审核, 3 反审核, 5 新建
    private fun addCheckPermission(index: Int){

        // Every request carries fapp, FSrcMac, the device model as Fstation and the user name,
        // while ffrm and ffunc depend on index. An index other than 2, 3 or 5 is sent without ffrm
        // and ffunc.
        val map = hashMapOf<String, Any?>()
        map["fapp"]="SYERP"
         when(index){
             2->{
                 map["ffrm"]="95"
                 map["ffunc"]="Check"
             }
             3->{
                 map["ffrm"]="95"
                 map["ffunc"]="UnCheck"
             }
             5->{
                 map["ffrm"]="2"
                 map["ffunc"]="New"
             }
         }
        map["FSrcMac"]="1"
        map["Fstation"]= Build.MODEL
        map["fname"]=UIUtils.getUserBean().strUser

        val url = UIUtils.getHttpUrl("/api/app2/isCheckAccess")
        val sendData = RxHttp.postJson(url).addAll(map)
        val parse = sendData.toParser(object : SimpleParser<String>() {})
        flow {
            emit(parse.await())
        }.onEach { response->
            KLog.e(this.javaClass, "exception", response)
            succPermission(response,index)
        }.catch { e->
            KLog.e(this.javaClass, "exception", e.message)
            erroPermission(e)
        }.launchIn(lifecycleScope)

    }

    private fun succPermission(responses: String,index: Int){
        val resultMap: Map<String, Any> = JSON.parseObject(responses)
        // The cast runs inside onEach, so a code that is not an Int raises an exception that the
        // flow's catch hands to erroPermission.
        if(resultMap["code"] as Int ==200){

            when(index){
                // Indexes 2 and 3 share one request; checkStatusHttp uses the index to choose the
                // status value it sends.
                2->{ checkStatusHttp(index)}
                3->{ checkStatusHttp(index)}
                5->{
                    // Passed as an ArrayList<String> extra in a fixed order: bill number,
                    // finterid, type name, type and note. Concatenating with an empty string turns
                    // a null field into the text "null" before nullClear receives it.
                    val fbillnoAndFinterid = ArrayList<String>()

                    fbillnoAndFinterid.add(UIUtils.nullClear(orderBean?.fbillno))
                    fbillnoAndFinterid.add(UIUtils.nullClear(""+ orderBean?.finterid))
                    fbillnoAndFinterid.add(UIUtils.nullClear(""+ orderBean?.fSCTypeName))
                    fbillnoAndFinterid.add(UIUtils.nullClear(""+orderBean?.fSCType))
                    fbillnoAndFinterid.add(UIUtils.nullClear(""+orderBean?.fnote))
                    val intent = Intent(this, AddProductInWuLiaoActivity::class.java)
                    intent.putExtra("FROM_BEAN_PLAN_FINTERID", fbillnoAndFinterid)
                    startActivity(intent)
                }
            }

        }else{
            UIUtils.showToastDefault(resultMap["message"].toString())
        }
    }

    private fun erroPermission(error: Throwable){
        UIUtils.showToastDefault(error.message)
    }

    private fun checkStatusHttp(index: Int){

        val map = hashMapOf<String, Any?>()
        map["finterid"]=orderBean?.finterid
        map["fcheckerid"]=UIUtils.getUserBean().fuserid
        map["ftrantype"]="95"
        // Index 2 sends status 1 and index 3 sends status 0; checkStatus changes only when one of
        // these was set, so any other index leaves the previous value in place.
        if(index==2){
            map["fstatus"]=1
        }else if(index==3){
            map["fstatus"]=0
        }
        (map["fstatus"] as? Int)?.let { checkStatus = it }

        val url = UIUtils.getHttpUrl("/api/app2/saleOrderStatus")
        val sendData = RxHttp.postJson(url).addAll(map)
        val parse = sendData.toParser(object : SimpleParser<String>() {})
        flow {
            emit(parse.await())
        }.onEach { response->
            KLog.e(this.javaClass, "exception", response)
            succCheck(response)
        }.catch { e->
            KLog.e(this.javaClass, "exception", e.message)
            erroCheck(e)
        }.launchIn(lifecycleScope)
    }

    private fun erroCheck(error: Throwable){
        UIUtils.showToastDefault(error.message)
    }

    private fun succCheck(responses: String){
        val map: MutableMap<String, Any> = JSON.parseObject(responses)
        var s:String?=null
        // Worked case: status 0, the check button gives index 2, status 1 is sent, and a 200 reply
        // sets orderBean.fstatus to 1 and redraws the label. Because the footer buttons read
        // orderBean.fstatus, a second tap on check then only shows a toast.
        if (map["code"] as Int == 200) {
            // The local status is set to the value sent instead of being fetched again.
            orderBean?.fstatus =checkStatus
            setStateSecond()
            s = "订单状态修改成功"
        } else {
            s = map["message"] as String?
        }
        UIUtils.showToastDefault(s)
    }

    /**
     * Intent extra keys that callers use to pass the index and the plan bean to this activity.
     */
    companion object{
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
    }

}
