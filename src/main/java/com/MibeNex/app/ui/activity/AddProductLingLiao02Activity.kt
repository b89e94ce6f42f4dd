/*
 * Drives a material-issue screen for a source bill of transaction type "24". The entered or
 * scanned bill number is the key: refreshData posts it to getsource, and the reply fills the item
 * list and, when present, the supplier and default warehouse. Barcodes are posted with the bill
 * number and plan department to getbarcode; a successful reply gives the bill number to load next.
 * Supplier, warehouse, plan department and bill are picked in other activities and come back
 * through onActivityResult. On start, incomplete bills are fetched and offered in a full-screen
 * popup before a final commit posts the header fields to submit.
 */
package com.MibeNex.app.ui.activity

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
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.getUserBean
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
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
 * All server calls here run as one-shot flows launched in lifecycleScope, so replies that arrive
 * after the activity is destroyed are dropped with the scope instead of touching dead views.
 */
class AddProductLingLiao02Activity : BaseActivity() {
    /**
     * Rows of the loaded source bill; PurchaseInAdapter shares this list object, so it is only
     * cleared and refilled, never replaced.
     */
    private val mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()
    private var stateView: StateView? = null
    private var adapter: PurchaseInAdapter? = null
    /**
     * Gate for the barcode text field: false while a scan request started from that field is in
     * flight, so at most one such request runs at a time.
     */
    private var onlyScan = true
    private var supplierID: String? = null // 供应商的id
    private var warehouseID: String? = null // 仓库的id
    /**
     * Sent as "fid" with every barcode scan; it stays "0" until a plan department is picked.
     */
    private var planID = "0" // 计划部门id
    private var FDCStockIDName: String? = null // 仓库的id名称
    /**
     * FDCStockID and FDCStockIDName come from the getsource reply and only become the warehouse
     * when the user has not picked one.
     */
    private var FDCStockID: String? = null // 仓库的id
    private var fromIndex = 0
    private var popupWindow: PopupWindow? = null
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPopWl: RecyclerView? = null
    private var tvPopOpen: TextView? = null
    private var tvPopClear: TextView? = null
    /**
     * Incomplete bills shown in the popup; InNotCompleteAdapter shares this list object, as with
     * mPersons.
     */
    private val mNotComplete: ArrayList<InNotCompleteBean.ResultBean> = ArrayList()
    private var popAdapter: InNotCompleteAdapter? = null
    /**
     * The order matters: initListener attaches listeners to the popup views and adapters that
     * initView creates, and initData may show that popup as soon as its reply arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_lingliao_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // The popup content is inflated once here and reused by every showPop call, so its
        // listeners only need to be set once.
        inflate = View.inflate(this@AddProductLingLiao02Activity, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        tvPopOpen = inflate?.findViewById(R.id.tv_open_p181)
        tvPopClear = inflate?.findViewById(R.id.tv_fclose_p181)
        rvPopWl?.layoutManager =
            LinearLayoutManager(this@AddProductLingLiao02Activity, LinearLayoutManager.VERTICAL, false)
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter
        val llRootP616 = findViewById<FrameLayout>(R.id.ll_root_p616)
        // StateView wraps the list container so an empty source bill can show the empty_data
        // layout, whose retry click reloads the bill.
        stateView = StateView.inject(llRootP616)
        stateView?.setRetryResource(R.layout.empty_data)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616)
        swipeRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        // 设置列表
        val rvP616List = findViewById<RecyclerView>(R.id.rv_p616_list)
        rvP616List.layoutManager = LinearLayoutManager(this@AddProductLingLiao02Activity, RecyclerView.VERTICAL, false)
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons)
        rvP616List.adapter = adapter
    }

    private fun initData() {
        // Gives -1 when the starting intent has no FROM_INDEX extra.
        fromIndex = intent.getIntExtra(FROM_INDEX, -1) // 获取跳转过来的页面
        // Index 1 is the first query for incomplete bills; a non-empty reply opens the popup over
        // the screen.
        qureyWarningHttp(1)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p616_back).setOnClickListener { finish() }
        // Tapping the popup's root view closes it without choosing a bill.
        llPopRoot?.setOnClickListener { dismissPop() }
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616)
        // An empty string makes refreshData fall back to the bill number currently in the order
        // field.
        swipeRefreshLayout.setOnRefreshListener { refreshData("") }
        tvPopClear?.setOnClickListener {
            // Queries again with index 2 instead of 1; if that reply also has entries, succWarning
            // opens the popup again after this dismiss.
            qureyWarningHttp(2)
            dismissPop()
        }
        tvPopOpen?.setOnClickListener {
            // Only the first incomplete bill is used: its source bill number goes into the order
            // field and is loaded, whatever rows the popup lists.
            if (mNotComplete.isNotEmpty()) {
                val fSourceBillNo = mNotComplete[0].fSourceBillNo
                findViewById<EditText>(R.id.et_p616_order_num).setText(fSourceBillNo)
                refreshData(fSourceBillNo)
            }
            dismissPop()
        }
        findViewById<TextView>(R.id.tv_p616_commit).setOnClickListener { addWLCommitHttp() }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData("")
            }
        })
        findViewById<TextView>(R.id.tv_p616_query_order).setOnClickListener { // 查询单据
            val intent = Intent(this@AddProductLingLiao02Activity, PurchaseInListActivity::class.java)
            intent.putExtra(FROM_INDEX, PurchaseInListActivity.FROM_PRODUCT_LING_LIAO_ADD)
            baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p616_fbillno_camera).setOnClickListener {
            val intent = Intent(this@AddProductLingLiao02Activity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PRODUCT_LING_LIAO_ADD)
            baseStartActivityForResult(intent, CAMERA_FBILLNO_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p616_camera).setOnClickListener { // 扫描原材料
            val intent = Intent(this@AddProductLingLiao02Activity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PRODUCT_LING_LIAO_ADD_02)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p616_house).setOnClickListener { // 选择仓库
            val intent = Intent(this@AddProductLingLiao02Activity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PRODUCT_LING_LIAO_ADD)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p616_plan).setOnClickListener { // 选择计划部门
            val intent = Intent(this@AddProductLingLiao02Activity, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.FROM_PRODUCT_LING_LIAO_ADD)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p616_supplier).setOnClickListener { // 选择供应商
            val intent = Intent(this@AddProductLingLiao02Activity, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_PRODUCT_LING_LIAO_ADD)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        // Opens the editor for one row, passing that row's item number and the bill number in the
        // field; when the editor reports RESULT_OK, the bill is reloaded.
        adapter?.setOnItemClickListener { _, _, position ->
            val orderNumber = findViewById<EditText>(R.id.et_p616_order_num).text.toString().trim { it <= ' ' }
            val fItemNumber = mPersons[position].fitemidnumber
            val intent = Intent(this@AddProductLingLiao02Activity, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_PRODUCT_LING_LIAO_ADD)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", fItemNumber)
            intent.putExtra("EDIT_ITEM_BEAN", orderNumber)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }
        findViewById<EditText>(R.id.et_p616_code_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence,
                                           start: Int,
                                           count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence,
                                       start: Int,
                                       before: Int,
                                       count: Int) {
            }

            // One scan is handled at a time: onlyScan closes the gate here and reopens only when
            // scanCodeInfoHttp finishes, on success or failure. The text sent is what the field
            // holds when the 500 ms wait ends, so characters typed meanwhile are included. The
            // setText("") then re-enters this method with an empty string, which isNull filters
            // out.
            override fun afterTextChanged(s: Editable) {
                val scanCode = s.toString().trim { it <= ' ' }
                if (!isNull(scanCode) && onlyScan) {
                    onlyScan = false
                    findViewById<EditText>(R.id.et_p616_code_num).postDelayed({
                        scanCodeInfoHttp(findViewById<EditText>(R.id.et_p616_code_num).text.toString().trim { it <= ' ' }) // 扫描的信息
                        findViewById<EditText>(R.id.et_p616_code_num).setText("")
                    }, 500)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers usually return no data, and every branch below needs extras from it.
        data ?: return
        // resultCode is not checked, so any non-null data is handled.
        when (requestCode) {
            EDIT_ITEM_REQUEST_CODE ->  // 修改单条物料结束
            {
                val editResult = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (isNull(editResult)) {
                    return
                }
                // Any other non-empty value leaves the list as it is.
                if ("RESULT_OK" == editResult) {
                    refreshData("")
                }
            }
            ORDER_NUM_REQUEST_CODE ->  // 填充单号请求成功
            {
                val orderNumList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (orderNumList.isNullOrEmpty()) {
                    return
                }
                // The list is read as [supplier name, supplier id, bill number]; the ArrayList
                // overload below unpacks it in that order.
                fillOrderNum(orderNumList)
            }
            CAMERA_SAANER_REQUEST_CODE ->  // 拍摄原料条码 返回
            {
                val sourceScan = data.getStringExtra(CODE_REQUEST_BEAN)
                if (isNull(sourceScan)) {
                    return
                }
                // This path does not close the onlyScan gate, but scanCodeInfoHttp reopens it when
                // it finishes, like a scan from the text field.
                scanCodeInfoHttp(sourceScan) // 获取原料信息
            }
            SUPPLIER_SELECT_REQUEST_CODE ->  // 供应商
            {
                val request = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (request.isNullOrEmpty()) {
                    return
                }
                // Supplier, warehouse and plan pickers all return [display name, id]: index 0 goes
                // to the label, index 1 to the field sent to the server.
                findViewById<TextView>(R.id.tv_p616_supplier_name).text = request[0]
                supplierID = request[1]
            }
            WAREHOUSE_SELECT_REQUEST_CODE ->  // 仓库
            {
                val wList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (wList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p616_house).text = wList[0]
                warehouseID = wList[1]
            }
            PLAN_SELECT_REQUEST_CODE ->  // 计划部门
            {
                val departList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (departList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p616_plan).text = departList[0]
                planID = departList[1]
            }
            CAMERA_FBILLNO_REQUEST_CODE ->  // 拍摄单号
            {
                val fBillNo = data.getStringExtra(CODE_REQUEST_BEAN)
                if (isNull(fBillNo)) {
                    return
                }
                fillOrderNum(fBillNo)
            }
        }
    }

    /**
     * Example: ["Acme", "S7", "B001"] sets the supplier label to "Acme", supplierID to "S7", puts
     * "B001" in the order field and loads bill B001.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        val supplierName = strList[0]
        val supplierId = strList[1]
        val billNo = strList[2]
        findViewById<TextView>(R.id.tv_p616_supplier_name).text = supplierName
        supplierID = supplierId
        fillOrderNum(billNo)
    }

    /**
     * With a blank bill number the field keeps its text and that text is reloaded; otherwise the
     * field is overwritten first so later scans and commits use the new number.
     */
    private fun fillOrderNum(numBill: String?) {
        val fBillNo =
            if (isNull(numBill)) findViewById<EditText>(R.id.et_p616_order_num).text.toString().trim { it <= ' ' }
            else {
                findViewById<EditText>(R.id.et_p616_order_num).setText(numBill)
                numBill
            }
        refreshData(fBillNo)
    }

