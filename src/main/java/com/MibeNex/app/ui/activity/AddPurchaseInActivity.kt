/*
 * Drives a purchase receiving screen: the user picks or scans a source bill number, the screen
 * loads that bill's item lines from the server into a list, and a commit button posts the bill,
 * supplier and warehouse to create the receipt. Picker screens for plan, supplier, warehouse,
 * source bill, item editing and barcode scanning are started for results, and onActivityResult
 * copies their names into the views and their ids into supplierID, warehouseID and planID. Each
 * network call has the same shape: an RxHttp JSON POST is awaited inside a one-shot flow launched
 * in lifecycleScope, onEach hands the raw string to a succ* parser, and catch hands the error to a
 * toast. On start, and when the popup's button is tapped, a second query fetches unfinished
 * receipts and shows them in a full-screen popup only when that list is non-empty. The
 * order-number EditText is the shared record of the current bill: refreshData, barcode lookups and
 * commit all read it when no number is passed in.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.InNotCompleteAdapter
import com.MibeNex.app.adapter.PurchaseInAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.InNotCompleteBean
import com.MibeNex.app.bean.OrderNumBean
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
 * des:采购入库
 */
class AddPurchaseInActivity : BaseActivity() {

    /**
     * Supplier id behind the supplier name text; set by the supplier picker, by a source-bill pick
     * and by every getsource response, and required before commit.
     */
    private var supplierID: String? = null
    /**
     * Warehouse id from the warehouse picker; stays null until one is picked and is sent as
     * stockid as it stands.
     */
    private var warehouseID: String? = null
    /**
     * Plan tracking id sent as fid with each barcode lookup; holds "0" until a plan is picked.
     */
    private var planID: String = "0"

    private var luBing = false
    /**
     * Gate for the barcode text field: set to false when the first text arrives, so only one
     * delayed lookup is scheduled per scan, and set back to true only when that lookup's response
     * or error comes in.
     */
    private var onlyScan = true
    private var llPopRoot: LinearLayout? = null
    private var tvPopClear: TextView? = null
    private var rvPopWl: RecyclerView? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Root view of the unfinished-receipts popup, inflated once in initView and reused as the
     * PopupWindow content.
     */
    private var inflate: View? = null
    /**
     * Caller marker read from FROM_INDEX; it is -1 when absent, and a value equal to
     * PURCHASE_IN_LIST means FROM_BEAN carries a bill number to load at once.
     */
    private var fromIndex=0

    /**
     * Item lines of the current source bill. PurchaseInAdapter holds this same list instance, so
     * the list is cleared and refilled in place and then the adapter is notified.
     */
    private val mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()
    private var adapter: PurchaseInAdapter? = null
    private var stateView: StateView? = null

    // 未完成
    private val mNotComplete: ArrayList<InNotCompleteBean.ResultBean> = ArrayList()
    /**
     * Adapter over mNotComplete, sharing that list by reference in the same way.
     */
    private var popAdapter: InNotCompleteAdapter? = null

    /**
     * The request codes tell onActivityResult which picker answered; the string keys name the
     * extras exchanged with other screens.
     */
    companion object {
        private const val PLAN_SELECT_REQUEST_CODE = 3

        //供应商
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7

        //仓库
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5

        // 源单编号请求码
        private const val ORDER_NUM_REQUEST_CODE = 10

        // 修改编号请求码
        private const val EDIT_ITEM_REQUEST_CODE = 11

        /**
         * Public so a list screen can pass it as FROM_INDEX to have this screen open a given bill.
         */
        const val PURCHASE_IN_LIST = 12

        //查询物料信息编号
        private const val CAMERA_SAANER_REQUEST_CODE = 9

        //单据编号
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13

        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"  //供应商
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN" //仓库
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
        const val FROM_INDEX="FROM_INDEX"
        const val FROM_BEAN="FROM_BEAN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_in_edit)
        initView()
        initData()
        initListener()
    }

    /**
     * Must run before initListener, which attaches handlers to tvPopClear and llPopRoot; both stay
     * null until the popup layout is inflated here.
     */
    private fun initView() {
        // 初始化 pop
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)

        tvPopClear = inflate?.findViewById(R.id.tv_fclose_p181)

