/*
 * Shows one purchase order passed in through the launching intent, loads its goods lines from the
 * server into a list with a header and a footer, and runs the order's actions from footer buttons.
 * Review and first-review buttons use a two-step chain: a permission request is sent first, and
 * only its success starts the status-change request. A successful status change updates the
 * in-memory order and redraws the status labels. Settle, outbound and print open other screens
 * with data from the order. Reject posts directly and closes the screen on success. initView must
 * run first because every later step reads the views and the order it sets up.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseOrderDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.PurchaseOrder02Bean
import com.MibeNex.app.bean.PurchaseOrderDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import java.math.BigDecimal
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * The order object read from the intent is the only source of order state on this screen, and its
 * status fields are changed in place after each successful status request. Because of this, the
 * button guards and the labels agree with each other without reloading the order.
 */
class PurchaseOrderDetailActivity : BaseActivity() {

    /**
     * Header views are filled once by setOrderDetailText, except tvFStatus and tvFStatusCS, which
     * setState refreshes after every status change.
     */
    private var tvFTime: TextView? = null
    private var tvFBillno: TextView? = null
    private var tvFBillnoGS: TextView? = null
    private var tvFStatus: TextView? = null
    private var tvFClient: TextView? = null
    private var tvFSeller: TextView? = null
    private var tvFStatusCS: TextView? = null
    /**
     * Footer views; tvTotalPrice is filled only after the goods request succeeds, and the others
     * act as action buttons.
     */
    private var tvTotalPrice: TextView? = null
    private var tvOther: TextView? = null
    private var tvCheck: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvOut: TextView? = null
    private var tvSettle: TextView? = null
    private var tvReject: TextView? = null
    private var tvPrint: TextView? = null
    private var tvFirstCheck: TextView? = null
    private var tvUnFirstCheck: TextView? = null
    /**
     * Set in initView by a non-null cast, so a missing extra, or one of another type, throws while
     * the screen is being created.
     */
    private var orderDetailBean: PurchaseOrder02Bean.ResultBean.OrderBean? = null
    private var adapter: PurchaseOrderDetailAdapter? = null
    /**
     * The same list instance is given to the adapter, so appending to it and then calling
     * notifyDataSetChanged is how the goods lines appear.
     */
    private val mPersons = ArrayList<PurchaseOrderDetailBean.ResultBean.EntryBean>()
    /**
     * Read once in initView; when false, the total price label is left empty.
     */
    private var booValue = true