    /**
     * Barcodes are matched against the bill currently in the order field, read when the call
     * starts, not against the list on screen.
     */
    private fun scanCodeInfoHttp(scanCode: String?) {
        val orderNum = findViewById<EditText>(R.id.et_p616_order_num).text.toString().trim { it <= ' ' }
        val map: MutableMap<String, Any?> = HashMap()
        map["nodd"] = "1"
        map["fid"] = planID // 计划部门Id
        map["ftrantype"] = "24" // 单据类型
        map["codestr"] = scanCode // 条码
        map["sourceid"] = orderNum // 领料单号
        map["Fname"] = getUserBean().strUser // 操作员
        val await =
            RxHttp.postJson(getHttpUrl("/api/saoma/getbarcode")).addAll(map).toParser<String>(object :
                                                                                                      SimpleParser<String>() {})
        // Both outcomes set onlyScan back to true before handling the reply, so a parsing failure
        // in succSellOrder still leaves the field able to take the next scan.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            onlyScan = true
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            onlyScan = true
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * Checks run before any request: supplier first, then bill number, so a missing supplier is
     * reported even when the bill number is also empty.
     */
    private fun addWLCommitHttp() {
        val supplierName = findViewById<TextView>(R.id.tv_p616_supplier_name).text.toString().trim { it <= ' ' }
        val orderNum = findViewById<EditText>(R.id.et_p616_order_num).text.toString().trim { it <= ' ' }
        // Both the supplier label and supplierID must be set; the label alone can come from a
        // server reply or picker.
        if (isNull(supplierName) || isNull(supplierID)) {
            showToastDefault("请设置供应商")
            return
        }
        if (isNull(orderNum)) {
            showToastDefault("请设置源单号")
            return
        }
        val map: MutableMap<String, Any?> = HashMap()
        map["nodd"] = "1"
        map["ftrantype"] = "24"
        map["custid"] = supplierID
        // The warehouse is sent as it stands, possibly null when neither a picker nor a getsource
        // reply set it.
        map["stockid"] = warehouseID
        map["FSourceBillNo"] = orderNum
        map["Fname"] = getUserBean().strUser
        val await =
            RxHttp.postJson(getHttpUrl("/api/saoma/submit")).addAll(map).toParser<String>(object :
                                                                                                   SimpleParser<String>() {})
        // Unlike scanning, commit has no in-flight gate, so tapping commit again before the reply
        // sends a second submit.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succCommit(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroCommit(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCommit(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * On code 200 the order field and supplier label are emptied, so a second commit is stopped by
     * the checks in addWLCommitHttp until they are set again; the server message is spoken and
     * shown for every code.
     */
    private fun succCommit(responses: String?) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        if (code == 200) {
            findViewById<EditText>(R.id.et_p616_order_num).setText("")
            findViewById<TextView>(R.id.tv_p616_supplier_name).text = ""
        }
        playTextSpeachAndShowToast(map["message"] as String?, true)
    }

    private fun erroSellOrder(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * A successful scan reply carries the bill number in "result"; it replaces the order field and
     * that bill is reloaded, so the list reflects the scanned item.
     */
    private fun succSellOrder(responses: String?) {
        val map = JSON.parseObject(responses)
        val code = map["code"] as Int
        if (code == 200) {
            val orderNum = map["result"] as String?
            findViewById<EditText>(R.id.et_p616_order_num).setText(orderNum)
            refreshData(orderNum)
        }
        playTextSpeachAndShowToast(map["message"] as String?, true)
    }

    /**
     * Example: refreshData("") with "B001" in the order field loads B001; refreshData("B002")
     * loads B002 without changing the field.
     */
    private fun refreshData(liaoNum: String?) {
        var number = liaoNum
        if (isNull(number)) {
            number = findViewById<EditText>(R.id.et_p616_order_num).text.toString().trim { it <= ' ' }
        }
        getCodeInfo(number)
    }

    private fun getCodeInfo(liaoNum: String?) {
        val map: MutableMap<String, Any?> = HashMap()
        map["sourceid"] = liaoNum // 领料单号
        // Only the source bill number identifies the request; fbillno is always sent empty from
        // this screen.
        map["fbillno"] = ""
        map["nodd"] = "1"
        map["type"] = "1" // 标志1
        map["ftrantype"] = "24" // 单据类型
        map["Fname"] = getUserBean().strUser // 操作员
        val await =
            RxHttp.postJson(getHttpUrl("/api/saoma/getsource")).addAll(map).toParser<String>(object :
                                                                                                     SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succCode(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroCode(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * The refresh spinner is stopped on failure too, otherwise a pull-to-refresh that failed would
     * keep spinning.
     */
    private fun erroCode(error: Throwable) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616).isRefreshing = false
        }
        showToastDefault(error.message)
    }

    /**
     * Reads the reply as OrderNumBean; the list is replaced only when code is 200, while supplier
     * and warehouse fields are applied whenever the reply carries them.
     */
    private fun succCode(responses: String?) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p616).isRefreshing = false
        }
        val orderNumberBean =
            JSON.parseObject<OrderNumBean>(responses, OrderNumBean::class.java)
        if (orderNumberBean.code != null && orderNumberBean.code == 200) {
            val beans = orderNumberBean.result
            // Cleared before the empty check, so a bill with no rows empties the list and shows
            // the retry view instead of keeping stale rows.
            mPersons.clear()
            if (beans.isNullOrEmpty()) {
                stateView?.showRetry()
            } else {
                mPersons.addAll(beans)
                stateView?.showContent()
            }
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }
        if (!isNull(orderNumberBean.fsupplyidname)) {
            findViewById<TextView>(R.id.tv_p616_supplier_name).text = nullClear(orderNumberBean.fsupplyidname)
        }
        // The reply's supplier overrides any supplier chosen earlier, whatever the code.
        if (!isNull(orderNumberBean.fsupplyid.toString())) {
            supplierID = nullClear(orderNumberBean.fsupplyid.toString())
        }
        if (!isNull(orderNumberBean.FDCStockIDName)) {
            FDCStockIDName = nullClear(orderNumberBean.FDCStockIDName)
        }
        if (!isNull(orderNumberBean.FDCStockID.toString())) {
            FDCStockID = nullClear(orderNumberBean.FDCStockID.toString())
            // A warehouse picked by the user is kept; the bill's warehouse only fills an empty
            // choice, updating both warehouseID and its label.
            if (isNull(warehouseID)) { // 没有选择仓库 给仓库赋值
                warehouseID = FDCStockID
                findViewById<TextView>(R.id.tv_p616_house).text = FDCStockIDName
            }
        }
        showToastDefault(orderNumberBean.message)
    }

