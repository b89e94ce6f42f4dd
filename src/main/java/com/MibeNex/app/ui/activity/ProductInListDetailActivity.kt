/*
 * Shows one product-in order passed through the intent, loads its entry rows from the server into
 * a list with a header and footer, and lets the user change the order's audit and initial-audit
 * states. onCreate inflates the views, reads the order, fills the header and starts the first
 * load, then wires the buttons. A status change is two chained requests: addCheckPermission asks
 * the server whether the user may do the action, and only on code 200 does changeFStatus send the
 * change. On success the local orderBean status fields are updated and setInfo redraws the header.
 * orderBean and mPerson are shared by every handler.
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
import com.MibeNex.app.adapter.ProductInOrderDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.bean.ProductInOrderDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView

import java.io.Serializable

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.parse.SimpleParser

class ProductInListDetailActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key: the incoming intent must carry a
         * ProductInListBean.ResultBean.OrderBean under it, and the same key carries the string
         * list sent to XLHSupplyOrderActivity.
         */
        const val FROM_BEAN = "FROM_BEAN"
    }

    /**
     * Injected over the root frame in initView; it shows the empty_data retry layout when no
     * entries load and the list otherwise.
     */
    private var stateView: StateView? = null
    private var adapter: ProductInOrderDetailAdapter? = null

    //head
    private var tvTime: TextView? = null
    private var tvOrderNo: TextView? = null
    private var tvState: TextView? = null
    private var tvStateCS: TextView? = null//初审

    private var tvProductType: TextView? = null//类型
    private var tvInDeparment: TextView? = null//入库部门

    //foot
    private var tvTotal: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvCheck: TextView? = null

    private var tvCheckFirst: TextView? = null
    private var tvUnCheckFirst: TextView? = null

    private var tvShelf: TextView? = null
    private var tvSupply: TextView? = null
    /**
     * Set once from the intent in initData; its fields feed every request and the header, and its
     * status fields are changed locally after a successful status update.
     */
    private var orderBean: ProductInListBean.ResultBean.OrderBean? = null

    private var tvPrint: TextView? = null


    /**
     * The same list instance is handed to the adapter, so rows change only by mutating this list
     * and then calling notifyDataSetChanged.
     */
    private val mPerson = ArrayList<ProductInOrderDetailBean.ResultBean.EntryBean>()
    private var mPageNum = 1
    /**
     * Tells succSellOrder to clear mPerson before adding the response's entries; it is reset after
     * the first successful response that follows a refresh.
     */
    private var isRefresh = false
    /**
     * Holds the running entry load so that a new refresh cancels one still in flight, and an older
     * response cannot append rows after a newer one.
     */
    private var loadJob: Job? = null

    /**
     * Header and footer are inflated without a parent and given to the adapter, so their TextViews
     * exist before initData and initListener use them.
     */
    private fun initView() {
        val head =
            View.inflate(this, R.layout.head_layout_product_in_detail_layout, null)
        tvTime = head.findViewById(R.id.tv_time_p261)
        tvOrderNo = head.findViewById(R.id.tv_order_p261)
        tvState = head.findViewById(R.id.tv_state_p261)
        tvStateCS = head.findViewById(R.id.tv_statecs_p261)
        tvProductType = head.findViewById(R.id.tv_product_type_p261)
        tvInDeparment = head.findViewById(R.id.tv_in_deparment_p261)
        val foot: View =
            View.inflate(this, R.layout.footer_layout_product_in_list_detail, null)
        tvTotal = foot.findViewById(R.id.tv_total_p261)
        tvUnCheck = foot.findViewById(R.id.tv_uncheck_p261)
        tvCheck = foot.findViewById(R.id.tv_check_p261)


        tvCheckFirst = foot.findViewById(R.id.tv_first_check_p261)
        tvUnCheckFirst = foot.findViewById(R.id.tv_un_first_check_p261)


        tvShelf = foot.findViewById(R.id.tv_shelf_p261)
        tvSupply = foot.findViewById(R.id.tv_supply_p261)


        tvPrint = foot.findViewById(R.id.tv_print_p261)


        val frameLayout: FrameLayout = findViewById(R.id.fl_root_p231)
        stateView = StateView.inject(frameLayout)
        stateView?.setRetryResource(R.layout.empty_data)
        val refresh: SwipeRefreshLayout = findViewById(R.id.refresh_p231)
        val color: Int = UIUtils.getColor(R.color.main_blue)
        refresh.setColorSchemeColors(color)
        findViewById<RecyclerView>(R.id.rv_order_p231).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets mPerson itself, not a copy, which is what lets succSellOrder drive the
        // rows.
        adapter = ProductInOrderDetailAdapter(R.layout.product_in_order_detail_item_layout, mPerson)
        adapter?.addHeaderView(head)
        adapter?.addFooterView(foot)
        findViewById<RecyclerView>(R.id.rv_order_p231).adapter = adapter
    }


    /**
     * The extra is required: a missing or differently typed value makes the cast throw and the
     * screen cannot open.
     */
    private fun initData() {
        val bean: Serializable? = intent.getSerializableExtra(FROM_BEAN)
        orderBean = (bean as ProductInListBean.ResultBean.OrderBean)
        // The header is filled from the passed order before the network load, so it shows even if
        // the load fails.
        setInfo()
        refreshData()
    }


    /**
     * Must run after initView, since the footer views and stateView are null before it and the ?.
     * calls would skip their listeners.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p231).setOnClickListener {
            finish()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.refresh_p231).setOnRefreshListener {
            //刷新
            refreshData()
        }

        //上架
        tvShelf?.setOnClickListener {
            // The order id as text becomes FROM_INTERID for the shelf screen; if isNull rejects
            // it, the tap does nothing.
            val fInterID: String? = orderBean?.finterid.toString()

            if (isNull(fInterID)) {
                return@setOnClickListener
            }
            val intent = Intent(this, ShelfEditWithOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", ShelfEditWithOrderActivity.FROM_PRODUCT_IN_LIST_DETAIL)
            intent.putExtra("FROM_INTERID", fInterID)
            baseStartActivity(intent)
        }
        //初审
        tvCheckFirst?.setOnClickListener {
            // Guards run in order: an audited order (fStatus 1) blocks first, then an order
            // already initially audited; e.g. fStatus 0 and fStatusCS 0 reach flag 2, which
            // becomes ffunc CheckCS and later csStatus with fstatus 1.
            when {
                orderBean?.fStatus == 1 -> {
                    showToastDefault("当前为审核状态")
                }
                orderBean?.fStatusCS == 1 -> {
                    showToastDefault("当前为初审状态")
                }
                else -> {
                    //初审权限
                    addCheckPermission( 2)

                }
            }

        }

        tvUnCheckFirst?.setOnClickListener {
            // Reverse of the initial audit: allowed only when the order is not audited and
            // fStatusCS is not 0, giving flag 3.
            when {
                orderBean?.fStatus == 1 -> {
                    showToastDefault("当前为审核状态")
                }
                orderBean?.fStatusCS == 0 -> {
                    showToastDefault("当前为未初审状态")
                }
                else -> {
                    //检查反初审权限
                    addCheckPermission(3)

                }
            }
        }

        //取消审核
        tvUnCheck?.setOnClickListener {
            // Any fStatus other than 0, including a null order, falls to the else branch and
            // requests flag 0.
            when (orderBean?.fStatus) {
                0 -> {
                    showToastDefault("当前为未审核状态")
                }
                else -> {
                    addCheckPermission( 0)

                }
            }
        }
        //审核
        tvCheck?.setOnClickListener {
            when (orderBean?.fStatus) {
                1 -> {
                    showToastDefault("当前为审核状态")
                }
                else -> {
                    addCheckPermission( 1)

                }
            }
        }
        //发供应商
        tvSupply?.setOnClickListener {
            // The interid comes from the first loaded entry, so the button needs at least one row
            // loaded.
            if (mPerson.isEmpty()) {
                showToastDefault("参数异常")
                return@setOnClickListener
            }
            val finterid = mPerson[0].fInterID.toString()
            val billNo = orderBean?.fBillNo
            val fRob = orderBean?.fROB.toString()


            // The list goes out in the order bill number, entry interid, fROB, each passed through
            // nullClear.
            val arr = ArrayList<String>()
            arr.add("${nullClear(billNo)}")
            arr.add("${nullClear(finterid)}")
            arr.add("${nullClear(fRob)}")

            val intent = Intent(this, XLHSupplyOrderActivity::class.java)
            intent.putExtra("FROM_INDEX", XLHSupplyOrderActivity.FROM_PRODUCT_IN_DETAIL)
            intent.putExtra(FROM_BEAN, arr)
            baseStartActivity(intent)
        }

        //打印
        tvPrint?.setOnClickListener {

            // Both the order id and the bill number must be non-empty per isNull; the list sent is
            // id, bill number, then the constant "2".
            val fBillNo = nullClear(orderBean?.fBillNo)
            val finterid = nullClear("" + orderBean?.finterid.toString())
            if (isNull(finterid) || isNull(fBillNo)) {
                showToastDefault("参数异常")
                return@setOnClickListener
            }
            val arr = ArrayList<String>()
            arr.add(finterid)
            arr.add(fBillNo)
            arr.add("2")
            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", arr)
            baseStartActivity(intent)
        }
    }

    /**
     * Resets paging and marks the next response as a replacement, so the list is cleared rather
     * than appended to.
     */
    fun refreshData() {
        mPageNum = 1
        isRefresh = true
        getSellOrder()
    }


    /**
     * Posts the order's finterid and its fupc as keyword to the detail endpoint; the flow is
     * launched in lifecycleScope, so its collection stops when the activity is destroyed.
     */
    private fun getSellOrder() {
        val map: HashMap<String, Any?> = HashMap()
        map["finterid"] = orderBean?.finterid
        map["keyword"] = orderBean?.fupc
        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/cprkOrdDetail"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        loadJob?.cancel()
        // The raw response is logged before parsing, and succSellOrder runs inside the flow.
        loadJob = flow { emit(await.await()) }
            .onEach { KLog.e(this@ProductInListDetailActivity.javaClass, "exception", it) }
            .onEach { succSellOrder(it) }
            .catch { exception ->
                KLog.e(this.javaClass, "exception", exception.message)
                // catch sits after both onEach steps, so it handles network failures and
                // exceptions thrown while parsing in succSellOrder alike.
                erroSellOrder(exception)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        // The refresh spinner is stopped on failure too, so it never stays spinning.
        stopRefresh()
        showToastDefault(it.message)
    }

    private fun succSellOrder(it: String) {
        // The spinner is stopped before the code check, so a non-200 response also ends the
        // refresh.
        stopRefresh()
        val bean = JSON.parseObject(it, ProductInOrderDetailBean::class.java)
        if (bean.code == null || bean.code != 200) {
            showToastDefault(bean.message)
            return
        }

        val result = bean.result
        val entrys: List<ProductInOrderDetailBean.ResultBean.EntryBean>? = result?.entry
        if (isRefresh) {
            isRefresh = false
            mPerson.clear()
        }
        // E.g. a refresh that returns an empty entry list clears the rows, shows the retry layout
        // and notifies the adapter so old rows disappear; one returning three entries shows
        // content, then adds and shows the three.
        if (mPerson.isEmpty()) {
            stateView?.showContent()
            if (entrys == null || entrys.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }

        if (entrys != null && entrys.isNotEmpty()) {
            mPerson.addAll(entrys)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun stopRefresh() {
        // The same SwipeRefreshLayout is looked up each time; it is switched off only when it is
        // currently refreshing.
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_p231).isRefreshing)
            findViewById<SwipeRefreshLayout>(R.id.refresh_p231).isRefreshing = false
    }


    /**
     * 设置详情
     */
    private fun setInfo() {
        val fstatus = orderBean?.fStatus
        // fStatus 0 and 1 map to the two audit labels; any other value, including null, shows a
        // single space, and fStatusCS is mapped the same way.
        val status = when {
            fstatus == 0 -> {
                "未审"
            }
            fstatus == 1 -> {
                "已审"
            }
            else -> " "
        }
        val statusCS = when (orderBean?.fStatusCS) {
            0 -> {
                "未初审"
            }
            1 -> {
                "初审"

            }
            else -> {
                " "
            }
        }



        tvTime?.text = "${nullClear(orderBean?.fTime)}"
        tvOrderNo?.text = String.format("公司单号: %s", nullClear(orderBean?.fBillNo))
        tvState?.text = status
        tvStateCS?.text = statusCS
        tvProductType?.text = String.format("生产类型: %s", nullClear(orderBean?.fbilltypeidname))

        tvInDeparment?.text = String.format("入库部门: %s", nullClear(orderBean?.fdepartmentidfname))
    }


    private fun addCheckPermission(fFuncFlag: Int?) {
        val map: HashMap<String, Any?> = HashMap()
        // Flags map to actions: 0 UnCheck, 1 Check, 2 CheckCS, 3 UnCheckCS; any other flag sends
        // no ffunc key.
        when (fFuncFlag) {
            0 -> {
                map["ffunc"] = "UnCheck"
            }//取消审核
            1 -> {
                map["ffunc"] = "Check"
            }//审核
            2 -> {
                map["ffunc"] = "CheckCS"
            }//初审
            3 -> {
                map["ffunc"] = "UnCheckCS"
            }//反初审
        }
        map["fapp"] = "SYERP"
        map["ffrm"] = "2"
        map["FSrcMac"] = "1"
        // The device model and the user name go with the fixed application codes in the permission
        // request.
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().getStrUser()

        val await: Await<String> =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})
        // This request is not stored in loadJob, so a status request is never cancelled by a
        // refresh.
        flow { emit(await.await()) }
            .onEach { KLog.e(this@ProductInListDetailActivity.javaClass, "exception", it) }
            .onEach { succPermission(it, fFuncFlag) }
            .catch { exception ->
                KLog.e(this.javaClass, "exception", exception.message)
                erroPermission(exception)
            }
            .launchIn(lifecycleScope)
    }

    private fun succPermission(response: String, fFuncFlag: Int?) {
        val map = JSON.parseObject(response)
        // code must parse as an Int; if it is missing or of another type, the cast throws inside
        // onEach and catch reports it through erroPermission.
        if (map["code"] as Int == 200) {
            changeFStatus(fFuncFlag)
        } else {
            showToastDefault(map["message"].toString())
        }
    }

    private fun erroPermission(it: Throwable) {
        showToastDefault(it.message)
    }

    /**
     * 修改状态 --》 审核 未审核 反初审 初审
     */
    private fun changeFStatus(fFuncFlag: Int?) {
        val map = HashMap<String, Any?>()

        // Flags pick the endpoint and fstatus: 0 and 1 go to saleOrderStatus with fstatus equal to
        // the flag, 2 to csStatus with 1, 3 to csStatus with 0, and any other value to
        // saleOrderStatus with the flag itself.
        val url: String = when (fFuncFlag) {
            0 -> {
                map["fstatus"] = fFuncFlag
                "/api/app2/saleOrderStatus"
            }
            1 -> {
                map["fstatus"] = fFuncFlag
                "/api/app2/saleOrderStatus"
            }
            2 -> {
                map["fstatus"] = 1
                "/api/app2/csStatus"
            }
            3 -> {
                map["fstatus"] = 0
                "/api/app2/csStatus"
            }
            else -> {
                map["fstatus"] = fFuncFlag
                "/api/app2/saleOrderStatus"
            }
        }

        // Fixed type codes are sent with the order id and the current user's id as checker.
        map["ftrantype"] = "2"
        map["fbillidtype"] = "2"
        map["finterid"] = orderBean?.finterid
        map["fcheckerid"] = UIUtils.getUserBean().getFuserid()


        val await: Await<String> = RxHttp.postJson(UIUtils.getHttpUrl(url))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow { emit(await.await()) }
            .onEach { KLog.e(this@ProductInListDetailActivity.javaClass, "exception", it) }
            .onEach { succCheckSellOrder(it, fFuncFlag) }
            .catch { exception ->
                KLog.e(this.javaClass, "exception", exception.message)
                erroCheckSellOrder(exception)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCheckSellOrder(it: Throwable) {
        showToastDefault(it.message)
    }


    /**
     * On code 200 the change is copied into orderBean, so the button guards and the header match
     * the server without reloading; e.g. flag 1 sets fStatus 1, after which tapping audit again
     * only shows a toast.
     */
    private fun succCheckSellOrder(response: String, fFuncFlag: Int?) {

        val map = JSON.parseObject(response)
        val message: String?
        if (map["code"] as Int == 200) {
            when (fFuncFlag) {
                0 -> {
                    orderBean?.fStatus = 0
                }
                1 -> {
                    orderBean?.fStatus = 1
                }
                2 -> {
                    orderBean?.fStatusCS = 1
                }
                3 -> {
                    orderBean?.fStatusCS = 0
                }
            }
            setInfo()
            message = "订单状态修改成功"
        } else {
            // On failure the server's message is shown as is and orderBean keeps its old status.
            message = map["message"] as String?
        }


        showToastDefault(message)
    }


    /**
     * The order of calls matters: views first, then the order and the first load, then listeners
     * that need both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_in_order_detail_layout)
        initView()
        initData()

        initListener()


    }
}
