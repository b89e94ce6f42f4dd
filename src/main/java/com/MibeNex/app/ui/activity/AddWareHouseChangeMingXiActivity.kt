/*
 * Runs a warehouse transfer detail screen: the user sets a source order number, plan, inbound and
 * outbound warehouses, bill type and supplier, scans item codes against the order and commits the
 * transfer. Picker screens return their choices through onActivityResult, which writes the visible
 * text and keeps the matching ID in a field. Scans typed into the code field by a scanner, or
 * returned from the camera screen, go to scanCodeInfoHttp. A successful scan or order choice then
 * flows through refreshData and getCodeInfo, whose reply replaces mPersons and redraws the list.
 * At start, qureyWarningHttp(1) loads unfinished records and shows them in a full-screen popup
 * when any exist; every request is a one-shot flow launched in lifecycleScope, so handlers run on
 * the main thread and touch views directly.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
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
 * Keeps two lists backing two adapters: mPersons for the order lines on the page and mNotComplete
 * for the popup. Both are cleared and refilled in place, so each adapter keeps the same list
 * object and only needs notifyDataSetChanged.
 */
class AddWareHouseChangeMingXiActivity : BaseActivity() {
    private var adapter: PurchaseInAdapter? = null
    /**
     * Order lines from the last getsource reply; the item click reads fitemidnumber by position,
     * and succCode compares each line's two quantities.
     */
    private val mPersons: MutableList<OrderNumBean.ResultBean> = java.util.ArrayList()
    /**
     * Rows for the popup, cleared and refilled by succWarning on each reply with code 200.
     */
    private val mNotComplete: MutableList<InNotCompleteBean.ResultBean> = java.util.ArrayList()
    /**
     * Popup content inflated once here; the PopupWindow built in showPop wraps this same view, so
     * its list and close button are wired before it first shows.
     */
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var rvPopWl: RecyclerView? = null
    private var tvPopClear: TextView? = null
    private var popAdapter: InNotCompleteAdapter? = null
    /**
     * Plan ID sent as fid with each scan; it stays "0" until the plan picker returns a choice.
     */
    private var plandID: String? = "0"
    /**
     * Gate for scanner input: true means the next non-empty text in the code field starts a
     * delayed scan read, and scanCodeInfoHttp sets it back to true on success or failure.
     */
    private var onlyScan = true

