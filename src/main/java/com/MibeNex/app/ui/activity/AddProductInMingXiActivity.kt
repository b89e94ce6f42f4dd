/*
 * Runs a scan screen for inbound goods without a source order: every request sends "nodd" 1 and
 * "ftrantype" 2. The user picks a plan, supplier, warehouse and storage area in child activities;
 * onActivityResult writes each name to a label and its ID to a field that later requests read. A
 * box code comes from the focused text field or the camera activity and goes to scanInputMingXi. A
 * successful scan returns a bill number, which is written to the order field and reloads the
 * detail list through getsource. Commit posts the collected IDs to orderCommit, while a popup
 * lists records from queryInNotComplete at start.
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
import com.alibaba.fastjson.JSON
import com.github.nukc.stateview.StateView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 入库单明细扫码
 */
class AddProductInMingXiActivity : BaseActivity() {

    /**
     * Popup content view, inflated once in initView; showPop wraps this same view in the
     * PopupWindow, and the clear and root click listeners are attached to its children.
     */
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPopWl: RecyclerView? = null
    private var tvPopClear: TextView? = null
    /**
     * Backing list handed to PurchaseInAdapter; succCode clears and refills this same instance so
     * the adapter sees the change, and the item click listener indexes it by adapter position.
     */
    private var mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()
    /**
     * Backing list handed to InNotCompleteAdapter; only succWarning clears and refills it.
     */
    private var mNotComplete = ArrayList<InNotCompleteBean.ResultBean>()
    private var adapter: PurchaseInAdapter? = null
    private var popAdapter: InNotCompleteAdapter? = null
    private var stateView: StateView? = null