    /**
     * The index is sent unchanged: 1 from initData, 2 from the popup's clear button.
     */
    private fun qureyWarningHttp(index: Int) {
        val map: MutableMap<String, Any?> = HashMap()
        map["index"] = index
        map["ftrantype"] = "24"
        val await =
            RxHttp.postJson(getHttpUrl("/api/Twenty/queryInNotComplete")).addAll(map).toParser<String>(object :
                                                                                                               SimpleParser<String>() {})
        flow {
            emit(await.await())
        }.onEach {
            succWarning(it)
        }.catch {
            showToastDefault(it.message)
        }.launchIn(lifecycleScope)
    }

    private fun succWarning(responses: String?) {
        val notCompleteBean = JSON.parseObject<InNotCompleteBean>(responses, InNotCompleteBean::class.java)
        // A failed code leaves mNotComplete as it was and shows only the message.
        if (notCompleteBean.code == null || notCompleteBean.code != 200) {
            showToastDefault(notCompleteBean.message)
            return
        }
        mNotComplete.clear()
        val result = notCompleteBean.result
        // An empty result leaves the list cleared and the popup unopened.
        if (result.isNullOrEmpty()) {
            return
        }
        mNotComplete.addAll(result)
        popAdapter?.notifyDataSetChanged()
        showPop()
    }