    /**
     * IDs of the outbound and inbound warehouses, set by the two pickers or swapped by the change
     * button; addWLCommitHttp refuses to commit while either is null or empty.
     */
    private var warehouseOutID: String? = null
    private var warehouseInID: String? = null
    /**
     * Overlay on the list container that switches to the empty_data layout, with a retry click,
     * when a reply has no lines.
     */
    private var stateView: StateView? = null
    /**
     * The order matters: initView creates the adapters, the popup views and stateView that
     * initListener's handlers and the reply to initData's request use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_warehouse_change_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with a null parent, so this view is not part of the activity layout and only
        // appears through the PopupWindow.
        inflate = View.inflate(this@AddWareHouseChangeMingXiActivity, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)
        tvPopClear = inflate?.findViewById(R.id.tv_fclose_p181)
        rvPopWl?.layoutManager = LinearLayoutManager(
            this@AddWareHouseChangeMingXiActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        popAdapter = InNotCompleteAdapter(R.layout.in_not_complete_item_layout, mNotComplete)
        rvPopWl?.adapter = popAdapter
        val llRoot = findViewById<FrameLayout>(R.id.ll_root_p588)
        // setRetryResource makes the retry state show empty_data, which succCode uses for an empty
        // result.
        stateView = StateView.inject(llRoot)
        stateView?.setRetryResource(R.layout.empty_data)
        val refreshlayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588)
        refreshlayout.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val rvList = findViewById<RecyclerView>(R.id.rv_p588_list)
        rvList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons)
        rvList.adapter = adapter
        // The code field takes focus at start so characters from a keyboard-style scanner land in
        // it and reach the TextWatcher set in initListener.
        val etCodeNum = findViewById<EditText>(R.id.et_p588_code_num)
        etCodeNum.isFocusable = true
        etCodeNum.isFocusableInTouchMode = true
        etCodeNum.requestFocus()
    }

    private fun initData() {
        // Index 1 is the startup query; the popup's clear button sends index 2.
        qureyWarningHttp(1)
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_p588_back).setOnClickListener { finish() }
        // Pull to refresh passes an empty string, so refreshData falls back to the order number in
        // the field.
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588).setOnRefreshListener { refreshData("") }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData("")
            }
        })
        // Swaps both the shown warehouse names and their IDs, keeping the old inbound values in
        // locals first. Example: inbound A with ID 1 and outbound B with ID 2 become inbound B
        // with ID 2 and outbound A with ID 1.
        findViewById<View>(R.id.iv_p588_change).setOnClickListener {
            var strStockID = warehouseInID
            var strStockLbID = warehouseOutID
            var strStock = findViewById<TextView>(R.id.tv_p588_inhouse).text.toString().trim { it <= ' ' }
            var strStockLb = findViewById<TextView>(R.id.tv_p588_outhouse).text.toString().trim { it <= ' ' }
            findViewById<TextView>(R.id.tv_p588_inhouse).text = strStockLb
            warehouseInID = strStockLbID
            findViewById<TextView>(R.id.tv_p588_outhouse).text = strStock
            warehouseOutID = strStockID
        }
        // The chosen order returns through onActivityResult under ORDER_NUM_REQUEST_CODE and
        // reaches the list form of fillOrderNum.
        findViewById<View>(R.id.tv_p588_query_order)
            .setOnClickListener { v ->
                val intent = Intent(
                    this@AddWareHouseChangeMingXiActivity,
                    ProductBeiLiaoListActivity::class.java
                )
                intent.putExtra("FROM_INDEX", ProductBeiLiaoListActivity.FROM_ADD_WAREHOUSE_CHANGE)
                baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE)
            }
        // Camera scan of a bill number: its result becomes the new order number through
        // fillOrderNum, not a scanCodeInfoHttp call.
        findViewById<View>(R.id.iv_p588_fbillno_camera).setOnClickListener {
            val intent =
                Intent(this@AddWareHouseChangeMingXiActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WAREHOUSE_CHANGE_SCAN_FBILLNO)
            baseStartActivityForResult(intent, CAMERA_FBILLNO_REQUEST_CODE)
        }
        findViewById<View>(R.id.ll_p588_fsupply)
            .setOnClickListener {
                val intent =
                    Intent(this@AddWareHouseChangeMingXiActivity, SupplierListActivity::class.java)
                intent.putExtra("SELECT_CONTACT_FROM", SupplierListActivity.FROM_ADD_WAREHOUSE_CHANGE)
                baseStartActivityForResult(intent, SUPPLIER_REQUEST_CODE)
            }
        // Camera scan of an item code: the result goes to scanCodeInfoHttp, the same path as
        // scanner input typed into the code field.
        findViewById<View>(R.id.iv_p588_camera).setOnClickListener {
            val intent =
                Intent(this@AddWareHouseChangeMingXiActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_WAREHOUSE_CHANGE_SCAN)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        // Both warehouse pickers open the same screen and answer under the same key; only the
        // request code decides whether the inbound or outbound side is set.
        findViewById<View>(R.id.ll_p588_inhouse)
            .setOnClickListener {
                val intent =
                    Intent(this@AddWareHouseChangeMingXiActivity, WareHouseListActivity::class.java)
                intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.WAREHOUSE_CHANGE_IN)
                baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
            }
        findViewById<View>(R.id.ll_p588_outhouse)
            .setOnClickListener {
                val intent =
                    Intent(this@AddWareHouseChangeMingXiActivity, WareHouseListActivity::class.java)
                intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.WAREHOUSE_CHANGE_OUT)
                baseStartActivityForResult(intent, WAREHOUSE_LP_REQUEST_CODE)
            }
        findViewById<View>(R.id.ll_p588_plan)
            .setOnClickListener {
                val intent =
                    Intent(this@AddWareHouseChangeMingXiActivity, PlanListActivity::class.java)
                intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.WAREHOUSE_CHANGE_RELATION)
                baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
            }
        findViewById<View>(R.id.ll_p588_fbillnotype)
            .setOnClickListener {
                val intent = Intent(
                    this@AddWareHouseChangeMingXiActivity,
                    ProductTypeListActivity::class.java
                )
                intent.putExtra("FROM_INDEX", ProductTypeListActivity.FROM_ADD_WAREHOUSE_CHANGE)
                baseStartActivityForResult(intent, FBILLNO_TYPE_REQUEST_CODE)
            }
        // addWLCommitHttp checks the form before any request is sent.
        findViewById<View>(R.id.tv_p588_commit)
            .setOnClickListener { v -> addWLCommitHttp() }
        // Opening the item editor needs both an order number and the tapped line's item code; if
        // either is empty the tap does nothing. A return carrying RESULT_OK reloads the lines.
        adapter?.setOnItemClickListener { _, _, position ->
            val etOrderNum = findViewById<EditText>(R.id.et_p588_order_num)
            var strSourceID = etOrderNum.text.toString().trim { it <= ' ' }
            var code = mPersons[position].fitemidnumber
            if (UIUtils.isNull(strSourceID) || UIUtils.isNull(code)) {
                return@setOnItemClickListener
            }
            val intent = Intent(this, EditItemEditActivity::class.java)
            intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_WAREHOUSE_CHANGE)
            intent.putExtra("EDIT_ITEM_ITEM_NUMBER", code)
            intent.putExtra("EDIT_ITEM_BEAN", strSourceID)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }

        // Closes the popup at once without waiting for the index 2 reply; if that reply has rows,
        // succWarning shows the popup again.
        tvPopClear?.setOnClickListener { v: View? ->
            qureyWarningHttp(2)
            dismissPop()
        }
        // A tap anywhere on the popup root closes it.
        llPopRoot?.setOnClickListener { v: View? -> dismissPop() }
        val etCodeNum = findViewById<EditText>(R.id.et_p588_code_num)
        etCodeNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Trimming drops spaces and control characters, so a trailing newline from a
                // scanner alone does not count as input.
                val text = s.toString().trim { it <= ' ' }
                // The setText("") in the delayed read triggers this callback again with empty
                // text, which stops here.
                if (UIUtils.isNull(text)) {
                    return
                }
                // Only the first change after a finished scan schedules a read; later characters
                // of the same scan just accumulate. Example: a scanner typing 8 characters fires
                // this callback 8 times, but only the first posts the 500 ms read, which then sees
                // all 8.
                if (onlyScan) {
                    onlyScan = false
                    // wait for the scanner to finish typing, then submit and clear the field
                    etCodeNum.postDelayed({
                        scanCodeInfoHttp(etCodeNum.text.toString().trim { it <= ' ' })
                        etCodeNum.setText("")
                    }, 500)
                }
            }
        })
    }

    //---------------------------------------------------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker closed without returning an Intent changes nothing.
        if (data == null) {
            return
        }
        // Each list result carries display text at index 0 and the ID at index 1, so the code
        // needs at least two entries; an empty or missing list returns early.
        when (requestCode) {
            PLAN_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p588_plan).text = strList!![0]
                plandID = strList!![1]
            }
            WAREHOUSE_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p588_inhouse).text = strList!![0]
                warehouseInID = strList!![1]
            }
            ORDER_NUM_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                fillOrderNum(strList)
            }
            EDIT_ITEM_REQUEST_CODE -> {
                // Only the exact string RESULT_OK reloads the lines, using the order number
                // currently in the field.
                val refreshFlag = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(refreshFlag)) {
                    return
                }
                if ("RESULT_OK" == refreshFlag) {
                    refreshData(findViewById<EditText>(R.id.et_p588_order_num).text.toString().trim { it <= ' ' })
                }
            }
            CAMERA_FBILLNO_REQUEST_CODE -> {
                // A scanned bill number replaces the order number and reloads through the String
                // form of fillOrderNum.
                val billNo = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(billNo)) {
                    return
                }
                fillOrderNum(billNo)
            }
            CAMERA_SAANER_REQUEST_CODE -> {
                val scanCode = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(scanCode)) {
                    return
                }
                scanCodeInfoHttp(scanCode)
            }
            // Outbound warehouse result, told apart from the inbound one only by its request code.
            WAREHOUSE_LP_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p588_outhouse).text = strList!![0]
                warehouseOutID = strList!![1]
            }
            // The bill type picker also answers under SELECT_ORDER_NUM; its ID becomes
            // fbillnoType, which the commit requires.
            FBILLNO_TYPE_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(
                    SELECT_ORDER_NUM
                )
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p588_fbillnotype).text = strList!![0]
                fbillnoType = strList!![1]
            }
            // The supplier ID is sent as custid on commit; unlike the warehouses and bill type it
            // is not required.
            SUPPLIER_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList == null || strList.isEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p588_fsupply).text = strList!![0]
                supplierID = strList!![1]
            }
        }
    }

    //---------------------------------------------------------------------------------
    private var fbillnoType: String? = ""
    /**
     * Empty until a supplier is picked; sent as custid either way.
     */
    private var supplierID: String? = ""
    /**
     * Handles the order picker's list, which must hold at least three entries; only the order
     * number at index 1 is passed on to the String form.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        var strLiaoNum = strList[0]
        var strOrderNum = strList[1]
        var qty = strList[2]
        // strOrderNum is a String, so this resolves to the String? overload, not to this method
        // again.
        fillOrderNum(strOrderNum)
    }

    /**
     * With a non-empty value, writes it into the order field and loads its lines; with null or
     * empty, reloads whatever the field already holds. Example: "A1" sets the field to A1 and
     * calls refreshData("A1").
     */
    private fun fillOrderNum(strLiaoNum: String?) {
        var code = strLiaoNum
        if (UIUtils.isNull(strLiaoNum)) {
            code = findViewById<TextView>(R.id.et_p588_order_num).text.toString().trim { it <= ' ' }
        } else {
            findViewById<EditText>(R.id.et_p588_order_num).setText(strLiaoNum)
        }
        refreshData(code)
    }

