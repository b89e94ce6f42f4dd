/*
 * Shows one sales order received as an intent extra, loads its line items from the server and
 * offers the order's actions: check or uncheck, settle, outbound, reverse settlement and print.
 * onCreate builds header and footer views around the list, fills the header from the passed order,
 * then requests the items, which are appended to mPersons before the adapter is refreshed. Check
 * and uncheck first ask the server for permission and then send a status change; on success the
 * local fStatus is flipped and the label redrawn. Each request runs as a flow launched in
 * lifecycleScope, so it is cancelled when the activity is destroyed.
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
import com.MibeNex.app.R
import com.MibeNex.app.adapter.SellOrderDetailAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.SellOrder02Bean
import com.MibeNex.app.bean.SellOrderDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import java.math.BigDecimal
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

class SellOrderDetailActivity : BaseActivity() {
    /**
     * Line items shown by the adapter; handed to it in initView and filled only in succSellOrder.
     * The outbound button refuses to proceed while it is empty.
     */
    private val mPersons: ArrayList<SellOrderDetailBean.ResultBean.EntryBean> = ArrayList()
    private var tvFBillno: TextView? = null
    private var tvFTime: TextView? = null
    private var tvFSeller: TextView? = null
    private var tvFClient: TextView? = null
    private var tvFStatus: TextView? = null
    private var tvTotalPrice: TextView? = null
    private var tvOther: TextView? = null
    private var tvCheck: TextView? = null
    private var tvUnCheck: TextView? = null
    private var tvOut: TextView? = null
    private var tvSettle: TextView? = null
    private var tvPrint: TextView? = null
    private var tvReject: TextView? = null
    private var adapter: SellOrderDetailAdapter? = null
    /**
     * Whether prices may be shown, read once in initData; when false the footer total is left
     * blank.
     */
    private var booValue = false

    /**
     * 传递过来的具体数据
     */
    private var orderDetailBean: SellOrder02Bean.ResultBean.OrderBean? = null

    companion object {
        /**
         * Intent extra key for the order bean; initData reads it with a non-null cast, so a
         * missing or differently typed extra throws.
         */
        const val SINGLE_ORDER_DATA = "SINGLE_ORDER_DATA"
        const val RESULT_DATA_BEAN = "RESULT_DATA_BEAN"
    }

    /**
     * Order matters: initView must run first because setOrderDetailText and initListener use the
     * text views it finds, and their safe calls would silently do nothing on null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_order_detail)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Header and footer are inflated without a parent and attached to the adapter, so they
        // scroll with the item rows.
        val headView = View.inflate(this@SellOrderDetailActivity, R.layout.head_layout_sell_order_detail, null)
        tvFTime = headView.findViewById(R.id.tv_p507_time)
        tvFBillno = headView.findViewById(R.id.tv_p507_fbillno)
        tvFStatus = headView.findViewById(R.id.tv_p507_state)
        tvFClient = headView.findViewById(R.id.tv_p507_client)
        tvFSeller = headView.findViewById(R.id.tv_p507_seller)

        val footView = View.inflate(this@SellOrderDetailActivity, R.layout.foot_layout_sell_order_detail, null)
        tvTotalPrice = footView.findViewById(R.id.tv_totalprice_p507)
        tvOther = footView.findViewById(R.id.tv_other_p507)
        tvCheck = footView.findViewById(R.id.tv_check_p507)
        tvUnCheck = footView.findViewById(R.id.tv_uncheck_p507)
        tvOut = footView.findViewById(R.id.tv_out_p507)
        tvSettle = footView.findViewById(R.id.tv_settle_p507)
        tvReject = footView.findViewById(R.id.tv_reject_p507)
        tvPrint = footView.findViewById(R.id.tv_print_p507)

        findViewById<SlideRecyclerView>(R.id.rv_sell_order_goods).layoutManager = LinearLayoutManager(this@SellOrderDetailActivity, LinearLayoutManager.VERTICAL, false)
        // Registering the child id is what lets setOnItemChildClickListener in initListener
        // receive clicks on that view.
        adapter = SellOrderDetailAdapter(R.layout.order_detail_goods_item_layout, mPersons).apply {
            addChildClickViewIds(R.id.tv_right_fentryid)
        }
        adapter?.addHeaderView(headView)
        adapter?.addFooterView(footView)
        findViewById<SlideRecyclerView>(R.id.rv_sell_order_goods).adapter = adapter
    }


    private fun initData() {
        orderDetailBean = intent.getSerializableExtra(SINGLE_ORDER_DATA) as SellOrder02Bean.ResultBean.OrderBean
        booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE")
        // The header is drawn from the passed bean right away, before the detail request below
        // returns.
        setOrderDetailText()

        sellOrderDetail()

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_order_share).setOnClickListener {
            shareAction()
        }
        findViewById<ImageView>(R.id.iv_order_detail_back).setOnClickListener {
            finish()
        }

        // Only status 0 starts a check, through permission code 115; status 1 shows a toast, and
        // any other value, including null, does nothing.
        tvCheck?.setOnClickListener {
            val fStatus = orderDetailBean?.fStatus
            when (fStatus) {
                0 -> {
                    getPermission(115)
                }
                1 -> {
                    UIUtils.showToastDefault("当前订单是已审状态")
                }
            }
        }
        // Mirror of the check button: only status 1 leads to permission code 116 for uncheck.
        tvUnCheck?.setOnClickListener {
            val fStatus = orderDetailBean?.fStatus
            when (fStatus) {
                0 -> {
                    UIUtils.showToastDefault("当前订单是未审状态")
                }
                1 -> {
                    getPermission(116)
                }
            }
        }
        tvSettle?.setOnClickListener {
            // 结算逻辑
            val fwjsamounth = orderDetailBean?.fwjsamounth
            if (UIUtils.isNull(fwjsamounth)) {
                UIUtils.showToastLong("请设置未预收款参数")
                return@setOnClickListener
            }
            // Only a strictly positive amount gets through, because compareTo < 1 means less than
            // or equal to zero; for example "0.00" gives 0 and "-5" gives -1, and both stop here,
            // while "12.5" gives 1 and continues.
            if (fwjsamounth!!.startsWith(".00") || BigDecimal(fwjsamounth).compareTo(BigDecimal.ZERO) < 1) {
                UIUtils.showToastLong("未预收款为零 无需结算")
                return@setOnClickListener
            }
            // The list is positional: customer name, customer id, bill number, explanation, then
            // the unsettled amount.
            val arrayList = ArrayList<String>()
            arrayList.add(UIUtils.nullClear(orderDetailBean?.fcustidname))
            arrayList.add(UIUtils.nullClear("" + orderDetailBean?.fCustID))
            arrayList.add(UIUtils.nullClear(orderDetailBean?.fBillNo))
            arrayList.add(UIUtils.nullClear(orderDetailBean?.fexplanation))
            arrayList.add(UIUtils.nullClear(fwjsamounth))
            val intent = Intent(this@SellOrderDetailActivity, OrderSettleEditActivity::class.java)
            intent.putExtra("FROM_INDEX", OrderSettleEditActivity.FROM_ORDER_SELL)
            intent.putExtra("FROM_BEAN", arrayList)
            baseStartActivity(intent)
        }


        tvOut?.setOnClickListener {
            // 出库逻辑
            val fStatus = orderDetailBean?.fStatus
            // Only status 0 is blocked, so a null or unknown status still proceeds to outbound.
            if (fStatus == 0) {
                // 未审状态
                UIUtils.showToastDefault("请先审核")
                return@setOnClickListener
            }
            val fInterID = orderDetailBean?.fInterID.toString()
            if (UIUtils.isNull(fInterID)) {
                return@setOnClickListener
            }
            // Outbound needs the item list, which exists only after sellOrderDetail has succeeded.
            if (mPersons.isEmpty()) {
                UIUtils.showToastDefault("物料列表获取为空")
                return@setOnClickListener
            }

            val intent = Intent(this@SellOrderDetailActivity, WareHouseNumberActivity::class.java)
            intent.putExtra("FROM_INDEX", WareHouseNumberActivity.FROM_SELL_ORDER_DETAIL)
            intent.putExtra("FROM_FINTERID", fInterID)
            baseStartActivity(intent)
        }


        tvReject?.setOnClickListener {
            // 反结算逻辑
            val fCustID = orderDetailBean?.fCustID.toString()
            val fInterID = orderDetailBean?.fInterID.toString()
            val fempidname = orderDetailBean?.fempidname
            if (UIUtils.isNull(fCustID) || UIUtils.isNull(fempidname) || UIUtils.isNull(fInterID)) {
                UIUtils.showToastDefault("数据不完全")
                return@setOnClickListener
            }
            rejectHttp(fCustID, fempidname, fInterID)

        }
        tvPrint?.setOnClickListener {
            // 打印逻辑
            val fBillNo = UIUtils.nullClear(orderDetailBean?.fBillNo)
            val fInterID = UIUtils.nullClear("" + orderDetailBean?.fInterID)
            if (UIUtils.isNull(fInterID) || UIUtils.isNull(fBillNo)) {
                UIUtils.showToastDefault("参数异常")
                return@setOnClickListener
            }
            // The print target receives order id, bill number and "81", the same literal used as
            // ffrm in getPermission.
            val resultDataBean = ArrayList<String?>()
            resultDataBean.add(fInterID)
            resultDataBean.add(fBillNo)
            resultDataBean.add("81")

            val intent = Intent(this, PrintRemoteActivity::class.java)
            intent.putExtra("FROM_RESULT_BEAN_WORKER", resultDataBean)
            baseStartActivity(intent)
        }
        /**
         * 列表子项点击后关闭侧滑菜单
         */
        adapter?.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.tv_right_fentryid) {
                UIUtils.showToastDefault("分录")

            }
            findViewById<SlideRecyclerView>(R.id.rv_sell_order_goods).closeMenu()

        }
    }


    /**
     * Posts the order id with fUPC as keyword; the call is only built here and runs when launchIn
     * collects the flow.
     */
    private fun sellOrderDetail() {
        val map: HashMap<String, Any?> = HashMap()
        map["finterid"] = orderDetailBean?.fInterID
        map["keyword"] = orderDetailBean?.fUPC
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/saleOrdDetail"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        // Because catch sits downstream of onEach, an exception thrown while parsing or applying
        // the response is also reported by erroSellOrder, not only network failures.
        flow {
            emit(await.await())
        }.onEach {
            //请求成功
            KLog.e(this@SellOrderDetailActivity::class.java, "exception", it)
            succSellOrder(it)
        }.catch {
            //请求异常
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * On code 200, entries are appended rather than replacing the list; this is safe only because
     * the method runs once, from initData. The adapter is refreshed in both branches.
     */
    private fun succSellOrder(responses: String?) {
        val bean = JSON.parseObject(responses, SellOrderDetailBean::class.java)
        if (bean?.code != 200) {
            UIUtils.showToastDefault(bean.message)
        } else {

            if (!bean.result?.entry.isNullOrEmpty()) {
                mPersons.addAll(bean.result?.entry!!)
            }
            // Server total goes through getPriceBigDecimal and then setTotalPrice, which may blank
            // it.
            setTotalPrice(UIUtils.getPriceBigDecimal(bean.result?.totalMoney.toString()))
        }
        adapter?.notifyDataSetChanged()
    }


    /**
     * 修改状态 调取接口
     */
    private fun orderStateChangeHttp() {
        // Target status is the opposite of the current one: 0 sends 1 and 1 sends 0. Any other
        // value sends no fstatus at all, though the buttons only reach here from states 0 and 1.
        val map: HashMap<String, Any?> = HashMap()
        //进入该页面时传过来的值
        map["finterid"] = orderDetailBean?.fInterID
        map["fcheckerid"] = UIUtils.getUserBean().fuserid
        when (orderDetailBean?.fStatus) {
            0 -> {
                //未审状态时 操作后即为已审
                map["fstatus"] = 1
            }
            1 -> {
                //已审状态时 操作后即为未审
                map["fstatus"] = 0
            }
        }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            //请求成功
            KLog.e(this@SellOrderDetailActivity::class.java, "exception", it)
            succCheckSellOrder(it)
        }.catch {
            //请求异常
            KLog.e(this.javaClass, "exception", it.message)
            erroCheckSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCheckSellOrder(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * 返回修改状态后的结果
     *      成功时直接修改本地状态
     */
    private fun succCheckSellOrder(responses: String?) {
        // The casts assume code is an Int and message a String in the parsed JSON.
        val jsonObject = JSON.parseObject(responses)
        var string: String? = "订单状态修改成功"
        if (jsonObject["code"] as Int == 200) {
            //接口操作成功后 直接修改本地的所有数据即可
            val fStatus = orderDetailBean?.fStatus
            // On success the local status is flipped without reloading: 0 becomes 1, and any other
            // non-null value, 1 included, becomes 0. With no bean the safe calls change nothing.
            var boo = false
            if (orderDetailBean != null) {
                if (fStatus == 0) {
                    boo = true
                }
            }
            //boo 为true时 代表该条数据为未审数据 false则是已审数据
            //此时修改成反值
            if (boo) {
                orderDetailBean?.fStatus = 1
            } else {
                orderDetailBean?.fStatus = 0
            }
            //设置状态显示
            setStatus()
        } else {
            string = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(string)
    }

    /**
     * 0 shows unchecked, 1 shows checked, and anything else shows a blank space so the header
     * keeps its text slot.
     */
    private fun setStatus() {
        val fStatus = orderDetailBean?.fStatus
        tvFStatus?.text = when (fStatus) {
            0 -> {
                "未审"
            }
            1 -> {
                "已审"
            }
            else -> {
                " "
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The decimal string is formatted by getTotalBigDecimal only when prices are allowed,
     * otherwise an empty string is set.
     */
    private fun setTotalPrice(decimal: String?) {
        tvTotalPrice?.text = if (booValue) {
            UIUtils.getTotalBigDecimal(decimal)
        } else {
            ""
        }

    }

    /**
     * 权限验证
     */
    private fun getPermission(position: Int) {
        // Asks whether the current user may run the function; the device model is sent as the
        // station name.
        val map: HashMap<String, Any?> = HashMap()
        map["fapp"] = "SYERP"
        map["FSrcMac"] = "1"
        map["Fstation"] = Build.MODEL
        map["fname"] = UIUtils.getUserBean().strUser

        // 116 selects UnCheck and 115 selects Check. Any other code leaves ffrm and ffunc unset,
        // although only these two are passed.
        when (position) {
            116 -> {
                //反审核
                map["ffrm"] = "81"
                map["ffunc"] = "UnCheck"
            }
            115 -> {
                //审核
                map["ffrm"] = "81"
                map["ffunc"] = "Check"
            }
        }

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            //请求成功
            KLog.e(this@SellOrderDetailActivity::class.java, "exception", it)
            // position is carried through so the result handler knows which action was requested.
            succPermissionOrder(position, it)
        }.catch {
            //请求异常
            KLog.e(this.javaClass, "exception", it.message)
            erroPermissionOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroPermissionOrder(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * Both granted branches call the same method, which picks the direction from the current
     * fStatus rather than from position.
     */
    private fun succPermissionOrder(position: Int, responses: String?) {
        val jsonObject = JSON.parseObject(responses)
        if (jsonObject["code"] as Int == 200) {
            //有权限
            // 继续进行权限操作
            when (position) {
                116 -> {
                    //反审核
                    orderStateChangeHttp()
                }
                115 -> {
                    //审核
                    orderStateChangeHttp()
                }
            }
        } else {
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }

    /**
     * 反结算
     */
    private fun rejectHttp(customerid: String?, ywyname: String?, finterid: String?) {
        // Sends the order, customer and salesman with the fixed object id and the current user's
        // name.
        val map: HashMap<String, Any?> = HashMap()
        map["finterid"] = finterid
        map["customerid"] = customerid
        map["ywyname"] = ywyname
        map["objid"] = "70000081"
        map["fname"] = UIUtils.getUserBean().strUser

        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/reject"))
                .addAll(map)
                .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            //请求成功
            KLog.e(this@SellOrderDetailActivity::class.java, "exception", it)
            succReject(it)
        }.catch {
            //请求异常
            KLog.e(this.javaClass, "exception", it.message)
            erroReject(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroReject(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    /**
     * On code 200 the activity finishes and the success toast is still shown; otherwise the server
     * message is shown.
     */
    private fun succReject(responses: String?) {
        val jsonObject = JSON.parseObject(responses)
        var string: String? = "反结算成功"
        if (jsonObject["code"] as Int == 200) {
            //操作成功 关闭页面
            finish()
        } else {
            string = jsonObject["message"] as String?
        }
        UIUtils.showToastDefault(string)
    }


    /**
     * 显示传入订单的表头、表尾信息
     */
    private fun setOrderDetailText() {
        tvFBillno?.text = String.format("系统单号: %s", UIUtils.nullClear(orderDetailBean?.fBillNo))
        // fTime is cut to its first 10 characters, for example a 19-character timestamp keeps only
        // its first 10. A non-null value shorter than 10 makes substring throw.
        tvFTime?.text = UIUtils.nullClear(orderDetailBean?.fTime?.substring(0, 10))
        tvFSeller?.text = String.format("业务: %s", UIUtils.nullClear(orderDetailBean?.fempidname))
        tvFClient?.text = String.format("客户: %s", UIUtils.nullClear(orderDetailBean?.fcustidname))
        tvOther?.text = UIUtils.nullClear(orderDetailBean?.fexplanation)
        //结算按钮
        when (orderDetailBean?.fClosed) {
            0 -> {
                // 未关闭 显示结算按钮
                tvSettle?.visibility = View.VISIBLE
            }
            1 -> {
                // 已关闭 隐藏结算按钮
                tvSettle?.visibility = View.INVISIBLE
            }
        }
        // 反结算逻辑 负责人才显示反结算按钮
        if (UIUtils.isFuZeRen()) {
            tvReject?.visibility = View.VISIBLE
        } else {
            tvReject?.visibility = View.INVISIBLE
        }
        /**
         * 根据这条数据的已审未审 改变显示文字
         */

        setStatus()
    }

    private fun shareAction() {

    }
}