    private var warehouseLPID = ""//库区ID
    private var supplierID = ""//供应商ID
    private var chejianID = ""//仓库（虚拟仓）ID
    /**
     * Set to false when the text watcher accepts non-empty input, and back to true only when the
     * scan request emits or fails, so only one request is in flight from the text field at a time.
     */
    private var onlyScan = true//只允许扫一次
    private var popupWindow: PopupWindow? = null//警告信息弹窗
    /**
     * Starts as "0", so scans before a plan is picked send fid "0".
     */
    private var planID = "0"//计划ID


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_product_in_mingxi_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with a null parent because the view is later given to a PopupWindow rather than
        // added to this layout.
        inflate =
            View.inflate(AddProductInMingXiActivity@ this, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        tvPopClear = inflate?.findViewById(R.id.tv_fclose_p181)

        rvPopWl?.layoutManager = LinearLayoutManager(AddProductInMingXiActivity@ this, RecyclerView.VERTICAL, false)
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter

        // The empty_data layout is used as the empty state: succCode calls showRetry when the list
        // comes back empty, and tapping it reloads through the retry listener.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p590))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p590_list).layoutManager =
            LinearLayoutManager(AddProductInMingXiActivity@ this, RecyclerView.VERTICAL, false)
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons)
        findViewById<RecyclerView>(R.id.rv_p590_list).adapter = adapter
        // Focus is forced onto the code field so text typed by a hardware scanner lands there and
        // fires the watcher in initListener.
        findViewById<EditText>(R.id.et_p590_code_num).isFocusable = true//设置输入框可获取焦点
        findViewById<EditText>(R.id.et_p590_code_num).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_p590_code_num).requestFocus()
    }

    /**
     * Runs once from onCreate, asking for the warning list with index 1; the popup's clear button
     * asks again with index 2.
     */
    private fun initData() {
        //请求警告数据
        qureyWarningHttp(1)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p590_back).setOnClickListener {
            finish()
        }
        // Passing an empty string makes refreshData fall back to the order number currently in the
        // field.
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).setOnRefreshListener {
            refreshData("")
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData("")
            }
        })
        findViewById<TextView>(R.id.tv_p590_query_order).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, ProductPlanListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductPlanListActivity.FROM_PRODUCT_IN_MING)
            baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p590_fbillno_camera).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PRODUCT_IN_MING)//FROM_INDEX_NAME==86表示单号扫码
            baseStartActivityForResult(intent, CAMERA_FBILLNO_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p590_camera).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PRODUCT_IN_MING02)//FROM_INDEX_NAME==87表示箱码扫码
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p590_house).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PRODUCT_IN_MING)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p590_lphouse).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_PRODUCT_IN_MING02)
            baseStartActivityForResult(intent, WAREHOUSE_LP_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p590_plan).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.FROM_PRODUCT_IN_MING)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p590_supplier).setOnClickListener {
            val intent = Intent(AddProductInMingXiActivity@ this, SupplierListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_PRODUCT_IN_MING)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        findViewById<TextView>(R.id.tv_p590_commit).setOnClickListener {
            addWLCommitHttp()
        }

        // Opening the editor needs both the order number in the field and the row's item number;
        // if either is empty the tap does nothing. The editor's reply is handled under
        // EDIT_ITEM_REQUEST_CODE.
        adapter?.setOnItemClickListener { _, _, position -> //点击进入明细编辑
            val purchaseOrder = findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim()
            val itemNumber = mPersons[position].fitemidnumber
            if (UIUtils.isNull(purchaseOrder) || UIUtils.isNull(itemNumber)) {
                return@setOnItemClickListener
            }
            val intent = Intent(AddProductInMingXiActivity@ this, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_PRODUCT_IN_MING)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", itemNumber)
            intent.putExtra("EDIT_ITEM_BEAN", purchaseOrder)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }

        // Requests the list with index 2 and closes the popup; if that response still has rows,
        // succWarning shows the popup again.
        tvPopClear?.setOnClickListener {
            qureyWarningHttp(2)
            dismissPop()
        }
        // The popup fills the screen, so a tap anywhere on its root closes it.
        llPopRoot?.setOnClickListener {
            dismissPop()
        }
        //监听文本变化 有数据并且只允许扫一次 触发功能
        findViewById<EditText>(R.id.et_p590_code_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val codeStr = s.toString().trim()//获取到的扫描结果
                // A scanner types its code a character at a time; the first non-empty change turns
                // onlyScan off so the later characters do not schedule more requests.
                if (!UIUtils.isNull(codeStr) && onlyScan) {
                    onlyScan = false//禁止再进入
                    // The code is read after the 500 ms delay, once the full input has arrived.
                    findViewById<EditText>(R.id.et_p590_code_num).postDelayed({
                        // After this request is sent the field is cleared; that clear fires
                        // afterTextChanged with empty text, which the check above skips, and
                        // onlyScan stays false until the response arrives.
                        scanCodeInfoHttp(findViewById<EditText>(R.id.et_p590_code_num).text.toString().trim())
                        //清空输入框
                        findViewById<EditText>(R.id.et_p590_code_num).setText("")
                    }, 500)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning without a result intent, such as pressing back in a picker, is ignored;
        // resultCode is never checked, so any reply that carries data is processed.
        data ?: return
        // Each picker replies with a string list whose element 0 is the display name and element 1
        // is the ID.
        when (requestCode) {
            PLAN_SELECT_REQUEST_CODE -> {//接收计划结果
                val strList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p590_plan).text = strList[0]
                // planID is later sent as fid with each scan.
                planID = strList[1]
            }
            SUPPLIER_SELECT_REQUEST_CODE -> {//接收供应商结果
                val strList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p590_supplier_name).text = strList[0]
                supplierID = strList[1]
            }
            // Both warehouse pickers reply under the same WAREHOUSE_REQUEST_BEAN key, so only the
            // request code decides whether the warehouse ID or the storage area ID is set.
            WAREHOUSE_SELECT_REQUEST_CODE -> {//接收仓库（虚拟仓库）结果
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p590_house).text = strList[0]
                chejianID = strList[1]
            }
            WAREHOUSE_LP_REQUEST_CODE -> {//接收库区结果
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p590_lphouse).text = strList[0]
                warehouseLPID = strList[1]
            }
            ORDER_NUM_REQUEST_CODE -> {//接收单号结果
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                fillOrderNum(strList)
            }
            // A bill number scanned by camera takes the same path as one chosen from the order
            // list.
            CAMERA_FBILLNO_REQUEST_CODE -> {//直接填写单号（扫码）
                val billNo = data.getStringExtra(CODE_REQUEST_BEAN)
                if (billNo == null || billNo.isEmpty()) {
                    return
                }
                fillOrderNum(billNo)
            }
            EDIT_ITEM_REQUEST_CODE -> {//接收编辑结果
                val editResult = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(editResult)) {
                    return
                }
                // The list is reloaded only for the exact string "RESULT_OK"; any other non-empty
                // reply is ignored.
                if ("RESULT_OK" == editResult) {//如果返回是提交成功  重新请求列表
                    refreshData(findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim())
                }
            }
            // A camera box code goes straight to the request without checking onlyScan, but the
            // response still resets onlyScan to true.
            CAMERA_SAANER_REQUEST_CODE -> {//  箱码
                val codeStr = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(codeStr)) {
                    return
                }
                scanCodeInfoHttp(codeStr)
            }
        }
    }

    /**
     * Only the first element of the picker's list is used as the order number.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        fillOrderNum(strList[0])
    }

    /**
     * With a null or empty argument the field is kept and its current text is reloaded; otherwise
     * the number is written into the field first. For example, with "" and the field holding
     * "ABC", getsource is asked for "ABC".
     */
    private fun fillOrderNum(orderNum: String?) {
        var liaoNum = orderNum
        if (UIUtils.isNull(liaoNum)) {
            liaoNum = findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim()
        } else {
            findViewById<EditText>(R.id.et_p590_order_num).setText(liaoNum)
        }
        //请求订单的详细信息等
        refreshData(liaoNum)
    }

    /**
     * Sends the code together with planID and whatever order number is in the field, which may
     * still be empty on the first scan; succSellOrder then takes the server's result value as the
     * bill number.
     */
    private fun scanCodeInfoHttp(codeStr: String?) {
        val liaoNum = findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim()//获取订单号码
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["nodd"] = "1"//无单表示
        paramsMap["fid"] = planID//计划ID
        paramsMap["ftrantype"] = "2"//入库
        paramsMap["codestr"] = codeStr
        paramsMap["sourceid"] = liaoNum
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/scanInputMingXi"))
            .addAll(paramsMap)
            .toFlow<String>()//这也是一个扩展函数，调用toFlow需要加import rxhttp.toFlow
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                // onlyScan is reset in both the success and the failure branch, so the next scan
                // is accepted whatever the outcome.
                onlyScan = true
                succSellOrder(it)//这里接收成功结果
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                onlyScan = true
                erroSellOrder(it)//这里接收失败信息
            }.launchIn(lifecycleScope)
    }

    /**
     * Commit requires an order number and a warehouse ID; the supplier and storage area IDs are
     * sent as they are, empty strings included.
     */
    private fun addWLCommitHttp() {
        val liaoNum = findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim()
        if (UIUtils.isNull(liaoNum)) {
            UIUtils.showToastDefault("请设置源单号")
            return
        }
        if (UIUtils.isNull(chejianID)) {
            UIUtils.showToastDefault("请设置车间")
            return
        }
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["nodd"] = "1"//无单
        paramsMap["ftrantype"] = "2"//入库
        paramsMap["stockid"] = chejianID //仓库
        paramsMap["custid"] = supplierID //供应商
        paramsMap["FSourceBillNo"] = liaoNum //源单号
        paramsMap["stocklpid"] = warehouseLPID //库区ID
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/orderCommit"))
            .addAll(paramsMap)
            .toFlow<String>()//这也是一个扩展函数，调用toFlow需要加import rxhttp.toFlow
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCommit(it)//这里接收成功结果
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCommit(it)//这里接收失败信息
            }.launchIn(lifecycleScope)
    }

    //提交单号
    private fun erroCommit(it: Throwable?) {
        UIUtils.showToastDefault(it?.message)
    }

    private fun succCommit(it: String) {
        val result = JSON.parseObject(it).toMutableMap()
        // On code 200 only the order field and the supplier label are cleared; supplierID,
        // chejianID, warehouseLPID and the shown list keep their values.
        if (result["code"] as Int == 200) {//成功的话  接收并且显示结果
            findViewById<EditText>(R.id.et_p590_order_num).setText("")
            findViewById<TextView>(R.id.tv_p590_supplier_name).setText("")
        }
        // The message is spoken and toasted whether or not the commit succeeded.
        playTextSpeachAndShowToast(result["message"] as String?, true)
    }

    //扫码结果
    private fun erroSellOrder(exception: Throwable?) {
        UIUtils.showToastDefault(exception?.message)
    }

    private fun succSellOrder(it: String) {
        val result = JSON.parseObject(it).toMutableMap()
        // On code 200 the result value is the bill number; it is written to the order field and
        // the whole detail list is reloaded, so every successful scan refreshes the full list.
        if (result["code"] as Int == 200) {//成功的话  接收并且显示结果
            val liaoNum = result["result"] as String?
            findViewById<EditText>(R.id.et_p590_order_num).setText(liaoNum)
            //请求订单的详细信息等
            refreshData(liaoNum)
        }
        playTextSpeachAndShowToast(result["message"] as String?, true)
    }

    /**
     * For example, refreshData("") with "ABC" in the order field calls getCodeInfo("ABC"), while
     * refreshData("XYZ") uses "XYZ" and leaves the field unchanged.
     */
    private fun refreshData(orderNum: String?) {
        //根据设置订单号，来查询订单信息
        var liaoNum = orderNum
        if (UIUtils.isNull(liaoNum)) {
            liaoNum = findViewById<EditText>(R.id.et_p590_order_num).text.toString().trim()//获取订单号码
        }
        getCodeInfo(liaoNum)//请求订单的详细信息等
    }

    /**
     * Looks up the detail rows for a source order number, leaving fbillno empty; the response goes
     * to succCode or erroCode.
     */
    private fun getCodeInfo(PurchaseOrder: String?) {
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["sourceid"] = PurchaseOrder
        paramsMap["fbillno"] = ""
        paramsMap["nodd"] = "1"//是否有单
        paramsMap["type"] = "1"
        paramsMap["ftrantype"] = "2"//入库
        paramsMap["Fname"] = UIUtils.getUserBean().strUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
            .addAll(paramsMap)
            .toFlow<String>()//这也是一个扩展函数，调用toFlow需要加import rxhttp.toFlow
            .onEach {
                KLog.e(this.javaClass, "exception", it)
                succCode(it)//这里接收成功结果
            }.catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCode(it)//这里接收失败信息
            }.launchIn(lifecycleScope)
    }

    /**
     * The refresh spinner is stopped on failure too, so a failed pull-to-refresh does not spin
     * forever.
     */
    private fun erroCode(exception: Throwable?) {
        //关闭刷新
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).isRefreshing = false
        }
        UIUtils.showToastDefault(exception?.message)
    }

    /**
     * The spinner is stopped before the code is checked, so it ends even when the server reports a
     * failure.
     */
    private fun succCode(it: String) {
        //关闭刷新
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p590).isRefreshing = false
        }
        val orderNumBean = JSON.parseObject(it, OrderNumBean::class.java)
        if (orderNumBean!!.code == 200) {
            val results = orderNumBean.result

            // The list is cleared before the branch, so an empty result both empties the rows and
            // shows the empty state.
            mPersons.clear()
            if (results == null || results.isEmpty()) {
                //展示空布局
                stateView?.showRetry()
            } else {
                //展示数据
                mPersons.addAll(results)
                stateView?.showContent()
            }
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }

        // The supplier label and supplierID are set from every response, whatever its code,
        // replacing any supplier chosen in the picker.
        findViewById<TextView>(R.id.tv_p590_supplier_name).text = UIUtils.nullClear(orderNumBean?.fsupplyidname)
        supplierID = UIUtils.nullClear(orderNumBean?.fsupplyid.toString())

        UIUtils.showToastDefault(orderNumBean.message)
    }

    //请求警告数据
    private fun qureyWarningHttp(type: Int) {
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["index"] = type
        paramsMap["ftrantype"] = "2"//入库
        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/queryInNotComplete"))
            .addAll(paramsMap)
            .toFlow<String>()//这也是一个扩展函数，调用toFlow需要加import rxhttp.toFlow
            .onEach {
                succWarning(it)//这里接收成功结果
            }.catch {
                UIUtils.showToastDefault(it.message)//这里接收失败信息
            }.launchIn(lifecycleScope)
    }

    //显示警告内容
    private fun succWarning(it: String?) {
        val inNotCompleteBean = JSON.parseObject(it, InNotCompleteBean::class.java)
        // On code 200 with an empty result the list is cleared and the popup is not opened; the
        // popup opens only when there are rows.
        if (inNotCompleteBean.code != 200) {
            //请求失败   提醒
            UIUtils.showToastDefault(inNotCompleteBean.message)
        } else {
            //成功，弹出信息   清空数据  添加到列表
            mNotComplete.clear()
            val result = inNotCompleteBean.result
            if (result != null && result.isNotEmpty()) {
                mNotComplete.addAll(result)
                popAdapter?.notifyDataSetChanged()//刷新列表
                showPop()
            }
        }
    }

    /**
     * The PopupWindow is created on first use from the inflated view and sized to fill the screen.
     * The back button is only the anchor that supplies the window token, and the showing check
     * stops a repeated query from showing it twice.
     */
    private fun showPop() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        if (!popupWindow!!.isShowing) {
            popupWindow!!.showAtLocation(
                findViewById<ImageView>(R.id.iv_p590_back),
                Gravity.CENTER, 0, 0
            )
        }
    }

    private fun dismissPop() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    override fun onDestroy() {
        // The popup is closed before the activity is destroyed so its window is not left attached
        // to a finished activity.
        dismissPop()
        super.onDestroy()
    }

    /**
     * The request codes route replies in onActivityResult, so each must differ from the others.
     * The string keys are the extra names read there from the child activities' result intents.
     */
    companion object {
        private const val WAREHOUSE_LP_REQUEST_CODE = 15//虚拟仓库（库区）
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME" //传递计划信息
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN" //传递供应商信息
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN" //传递仓库（虚拟仓库）信息
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM" // 从单号列表传来的单号
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN" // 扫码结果
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER" // 提交成功与结果
        private const val EDIT_ITEM_REQUEST_CODE = 11//明细编辑结果
        private const val PLAN_SELECT_REQUEST_CODE = 3//选择计划返回码
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5//选择仓库（虚拟仓库）
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7//选择供应商
        private const val ORDER_NUM_REQUEST_CODE = 10//单号列表
        private const val CAMERA_SAANER_REQUEST_CODE = 9//箱码扫码
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13//单号扫码
    }

}