    /**
     * Views and the order must exist before initData fills them and before initListener attaches
     * the guards that read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_order_detail)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with no parent because the adapter hosts it as a header row that scrolls with
        // the goods list.
        val headView = View.inflate(
            this@PurchaseOrderDetailActivity,
            R.layout.head_layout_purchase_order_detail, null
        )
        tvFTime = headView.findViewById(R.id.tv_p508_time)
        tvFBillno = headView.findViewById(R.id.tv_p508_fbillno)
        tvFBillnoGS = headView.findViewById(R.id.tv_p508_fbillnogs)
        tvFStatus = headView.findViewById(R.id.tv_p508_state)
        tvFClient = headView.findViewById(R.id.tv_p508_client)
        tvFSeller = headView.findViewById(R.id.tv_p508_seller)
        tvFStatusCS = headView.findViewById(R.id.tv_p508_statecs)

        val footLayout = View.inflate(
            this@PurchaseOrderDetailActivity,
            R.layout.foot_layout_purchase_order_detail, null
        )
        tvTotalPrice = footLayout.findViewById(R.id.tv_totalprice_p508)
        tvOther = footLayout.findViewById(R.id.tv_other_p508)
        tvCheck = footLayout.findViewById(R.id.tv_check_p508)
        tvUnCheck = footLayout.findViewById(R.id.tv_uncheck_p508)
        tvOut = footLayout.findViewById(R.id.tv_out_p508)
        tvSettle = footLayout.findViewById(R.id.tv_settle_p508)
        tvReject = footLayout.findViewById(R.id.tv_reject_p508)
        tvPrint = footLayout.findViewById(R.id.tv_print_p508)
        tvFirstCheck = footLayout.findViewById(R.id.tv_firstcheck_p508)
        tvUnFirstCheck = footLayout.findViewById(R.id.tv_unfirstcheck_p508)

        // Requires the caller to put the order under SINGLE_ORDER_DATA.
        orderDetailBean =
            intent.getSerializableExtra(SINGLE_ORDER_DATA) as PurchaseOrder02Bean.ResultBean.OrderBean
        booValue = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE")

        // The layout manager is set before the adapter so the list can lay out as soon as it is
        // attached.
        findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods).layoutManager = LinearLayoutManager(
            this@PurchaseOrderDetailActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        adapter = PurchaseOrderDetailAdapter(R.layout.order_detail_goods_item_layout, mPersons)
        // Header and footer are added before the adapter is attached, so they are present on the
        // first layout even while the goods list is still empty.
        adapter!!.addHeaderView(headView)
        adapter?.addFooterView(footLayout)
        findViewById<RecyclerView>(R.id.rv_p3_sell_order_goods).adapter = adapter
    }

    private fun initData() {
        // Header text comes from the intent data at once; the goods rows and the total arrive
        // later from the asynchronous request.
        setOrderDetailText()
        sellOrderDetail()
    }

    /**
     * Status buttons never change the status directly. Each one calls getPermission with a code
     * from 115 to 118. succPermissionOrder maps that code to a state from 0 to 3, and
     * orderStateChangeHttp sends that state.
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p3_order_share).setOnClickListener {
            shareAction()
        }
        findViewById<ImageView>(R.id.iv_p3_order_detail_back).setOnClickListener {
            finish()
        }

        tvFirstCheck?.setOnClickListener {
            // First review is refused when it is already set or the order is fully reviewed.
            // Otherwise code 117 leads to state 2.
            if (orderDetailBean?.fStatusCS == 1 || orderDetailBean?.fStatus == 1) {
                UIUtils.showToastDefault("当前已经是初审")
            } else {
                getPermission(117)
            }
        }
        tvUnFirstCheck?.setOnClickListener {
            // Undoing first review is refused when it is already cleared or the order is fully
            // reviewed. Otherwise code 118 leads to state 3.
            if (orderDetailBean?.fStatusCS == 0 || orderDetailBean?.fStatus == 1) {
                UIUtils.showToastDefault("当前已经是反初审")
            } else {
                getPermission(118)
            }
        }
        tvCheck?.setOnClickListener {
            // Only fStatus 0 starts a review, through code 115 and then state 1. A null fStatus,
            // or any value other than 0 or 1, does nothing.
            if (orderDetailBean?.fStatus == 0) {
                getPermission(115)
            } else if (orderDetailBean?.fStatus == 1) {
                UIUtils.showToastDefault("当前订单是已审状态")
            }
        }
        tvUnCheck?.setOnClickListener {
            // Only fStatus 1 starts an unreview, through code 116 and then state 0.
            if (orderDetailBean?.fStatus == 0) {
                UIUtils.showToastDefault("当前订单是未审状态")
            } else if (orderDetailBean?.fStatus == 1) {
                getPermission(116)
            }
        }
        //结算
        tvSettle?.setOnClickListener {
            // The checks run in order: the amount must be present, the bill must be open, and the
            // amount must be positive. Only then does the settle screen open.
            val fwjsamounth = orderDetailBean?.fwjsamounth
            if (UIUtils.isNull(fwjsamounth)) {
                UIUtils.showToastLong("请设置未预收款")
                return@setOnClickListener
            }
            val i = orderDetailBean?.fClosed
            // Only fClosed exactly 0 counts as open; null is treated the same as closed.
            if (null == i || i != 0) {
                UIUtils.showToastLong("单据已关闭")
                return@setOnClickListener
            }
            // A text check that runs before parsing; for example, ".0000" is rejected here without
            // creating a BigDecimal.
            if (fwjsamounth!!.startsWith(".0000")) {
                UIUtils.showToastLong("未预收款为零 无需结算")
                return@setOnClickListener
            }
            // compareTo returns -1, 0 or 1, so ">= 1" means strictly positive. For example,
            // "12.50" gives 1 and continues, while "0.00" gives 0 and shows the toast in the else
            // branch.
            if (BigDecimal(fwjsamounth).compareTo(BigDecimal.ZERO) >= 1) {
                // A list read by position: supplier name, supplier id, bill number, explanation,
                // then the unsettled amount.
                val beans = ArrayList<String>()
                beans.add(UIUtils.nullClear(orderDetailBean?.fSupplierName))
                beans.add(UIUtils.nullClear("" + orderDetailBean?.fSupplyID))
                beans.add(UIUtils.nullClear(orderDetailBean?.fBillNo))
                beans.add(UIUtils.nullClear(orderDetailBean?.fExplanation))
                beans.add(UIUtils.nullClear(fwjsamounth))
                baseStartActivity(Intent(
                    this@PurchaseOrderDetailActivity,
                    OrderSettleEditActivity::class.java
                ).apply {
                    putExtra("FROM_INDEX", OrderSettleEditActivity.FROM_ORDER_PURCHASE)
                    putExtra("FROM_BEAN", beans)
                })
            } else {
                UIUtils.showToastLong("未预收款为零 无需结算")
            }
        }
        tvOut?.setOnClickListener {
            val fStatus = orderDetailBean?.fStatus
            // Outbound is blocked only when fStatus is exactly 0; a null status passes this check.
            if (fStatus == 0) {
                UIUtils.showToastDefault("请先审核")
                return@setOnClickListener
            }
            val fInterID = "" + orderDetailBean?.fInterID
            if (UIUtils.isNull(fInterID)) {
                return@setOnClickListener
            }
            baseStartActivity(Intent(
                this@PurchaseOrderDetailActivity,
                WareHouseNumberActivity::class.java
            ).apply {
                putExtra("FROM_INDEX", WareHouseNumberActivity.FROM_PURCHASE_ORDER_DETAIL)
                putExtra("FROM_FINTERID", fInterID)
            })
        }

        tvReject?.setOnClickListener {
            val customerid = "" + orderDetailBean?.fSupplyID
            val finterid = "" + orderDetailBean?.fInterID
            val ywyname = orderDetailBean?.fempidname
            // All three values must be non-empty; the name is then passed with !! because isNull
            // has already rejected a missing one.
            if (UIUtils.isNull(customerid) || UIUtils.isNull(ywyname) || UIUtils.isNull(finterid)) {
                UIUtils.showToastDefault("数据不完全")
                return@setOnClickListener
            }
            rejectHttp(customerid, ywyname!!, finterid)
        }

        tvPrint?.setOnClickListener {
            val fBillNo = UIUtils.nullClear(orderDetailBean?.fBillNo)
            val fInterID = UIUtils.nullClear("" + orderDetailBean?.fInterID)
            if (UIUtils.isNull(fInterID) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // A list read by position: order id, bill number, then the purchase-order type marker.
            var beans = ArrayList<String>()
            beans.add(fInterID)
            beans.add(fBillNo)
            beans.add("71")//采购单标识
            baseStartActivity(Intent(
                this@PurchaseOrderDetailActivity,
                PrintRemoteActivity::class.java
            ).apply {
                putExtra("FROM_RESULT_BEAN_WORKER", beans)
            })
        }
    }

    private fun sellOrderDetail() {
        // Sends the order id and the fupc value as the keyword.
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderDetailBean?.fInterID
        maps["keyword"] = orderDetailBean?.fupc
        // launchIn(lifecycleScope) cancels the request when the activity is destroyed. Because
        // catch is downstream of onEach, an exception thrown inside succSellOrder also ends up in
        // erroSellOrder as a toast.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/PurOrdDetail")).addAll(maps)
            .toFlow<String>()
            .onEach {
                KLog.e(this@PurchaseOrderDetailActivity::class.java, "exception", arrayOf(it))
                succSellOrder(it)
            }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(responses: String) {
        val data = JSON.parseObject(responses, PurchaseOrderDetailBean::class.java)
        // A missing code counts the same as a failing code, and only the server message is shown.
        if (null == data.code || data.code != 200) {
            UIUtils.showToastDefault(data.message)
        } else {
            val entry = data.result?.entry
            if (null != entry && entry.isNotEmpty()) {
                // Entries are appended, not replaced; each call adds its rows after the rows
                // already in the list.
                mPersons.addAll(entry)
            }
            setTotalPrice(UIUtils.getPriceBigDecimal(data.result?.totalMoney.toString()))
        }
        // The adapter is notified in both branches, so the header and footer rows are drawn even
        // when the request fails.
        adapter?.notifyDataSetChanged()
    }

    /**
     * States 0 and 1 go to PurOrderStatus with fstatus set to the state. States 2 and 3 go to
     * csStatus with fstatus 1 and 0. For example, i = 3 posts fstatus 0 to csStatus.
     */
    private fun orderStateChangeHttp(i: Int) {
        val maps = HashMap<String, Any?>()
        maps["finterid"] = orderDetailBean?.fInterID
        maps["fcheckerid"] = UIUtils.userBean.fuserid
        maps["ftrantype"] = "71"
        maps["fbillidtype"] = "71"
        var httpUrl = "/api/app2/PurOrderStatus"
        when (i) {
            2 -> {//初审
                maps["fstatus"] = 1
                httpUrl = "/api/app2/csStatus"
            }
            3 -> {//反初审
                maps["fstatus"] = 0
                httpUrl = "/api/app2/csStatus"
            }
            else -> {
                maps["fstatus"] = i
            }
        }
        RxHttp.postJson(UIUtils.getHttpUrl(httpUrl)).addAll(maps)
            .toFlow<String>().onEach {
                KLog.e(this@PurchaseOrderDetailActivity::class.java, "exception", arrayOf(it))
                succCheckSellOrder(i, it)
            }.catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroCheckSellOrder(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroCheckSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * The local order is changed only on code 200. A missing or non-integer code makes the cast
     * throw, and the flow's catch turns that into a toast.
     */
    private fun succCheckSellOrder(i: Int, responses: String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        val message = if (code == 200) {
            when (i) {
                0 -> orderDetailBean?.fStatus = 0//反审
                1 -> orderDetailBean?.fStatus = 1//审核
                2 -> orderDetailBean?.fStatusCS = 1//初审
                3 -> orderDetailBean?.fStatusCS = 0//反初审
            }
            // Redraws the labels from the fields that were just updated, so the next button tap
            // uses the new state.
            setState()
            "订单状态修改成功"
        } else map["message"] as String?
        UIUtils.showToastDefault(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setTotalPrice(decimal: String) {
        // When prices are hidden, the label is cleared rather than hidden, so the footer layout
        // does not change.
        if (!booValue) {
            tvTotalPrice?.text = ""
        } else {
            tvTotalPrice?.text = decimal
        }
    }

    private fun setState() {
        // Any fStatus other than 1, including null, is shown as not reviewed; the same holds for
        // fStatusCS.
        tvFStatus?.text = if (orderDetailBean?.fStatus == 1) "审核" else "未审"
        tvFStatusCS?.text = if (orderDetailBean?.fStatusCS == 1) "初审" else "未初审"
    }

    /**
     * Codes 115 to 118 choose the function name that is checked. Any other code sends the request
     * with no ffunc entry. The device model is sent as the station.
     */
    private fun getPermission(i: Int) {
        val maps = HashMap<String, Any?>()
        maps["fapp"] = "SYERP"
        maps["FSrcMac"] = "1"
        maps["ffrm"] = "71"
        maps["Fstation"] = Build.MODEL
        maps["fname"] = UIUtils.userBean.strUser
        when (i) {
            115 -> {
                maps["ffunc"] = "Check"
            }
            116 -> {
                maps["ffunc"] = "UnCheck"
            }
            117 -> {
                maps["ffunc"] = "CheckCS"
            }
            118 -> {
                maps["ffunc"] = "UnCheckCS"
            }
        }
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess")).addAll(maps).toFlow<String>()
            .onEach {
                KLog.e(this@PurchaseOrderDetailActivity::class.java, "exception", arrayOf(it))
                succPermissionOrder(i, it)
            }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroPermissionOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succPermissionOrder(i: Int, responses: String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        // On success, each permission code is mapped to its state: 115 to 1, 116 to 0, 117 to 2
        // and 118 to 3. A non-200 code only shows the server message.
        if (code == 200) {
            when (i) {
                115 -> orderStateChangeHttp(1)
                116 -> orderStateChangeHttp(0)
                117 -> orderStateChangeHttp(2)
                118 -> orderStateChangeHttp(3)
            }
        } else UIUtils.showToastDefault(map["message"] as String?)
    }

    private fun rejectHttp(customerid: String, ywyname: String, finterid: String) {
        // The current user's name is sent along with the order, supplier and salesperson values
        // checked by the reject button.
        val maps = HashMap<String, Any?>()
        maps["finterid"] = finterid
        maps["customerid"] = customerid
        maps["ywyname"] = ywyname
        maps["objid"] = "70000071"
        maps["fname"] = UIUtils.userBean.strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/reject")).addAll(maps).toFlow<String>()
            .onEach {
                KLog.e(this@PurchaseOrderDetailActivity::class.java, "exception", arrayOf(it))
                succReject(it)
            }
            .catch {
                KLog.e(this::class.java, "exception", arrayOf(it.message))
                erroReject(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroReject(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succReject(responses: String) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        // On success the screen is closed before the toast is shown; on failure it stays open and
        // shows the server message.
        val message = if (code == 200) {
            finish()
            "反结算成功"
        } else map["message"] as String?
        UIUtils.showToastDefault(message)
    }

    private fun setOrderDetailText() {
        // Every field goes through nullClear, so a missing value fills the text after the label
        // instead of the label showing null.
        tvFBillno?.text = String.format("系统单号: %s", UIUtils.nullClear(orderDetailBean?.fBillNo))
        tvFTime?.text = UIUtils.nullClear(orderDetailBean?.ftime)
        tvFBillnoGS?.text = String.format("公司单号: %s", UIUtils.nullClear(orderDetailBean?.fBillNoGS))
        tvFClient?.text = String.format("供应商: %s", UIUtils.nullClear(orderDetailBean?.fSupplierName))
        tvOther?.text = UIUtils.nullClear(orderDetailBean?.fExplanation)
        tvFSeller?.text = String.format("业务员: %s", UIUtils.nullClear(orderDetailBean?.fempidname))
        // INVISIBLE keeps the button's space in the footer for users who are not allowed to
        // reject.
        tvReject?.visibility = if (UIUtils.isFuZeRen()) View.VISIBLE else View.INVISIBLE
        setState()
    }

    private fun shareAction() {

    }

    /**
     * SINGLE_ORDER_DATA is the extra key that initView reads the order from.
     */
    companion object {
        const val SINGLE_ORDER_DATA = "SINGLE_ORDER_DATA"
        const val RESULT_DATA_BEAN = "RESULT_DATA_BEAN"
    }
}