    /**
     * Sends a scanned code with the current order number and plan ID; succSellOrder handles the
     * reply and may replace the order number and reload the lines.
     */
    private fun scanCodeInfoHttp(strScanCode: String?) {
        val etOrderNum = findViewById<EditText>(R.id.et_p588_order_num)
        var strSourceID = etOrderNum.text.toString().trim { it <= ' ' }

        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["sourceid"] = strSourceID
        map["fid"] = plandID
        map["codestr"] = strScanCode
        map["ftrantype"] = "41"
        map["Fname"] = UIUtils.getUserBean().strUser
        // The reply body is read as a plain String; JSON parsing happens in the success handler.
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/saoma/scanInputMingXi"
            )
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                // onlyScan is reset before parsing, so even if succSellOrder throws, the scanner
                // gate is open again; that exception then reaches catch, since onEach sits
                // upstream of it.
                onlyScan = true
                succSellOrder(s)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                // Reset on failure too, otherwise scanner input would stay ignored after a failed
                // request.
                onlyScan = true
                erroSellOrder(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Checks order number, inbound warehouse, outbound warehouse and bill type in that order; the
     * first empty one shows a toast and stops, so no request goes out with any of them missing.
     */
    private fun addWLCommitHttp() {
        val etOrderNum = findViewById<EditText>(R.id.et_p588_order_num)
        var strSourceID = etOrderNum.text.toString().trim { it <= ' ' }
        var strOther = findViewById<EditText>(R.id.et_p588_other).text.toString().trim { it <= ' ' }
        if (UIUtils.isNull(strSourceID)) {
            UIUtils.showToastDefault("请设置源单号")
            return
        }
        if (UIUtils.isNull(warehouseInID)) {
            UIUtils.showToastDefault("请设置调入仓")
            return
        }
        if (UIUtils.isNull(warehouseOutID)) {
            UIUtils.showToastDefault("请设置调出仓")
            return
        }
        if (UIUtils.isNull(fbillnoType)) {
            UIUtils.showToastDefault("请设置单据类型")
            return
        }
        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["other"] = strOther
        map["custid"] = supplierID
        map["FSourceBillNo"] = strSourceID
        // stockid carries the inbound warehouse and stocklpid the outbound one.
        map["stockid"] = warehouseInID
        map["stocklpid"] = warehouseOutID
        map["fbillnoType"] = fbillnoType
        map["ftrantype"] = "41"
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/saoma/orderCommit"
            )
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succCommit(s)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroCommit(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Shows the exception message; nothing in the form is cleared, so the commit can be tried
     * again.
     */
    private fun erroCommit(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Clears the order number only when code is 200; the server message is spoken and shown either
     * way. The Int cast throws if code is missing or not an integer, and that exception reaches
     * erroCommit through the flow's catch.
     */
    private fun succCommit(s: String) {
        val jsonObject = JSON.parseObject(s)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            //清除做好数据
            findViewById<EditText>(R.id.et_p588_order_num).setText("")
        }
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }

    //---------------------------------------------------------------------------
    private fun erroSellOrder(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * On code 200 the reply's result becomes the order number and other fills the remark field,
     * then the lines for that order load; any other code only speaks and shows the message.
     */
    private fun succSellOrder(s: String) {
        val jsonObject = JSON.parseObject(s)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            val result =
                jsonObject["result"] as String?
            val strOther =
                jsonObject["other"] as String?

            findViewById<EditText>(R.id.et_p588_order_num).setText(result)
            findViewById<EditText>(R.id.et_p588_other).setText(strOther)
            refreshData(result)
        }
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }

    /**
     * Empty input falls back to the order number in the field, which is why pull to refresh and
     * retry can pass an empty string.
     */
    private fun refreshData(strLiaoNum: String?) {
        var strLiaoNum = strLiaoNum
        if (UIUtils.isNull(strLiaoNum)) {
            strLiaoNum = findViewById<TextView>(R.id.et_p588_order_num).text.toString().trim { it <= ' ' }
        }
        getCodeInfo(strLiaoNum)
    }

    /**
     * Asks getsource for the lines of the given order; succCode or erroCode then ends any
     * pull-to-refresh spinner.
     */
    private fun getCodeInfo(strLiaoNum: String?) {
        val map = HashMap<String, Any?>()
        map["sourceid"] = strLiaoNum
        map["fbillno"] = ""
        map["nodd"] = "1"
        map["type"] = "1"
        map["ftrantype"] = "41"
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/saoma/getsource"
            )
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succCode(s)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroCode(e)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Stops the refresh spinner so the pull gesture works again, then shows the error.
     */
    private fun erroCode(e: Throwable) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588).isRefreshing = false
        }
        UIUtils.showToastDefault(e.message)
    }

    /**
     * Only a reply with code 200 touches the list: an empty result clears the lines and shows the
     * retry view, otherwise the lines are replaced and shown.
     */
    private fun succCode(s: String) {
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p588).isRefreshing = false
        }
        val orderNumBean = JSON.parseObject(s, OrderNumBean::class.java)
        val code = orderNumBean.code
        if (code != null && code == 200) {
            val result = orderNumBean.result
            mPersons.clear()
            if (result == null || result.isEmpty()) {
                stateView?.showRetry()
            } else {
                mPersons.addAll(result)
                stateView?.showContent()
            }
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }
        // The loop either counts every line or returns at the first line whose two quantities
        // differ. Example: three lines with all quantities equal gives a count of 3, which matches
        // a size of 3. An empty list, or a code other than 200, shows the server message instead.
        var isWholeFinish = 0
        if (!mPersons.isEmpty()) {
            for (bean in mPersons) {
                // an unfinished line ends the check without any message
                if (UIUtils.getNumBigDecimal(bean.fauxqtyun) != UIUtils.getNumBigDecimal(bean.fauxqty)) {
                    return
                }
                isWholeFinish++
            }
        }
        // With a code other than 200 the list is not updated, so the check above ran over the
        // lines from the earlier reply.
        if (code == 200 && mPersons.isNotEmpty() && isWholeFinish == mPersons.size) {
            //结束
            playTextSpeachAndShowToast("整单完成", true)
        } else {
            UIUtils.showToastDefault(orderNumBean.message)
        }
    }

    //---------------------------------------------------------------------------
    private var popupWindow: PopupWindow? = null
    /**
     * Loads unfinished records for the popup; index 1 is sent at startup and 2 by the clear
     * button, and errors only show a toast.
     */
    private fun qureyWarningHttp(index: Int) {
        val map = HashMap<String, Any?>()
        map["index"] = index
        //单据类型
        map["ftrantype"] = "41"
        val await = RxHttp.postJson(
            UIUtils.getHttpUrl(
                "/api/Twenty/queryInNotComplete"
            )
        )
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(await.await())
        }
            .onEach { s -> succWarning(s) }
            .catch { e -> UIUtils.showToastDefault(e.message) }
            .launchIn(lifecycleScope)
    }

    /**
     * A non-200 code shows the server message and leaves the popup rows unchanged; an empty result
     * clears the rows without showing the popup; otherwise the new rows are shown in it.
     */
    private fun succWarning(s: String) {
        val warningBean = JSON.parseObject(s, InNotCompleteBean::class.java)
        val code = warningBean.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(warningBean.message)
            return
        }
        mNotComplete.clear()
        val result = warningBean.result
        if (result == null || result.isEmpty()) {
            return
        }
        mNotComplete.addAll(result)
        popAdapter?.notifyDataSetChanged()
        showPop()
    }

    /**
     * Creates the PopupWindow once around the inflated view, full size both ways, and shows it
     * centered; the back button only supplies the window to attach to. A call while it already
     * shows does nothing.
     */
    private fun showPop() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(
                inflate,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            popupWindow!!.showAtLocation(
                findViewById<ImageView>(R.id.iv_p588_back),
                Gravity.CENTER, 0, 0
            )
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private fun dismissPop() {
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * Dismisses the popup first so its window is not left attached to the finished activity.
     */
    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }

    /**
     * Request codes are distinct so onActivityResult can tell the pickers apart, and the public
     * keys name the result extras. WAREHOUSE_REQUEST_BEAN serves both warehouse pickers and
     * SELECT_ORDER_NUM serves the order, bill type and supplier pickers, so the request code
     * decides which field a result fills.
     */
    companion object {
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5
        private const val PLAN_SELECT_REQUEST_CODE = 3
        private const val EDIT_ITEM_REQUEST_CODE = 11
        private const val ORDER_NUM_REQUEST_CODE = 10
        private const val CAMERA_SAANER_REQUEST_CODE = 9
        private const val CAMERA_FBILLNO_REQUEST_CODE = 13
        private const val WAREHOUSE_LP_REQUEST_CODE = 15
        private const val FBILLNO_TYPE_REQUEST_CODE = 16
        private const val SUPPLIER_REQUEST_CODE = 17
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
    }
}