    /**
     * The popup is built once around the inflated view and reused; MATCH_PARENT on both sides
     * makes it cover the window.
     */
    private fun showPop() {
        if (null == popupWindow) {
            popupWindow =
                PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (null != popupWindow && !popupWindow!!.isShowing) {
            // The back button only supplies a window token for the popup; Gravity.CENTER with zero
            // offsets centres it in the window.
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_p616_back), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Safe to call before the popup exists or when it is hidden, as the clear, open and root-tap
     * listeners and onDestroy all do.
     */
    private fun dismissPop() {
        if (null != popupWindow && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        dismissPop()
        super.onDestroy()
    }

    companion object {
        // 物料列表跳转修改
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
        /**
         * These result keys and request codes pair each picker launched in initListener with its
         * branch in onActivityResult.
         */
        private const val EDIT_ITEM_REQUEST_CODE = 11
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN" // 供应商请求返回信息
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7 // 供应商选择
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME" // 计划部门请求返回信息
        private const val PLAN_SELECT_REQUEST_CODE = 3 // 计划部门选择
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN" // 仓库请求返回信息
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5 // 仓库选择
        const val FROM_BEAN = "FROM_BEAN"
        private const val ORDER_NUM_REQUEST_CODE = 10 // 查询订单号的请求
        private const val CAMERA_SAANER_REQUEST_CODE = 9 // 调用相机扫描的请求码
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13 // 调用相机扫描来源单据
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val FROM_INDEX = "FROM_INDEX"
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
    }
}