        rvPopWl?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter
        // StateView wraps the list container. Its retry layout is the empty-data view shown when a
        // bill has no lines, and tapping it reloads.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p101))
        stateView?.setRetryResource(R.layout.empty_data)
        val refreshlayoutP101 =
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101)
        refreshlayoutP101.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p101_list).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false)
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout,mPersons)
        findViewById<RecyclerView>(R.id.rv_p101_list).adapter = adapter
    }

    private fun initData() {

        luBing = UIUtils.isLuBing()
        // When opened from the list screen, the passed bill number is written into the order field
        // and its lines are loaded right away.
        fromIndex=intent.getIntExtra(FROM_INDEX,-1)
        if(fromIndex== PURCHASE_IN_LIST){
            val  numBillNo=intent.getStringExtra(FROM_BEAN)
            fillOrderNum(numBillNo )
        }

        // Warning 获取警戒线
        qureyWarningHttp(1)
    }


    private fun initListener() {
        val refreshlayoutP101 =
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101)
        // Pull-to-refresh and retry pass an empty number, so refreshData falls back to whatever is
        // typed in the order field.
        refreshlayoutP101.setOnRefreshListener {
            refreshData("")
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData("")
            }
        })

        // 1.源单编号选择
        findViewById<TextView>(R.id.tv_p101_query_order).setOnClickListener {
            // The result comes back under ORDER_NUM_REQUEST_CODE as a list of supplier name,
            // supplier id and bill number.
            val intent = Intent(this, OrderNumPurchaseInActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", OrderNumPurchaseInActivity.FROM_PURCHASE_IN)
            baseStartActivityForResult(intent,
                ORDER_NUM_REQUEST_CODE)
        }

        // 2.关闭界面
        findViewById<ImageView>(R.id.iv_p101_back).setOnClickListener { finish() }

        // 3.单据编号扫描 单据的扫描
        findViewById<ImageView>(R.id.iv_p101_fbillno_camera).setOnClickListener {
            // A scanned bill barcode returns under CAMERA_FBILLNO_REQUEST_CODE and is used
            // directly as the source bill number.
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PURCHASE_IN_SCAN_FBILLNO)
            baseStartActivityForResult(intent,
                CAMERA_FBILLNO_REQUEST_CODE)
        }

        // 4.物料扫描
        findViewById<ImageView>(R.id.iv_p101_camera).setOnClickListener {
            // A scanned item barcode returns under CAMERA_SAANER_REQUEST_CODE and goes to the same
            // lookup as typed input.
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PURCHASE_IN_SCAN)
            baseStartActivityForResult(intent,
                CAMERA_SAANER_REQUEST_CODE)
        }

        // 5.点击选择仓库
        findViewById<LinearLayout>(R.id.ll_p101_house).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.PURCHASE_IN_RELATION)
            baseStartActivityForResult(intent,
                WAREHOUSE_SELECT_REQUEST_CODE)
        }

        // 6.计划跟踪号
        findViewById<LinearLayout>(R.id.ll_p101_plan).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.PURCHASE_IN_RELATION)
            baseStartActivityForResult(intent,
                PLAN_SELECT_REQUEST_CODE)
        }

        // 7.供应商
        findViewById<LinearLayout>(R.id.ll_p101_supplier).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.INDEX_SUPPLIER_PURCHASE)
            baseStartActivityForResult(intent,
                SUPPLIER_SELECT_REQUEST_CODE)
        }


        // 8.提交 生成入库单
        findViewById<TextView>(R.id.tv_p101_commit).setOnClickListener { addWLCommitHttp() }

        // 9.物料信息item的点击事件
        adapter?.setOnItemClickListener { adapter, view, position ->
            // 编号
            val orderNum =  findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim()
            // Both the current order number and the tapped line's item number must be present, or
            // the tap is ignored. The edit screen answers under EDIT_ITEM_REQUEST_CODE.
            val itemNum = mPersons[position].fitemidnumber
            if (UIUtils.isNull(orderNum) || UIUtils.isNull(itemNum)) {
                return@setOnItemClickListener
            }
            val intent = Intent(this, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_PURCHASE_IN)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", itemNum)
            intent.putExtra("EDIT_ITEM_BEAN", orderNum) //编号
            baseStartActivityForResult(intent,
                EDIT_ITEM_REQUEST_CODE)
        }


        // 10.点击查找 警戒信息
        tvPopClear?.setOnClickListener(View.OnClickListener {
            // Queries with index 2 and closes the popup at once; succWarning reopens it if the new
            // result is non-empty.
            qureyWarningHttp(2)
            dismissPop()
        })

        // 11.关闭 pop
        llPopRoot?.setOnClickListener(View.OnClickListener { dismissPop() })

        // 监听 响应
        val etCodeNum = findViewById<EditText>(R.id.et_p101_code_num)
        // Treats text entering the field as a scan. The first non-blank change schedules a lookup
        // 500 ms later, so the rest of the scanner's characters arrive before the field is read,
        // and then the field is emptied. Emptying it fires this watcher again with blank text,
        // which returns early. Changes that arrive before the response are ignored because
        // onlyScan stays false until the lookup finishes.
        etCodeNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val str = s.toString().trim { it <= ' ' }
                if (UIUtils.isNull(str)) {
                    return
                }
                if (onlyScan) {
                    onlyScan = false
                    etCodeNum.postDelayed(Runnable {
                        queryCodeInfoHttp(etCodeNum.text.toString().trim { it <= ' ' })
                        etCodeNum.setText("")
                    }, 500)
                }
            }
        })
    }




    /**
     * Any result without data, such as a cancelled picker, is dropped before the request code is
     * checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            PLAN_SELECT_REQUEST_CODE -> {
                // 计划跟踪号
                val strList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                // The plan, supplier and warehouse pickers all return the name at index 0 and the
                // id at index 1.
                if (strList == null || strList.isEmpty()) {
                    return
                }
                val strName = strList[0]
                findViewById<TextView>(R.id.tv_p101_plan).text = strName
                planID = strList[1]
            }
            SUPPLIER_SELECT_REQUEST_CODE -> {
                // 6.供应商回填 ,id ,编号
                val strList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)

                // For a null list the safe call yields null, so the elvis turns both null and
                // empty into true.
                val check=strList?.isNullOrEmpty()?:true
                if (check) {
                    return
                }

                val strName = strList!![0]
                findViewById<TextView>(R.id.tv_p101_supplier_name).text = strName
                supplierID = strList[1]
            }
            WAREHOUSE_SELECT_REQUEST_CODE -> {
                // 4.仓库信息回填,id
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                val check=strList?.isNullOrEmpty()?:true
                if (check) {
                    return
                }
                val strName = strList!![0]
                findViewById<TextView>(R.id.tv_p101_house).text = strName
                warehouseID = strList[1]
            }

            ORDER_NUM_REQUEST_CODE -> {
                // 1.请求源单编号
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                val check=strList?.isNullOrEmpty()?:true
                if (check) {
                    return
                }
                // 1.编号确定 显示
                // 2.供应商信息回填,id
                // 3.源单编号回填，编号 显示
                fillOrderNum(strList!!)
            }

            EDIT_ITEM_REQUEST_CODE -> {
                val strBean = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(strBean)) {
                    return
                }
                // Only the literal RESULT_OK string reloads the lines for the number in the order
                // field; any other value is ignored.
                if ("RESULT_OK" == strBean) {
                    // 刷新请求
                    val orderNum = findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim { it <= ' ' }
                    refreshData(orderNum)
                }
            }

            CAMERA_SAANER_REQUEST_CODE -> {
                // 物料扫码请求
                val barcode = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(barcode)) {
                    return
                }
                // 刷新请求
                queryCodeInfoHttp(barcode!!)
            }

            CAMERA_FBILLNO_REQUEST_CODE ->{
                // 单据编号
                // 单据请求
                val barcode = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(barcode)) {
                    return
                }
                // barcode is String? here, so this resolves to the single-number overload, not the
                // list one.
                fillOrderNum(barcode)

            }
        }
    }

    /**
     *  回填 供应商和单据编号
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        // Expects at least three entries in the order the source-bill picker sends them: supplier
        // name, supplier id, bill number.
        val supplierName = strList[0]
        val supplierId = strList[1]
        val billNo = strList[2]
        // 填充 供应商
        findViewById<TextView>(R.id.tv_p101_supplier_name).text = supplierName
        supplierID = supplierId
        fillOrderNum(billNo)

    }

    /**
     *  回填 单据编号
     */
    private fun fillOrderNum(numBill: String?) {

        // An empty argument leaves the field untouched and reloads using its current text.
        // Otherwise the field is overwritten first, so later reads of it see the new number.
        val strNumber = if (UIUtils.isNull(numBill)) {
            findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim()
        } else {
            // 填充 单据编号
            findViewById<EditText>(R.id.et_p101_order_num).setText(numBill)
            numBill
        }
        refreshData(strNumber)
    }

    /**
     *  物料单据扫描查询
     */
    private fun queryCodeInfoHttp(scanCode: String) {

        //源单编号
        val sourceBillNo: String =  findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim()

        // sourceid carries the bill number currently in the field, which may be empty.
        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["sourceid"] = sourceBillNo
        //计划跟踪号ID
        map["fid"] = planID
        // 扫码单据
        map["codestr"] = scanCode
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getbarcode"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Single-value flow: onEach runs once with the response body, catch handles request or
        // parse errors, and launchIn ties the job to lifecycleScope so it is cancelled with the
        // activity. Both paths set onlyScan back to true so the next scan is accepted.
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                onlyScan=true
                succSellOrder(it)
            }
            .catch { e: Throwable ->
                KLog.e(this.javaClass, "exception", e.message)
                onlyScan=true
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     *  生成入库单 提交
     */
    private fun addWLCommitHttp() {

        // The supplier name and id must both be set, then the order number; each failed check
        // shows a toast and returns before any request is made.
        val supplierName = findViewById<TextView>(R.id.tv_p101_supplier_name).text.toString().trim()
        val OrderNumber = findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim()
        // 1.提示没有供应商
        if (UIUtils.isNull(supplierName) || UIUtils.isNull(supplierID)) {
            UIUtils.showToastDefault("请设置供应商")
            return
        }

        // 2.提示没有单据编号
        if (UIUtils.isNull(OrderNumber)) {
            UIUtils.showToastDefault("请设置源单号")
            return
        }

        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["FSourceBillNo"] = OrderNumber
        map["stockid"] = warehouseID
        map["custid"] = supplierID
        map["Fname"] = UIUtils.getUserBean().strUser
        // 访问服务器
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/submit"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch { e: Throwable ->
                KLog.e(this.javaClass, "exception", e.message)
                erroCommit(e)
            }
            .launchIn(lifecycleScope)
    }

    // 提交报错
    private fun erroCommit(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * 点击提交后
     * */
    @SuppressLint("SetTextI18n")
    private fun succCommit(it: String) {
        // On code 200 the order number and supplier name are cleared, ready for the next bill. The
        // server message is passed to playTextSpeachAndShowToast in every case.
        val jsonObject = JSON.parseObject(it)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            //清空 编号EditText
            findViewById<EditText>(R.id.et_p101_order_num).setText("")
            //供应商
            findViewById<TextView>(R.id.tv_p101_supplier_name).text = ""


        }
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }

    /**
     * 单据扫描 报错信息，不显示刷新控件
     */
    private fun erroSellOrder(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    @SuppressLint("SetTextI18n")
    private fun succSellOrder(it: String) {
        // A 200 response carries the resolved bill number in result; it is written into the order
        // field and that bill's lines are reloaded. The message is passed on whatever the code.
        val jsonObject = JSON.parseObject(it)
        // 解析
        val code = jsonObject["code"] as Int
        if (code == 200) {
            // 1.填充单据编号 显示
            // 2.请求 单据编号
            val number = jsonObject["result"] as String?
            findViewById<EditText>(R.id.et_p101_order_num).setText(number)
            refreshData(number)
        }
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }


    /**
     *  刷新 根据source
     */
    private fun refreshData(liaoNum: String?) {
        // Falls back to the order field when given null or empty. If both are empty, getCodeInfo
        // still runs with an empty string.
        var refNum = liaoNum
        if (UIUtils.isNull(refNum)) {
            refNum = findViewById<EditText>(R.id.et_p101_order_num).text.toString().trim()
        }
        getCodeInfo(refNum!!)
    }


    /**
     * 请求 物料列表
     */
    private fun getCodeInfo(strNum: String) {
        // Lines are requested by sourceid; fbillno is always sent empty.
        val map = HashMap<String, Any?>()
        map["sourceid"] = strNum
        map["fbillno"] = ""
        map["nodd"] = "1"
        map["type"] = "1"
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCode(it)
            }
            .catch { e: Throwable ->
                KLog.e(this.javaClass, "exception", e.message)
                erroCode(e)
            }.launchIn(lifecycleScope)
    }

    /*
        查询物料失败
         */
    private fun erroCode(e: Throwable) {
        // Stops the pull-to-refresh spinner whether or not a pull started the load, so a failed
        // load never leaves it spinning.
        val isRefreshing = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101).isRefreshing
        if (isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101).isRefreshing = false
        }
        UIUtils.showToastDefault(e.message)
    }

    @SuppressLint("SetTextI18n")
    private fun succCode(it: String) {
        val isRefreshing = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101).isRefreshing
        if (isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p101).isRefreshing = false
        }
        // On code 200 the list is replaced: a null or empty result shows the StateView retry
        // layout, otherwise the lines and the content view. The supplier name and id are then
        // overwritten from the response whatever the code, and the server message is toasted.
        val orderNumBean = JSON.parseObject(it, OrderNumBean::class.java)
        // 解析
        val code = orderNumBean.code
        if (code == 200) {
            // 1.获取物料
            val resultBeanList = orderNumBean.result
            // 2.添加数据
            mPersons.clear()
            if (resultBeanList == null || resultBeanList.isEmpty()) {
                stateView?.showRetry()

            } else {
                mPersons.addAll(resultBeanList)
                stateView?.showContent()
            }

            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }

        // 1.填充供应商
        findViewById<TextView>(R.id.tv_p101_supplier_name).text =
            UIUtils.nullClear(orderNumBean?.fsupplyidname)
        // 2.供应商级id回填
        supplierID = UIUtils.nullClear(orderNumBean?.fsupplyid.toString())
        UIUtils.showToastDefault(orderNumBean.message)
    }

    /**
     * 查询未完成的入库单
     */
    private fun qureyWarningHttp(index: Int) {

        val map = HashMap<String, Any?>()
        // index is 1 at start-up and 2 from the popup button; ftrantype is always "1".
        map["index"] = index
        map["ftrantype"] = "1"
        // 访问服务器
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryInNotComplete"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }
            .onEach {
                succWarning(it)
            }
            .catch { e: Throwable ->
                UIUtils.showToastDefault(e.message)
            }.launchIn(lifecycleScope)
    }

    private fun succWarning(it: String) {
        val inNotCompleteBean = JSON.parseObject(it, InNotCompleteBean::class.java)
        // 解析
        val code = inNotCompleteBean.code
        // A null or non-200 code only toasts the message. An empty success clears mNotComplete but
        // leaves the popup as it was.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(inNotCompleteBean.message)
        } else {
            // 2.添加数据
            mNotComplete.clear()
            val resultBeans = inNotCompleteBean.result
            if (resultBeans != null && !resultBeans.isEmpty()) {
                mNotComplete.addAll(resultBeans)
                popAdapter?.notifyDataSetChanged()
                showPop()
            }
        }
    }


    /**
     * 显示 pop
     */
    private fun showPop() {
        // Creates the full-screen PopupWindow on first use and shows it centred, using the back
        // button's view to reach the activity window. A popup that is already showing is left
        // alone.
        if (popupWindow == null) {
            popupWindow = PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            popupWindow?.showAtLocation(findViewById<ImageView>(R.id.iv_p101_back),
                Gravity.CENTER,
                0,
                0)
        }
    }

    /**
     * 隐藏 pop
     */
    private fun dismissPop() {
        // The elvis treats a missing popup as not showing.
        if (popupWindow != null && popupWindow?.isShowing ?: false) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the popup from outliving the activity's window.
        dismissPop()
        super.onDestroy()
    }
}
