/*
 * Builds an other-inbound bill from scanned material codes. A code typed into the code field, or
 * returned by the camera scanner, goes to getbarcode together with the current source number. When
 * the server accepts it, the rows are read again from getsource into mPersons, which
 * PurchaseInAdapter displays. Warehouse and supplier come from picker screens through
 * onActivityResult, and a getsource answer can also fill in the supplier. Submit posts the source
 * number, warehouse and supplier, then clears the source number and reloads the list. The text
 * watcher, the camera result and the lookup request share the onlyScan flag, and every request
 * runs as a flow in lifecycleScope.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.MibeNex.app.R
import com.MibeNex.app.adapter.PurchaseInAdapter
import com.MibeNex.app.base.BaseActivity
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
 * 新增其他入库单：扫码录入物料，选择仓库和供应商后提交（单据类型 10）
 */
class OtherInEditActivity : BaseActivity() {

    companion object {
        /**
         * Request codes that tell onActivityResult which screen is answering: the warehouse
         * picker, the supplier picker or the camera scanner.
         */
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5
        private const val SUPPLIER_SELECT_REQUEST_CODE = 7
        private const val CAMERA_SAANER_REQUEST_CODE = 9

        /**
         * Extra keys read in onActivityResult: the two pickers answer with a string list, and the
         * scanner answers with a single string under CODE_REQUEST_BEAN.
         */
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"  //供应商
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN" //仓库
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"

        //单据类型：其他入库
        private const val FTRANTYPE = "10"
    }

    private var stateView: StateView? = null
    /**
     * Handed to the adapter once; succCode clears and refills this same list before
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private val mPersons: ArrayList<OrderNumBean.ResultBean> = ArrayList()
    private var adapter: PurchaseInAdapter? = null
    /**
     * Null until a warehouse is picked; addWLCommitHttp sends nothing while it is empty.
     */
    private var warehouseID: String? = null
    /**
     * Set by the supplier picker or taken from a getsource answer; it may stay empty, because
     * submit treats it as optional.
     */
    private var supplierID: String? = null

    /**
     * Only one scan request runs at a time; set back to true when it finishes.
     */
    private var onlyScan = true

    /**
     * initView runs first so that stateView and the adapter exist before the asynchronous
     * getCodeInfo started by initData can answer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_in_edit_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.fl_p634_root))
        stateView?.setRetryResource(R.layout.empty_data)
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p634)
            .setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        findViewById<RecyclerView>(R.id.rv_p634_list).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons)
        findViewById<RecyclerView>(R.id.rv_p634_list).adapter = adapter
        findViewById<EditText>(R.id.et_p634_code_num).requestFocus()
    }

    private fun initData() {
        //未提交的扫码记录
        getCodeInfo()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p634_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p634).setOnRefreshListener { getCodeInfo() }
        // The retry view is the empty_data layout shown for an empty list, so tapping it simply
        // reloads.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                getCodeInfo()
            }
        })
        //打开相机扫码
        findViewById<ImageView>(R.id.iv_p634_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra(ScanCodeHMSActivity.FROM_INDEX_NAME, ScanCodeHMSActivity.FROM_PURCHASE_IN_SCAN)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        //仓库
        findViewById<LinearLayout>(R.id.ll_p634_house).setOnClickListener {
            val intent = Intent(this, WareHouseListActivity::class.java)
            intent.putExtra(WareHouseListActivity.FROM_STOCK_FILT_CINDITION, WareHouseListActivity.PURCHASE_IN_RELATION)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        //供应商
        findViewById<LinearLayout>(R.id.ll_p634_supplier).setOnClickListener {
            val intent = Intent(this, SupplierListActivity::class.java)
            intent.putExtra(SupplierListActivity.SELECT_CONTACT_FROM, SupplierListActivity.INDEX_SUPPLIER_PURCHASE)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }
        //提交
        findViewById<TextView>(R.id.tv_p634_commit).setOnClickListener { addWLCommitHttp() }

        findViewById<EditText>(R.id.et_p634_code_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val codeStr = s.toString().trim()
                // The field is cleared 200 ms later, which fires the watcher again with empty
                // text, and that call is ignored.
                if (!UIUtils.isNull(codeStr) && onlyScan) {
                    // The flag is cleared at once, so further text changes during the delay
                    // schedule nothing more.
                    onlyScan = false
                    findViewById<EditText>(R.id.et_p634_code_num).postDelayed({
                        // The field is read when the delayed block runs, not when it was posted,
                        // so characters that arrive within the 200 ms are sent as one code: "A"
                        // followed by "123" inside that window sends "A123".
                        queryCodeInfoHttp(findViewById<EditText>(R.id.et_p634_code_num).text.toString().trim())
                        findViewById<EditText>(R.id.et_p634_code_num).setText("")
                    }, 200)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closing a picker or the scanner without data changes nothing; resultCode itself is not
        // checked.
        if (data == null) return
        when (requestCode) {
            // Pickers return a list: index 0 is the name shown, index 1 the id sent.
            WAREHOUSE_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                // A list with fewer than two entries is ignored, and the earlier choice stays.
                if (strList == null || strList.size < 2) return
                findViewById<TextView>(R.id.tv_p634_house).text = strList[0]
                warehouseID = strList[1]
            }
            SUPPLIER_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)
                if (strList == null || strList.size < 2) return
                findViewById<TextView>(R.id.tv_p634_supplier_name).text = strList[0]
                supplierID = strList[1]
            }
            CAMERA_SAANER_REQUEST_CODE -> {
                val barcode = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(barcode)) return
                // Set to false here as well, so the code-field watcher ignores input while this
                // camera lookup runs; queryCodeInfoHttp sets it back when the request ends.
                onlyScan = false
                queryCodeInfoHttp(barcode!!)
            }
        }
    }

    /**
     *  物料扫码
     */
    private fun queryCodeInfoHttp(scanCode: String) {
        val map = HashMap<String, Any?>()
        // nodd and fid are fixed values and Fname comes from UIUtils.getUserBean(); only sourceid
        // and codestr change from one scan to the next.
        map["nodd"] = "1"
        // The source number is empty at first; once succScan stores a bill number from the server,
        // every later scan carries it.
        map["sourceid"] = findViewById<EditText>(R.id.et_p634_order_num).text.toString().trim()
        map["fid"] = "0"
        map["codestr"] = scanCode
        map["ftrantype"] = FTRANTYPE
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getbarcode"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits the single response. Because catch sits after onEach, both network errors
        // and exceptions thrown by succScan reach it. launchIn ties the job to lifecycleScope, so
        // it is cancelled with the activity.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                // Reset before the response is handled, so the next scan is accepted even if
                // succScan throws.
                onlyScan = true
                succScan(it)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                onlyScan = true
                UIUtils.showToastDefault(e.message)
            }
            .launchIn(lifecycleScope)
    }

    private fun succScan(it: String) {
        val jsonObject = JSON.parseObject(it)
        // Expects an Int code; a missing or differently typed code throws here and is handled by
        // the caller's catch.
        val code = jsonObject["code"] as Int
        if (code == 200) {
            // A bill number in "result" becomes the source number the list is read by.
            val number = jsonObject["result"] as? String
            if (!UIUtils.isNull(number)) {
                findViewById<EditText>(R.id.et_p634_order_num).setText(number)
            }
            // Reloaded only on code 200; a rejected scan leaves the list as it was.
            getCodeInfo()
        }
        // The server's message goes to playTextSpeachAndShowToast for accepted and rejected codes
        // alike.
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }

    /**
     * 扫码明细列表
     */
    private fun getCodeInfo() {
        val map = HashMap<String, Any?>()
        // Rows are read for the source number in the field; an empty field still sends the
        // request, with an empty sourceid.
        map["sourceid"] = findViewById<EditText>(R.id.et_p634_order_num).text.toString().trim()
        map["fbillno"] = ""
        map["nodd"] = "1"
        map["type"] = "1"
        map["ftrantype"] = FTRANTYPE
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // succCode runs inside onEach, so a response it cannot parse is handled by the catch block
        // the same way as a network error.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCode(it)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                stopRefresh()
                UIUtils.showToastDefault(e.message)
            }
            .launchIn(lifecycleScope)
    }

    private fun succCode(it: String) {
        // Stopping the spinner first covers every answer, including the non-200 case that returns
        // early.
        stopRefresh()
        val orderNumBean = JSON.parseObject(it, OrderNumBean::class.java)
        if (orderNumBean.code != 200) {
            UIUtils.showToastDefault(orderNumBean.message)
            return
        }
        // Clearing before refilling makes each reload replace the rows instead of appending to
        // them.
        mPersons.clear()
        val resultBeanList = orderNumBean.result
        if (resultBeanList == null || resultBeanList.isEmpty()) {
            // An empty or missing result shows the empty_data view, whose retry click calls
            // getCodeInfo again.
            stateView?.showRetry()
        } else {
            mPersons.addAll(resultBeanList)
            stateView?.showContent()
        }
        adapter?.notifyDataSetChanged()
        // The source bill's supplier is taken over when it has one.
        if (!UIUtils.isNull(orderNumBean.fsupplyidname) && orderNumBean.fsupplyid != null) {
            // Both the name and the id must be present; otherwise an earlier pick stays in place.
            findViewById<TextView>(R.id.tv_p634_supplier_name).text = orderNumBean.fsupplyidname
            supplierID = orderNumBean.fsupplyid.toString()
        }
    }

    private fun stopRefresh() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p634)
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
    }

    /**
     *  生成其他入库单 提交
     */
    private fun addWLCommitHttp() {
        // The warehouse is the one required choice; without it nothing is sent and the prompt goes
        // to playTextSpeachAndShowToast.
        if (UIUtils.isNull(warehouseID)) {
            playTextSpeachAndShowToast("请设置仓库", true)
            return
        }
        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["FSourceBillNo"] = findViewById<EditText>(R.id.et_p634_order_num).text.toString().trim()
        map["stockid"] = warehouseID
        map["custid"] = UIUtils.nullClear(supplierID)
        map["ftrantype"] = FTRANTYPE
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/submit"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // Unlike the scan lookup, submit sets no flag, and a parse failure in succCommit is
        // handled by the catch below.
        flow { emit(await.await()) }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                UIUtils.showToastDefault(e.message)
            }
            .launchIn(lifecycleScope)
    }

    private fun succCommit(it: String) {
        val jsonObject = JSON.parseObject(it)
        val code = jsonObject["code"] as Int
        // On success the source number is cleared and the (now empty) scan list reloaded.
        if (code == 200) {
            // This clears a different field from the code field, so no scan starts; warehouse and
            // supplier stay set for the next bill.
            findViewById<EditText>(R.id.et_p634_order_num).setText("")
            getCodeInfo()
        }
        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }
}
