/*
 * Screen for building a sales outbound by serial number. Codes that are typed or scanned are
 * posted one at a time to add rows to a pending outbound. The pending rows are then reloaded from
 * the server, and a commit submits them for the chosen client and warehouse. Picker screens return
 * the client, warehouse and plan through onActivityResult into fields that later requests read.
 * The main list and the material popup share the row list mPersons, and the material text view
 * acts as a filter for both reload and scan requests. The onlyScan flag stops typed input from
 * starting a scan request while one is still pending.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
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
import com.MibeNex.app.adapter.SellOutAdapter
import com.MibeNex.app.adapter.WlPopAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.OrderNumBean
import com.MibeNex.app.bean.OrderNumBean.ResultBean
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

class AddSellOutXLHActivity : BaseActivity() {
    /**
     * Root of the popup layout; tapping it closes the popup.
     */
    private var llPopRoot: LinearLayout? = null
    private var rvPopWl: RecyclerView? = null
    private var inflate: View? = null
    private var popAdapter: WlPopAdapter? = null
    /**
     * Sent as "fid" with each scan request; it stays "0" until a plan is picked.
     */
    private var planID: String = "0"
    private var warehouseID: String? = null
    private var clientID: String? = null
    private var stateView: StateView? = null
    /**
     * True when typed input may start a scan request. The text watcher sets it to false, and it is
     * set back to true only when scanCodeInfoHttp finishes or fails.
     */
    private var onlyScan: Boolean = true
    private var adapter: SellOutAdapter? = null
    /**
     * One list backs both adapters, so a reload refreshes the main list and the material popup
     * together.
     */
    private val mPersons = ArrayList<ResultBean>()
    /**
     * initView must run before initListener, because the listeners use the adapters, the state
     * view and the popup views that it creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_out_xlh_edit)
        initView()
        initData()
        initListener()
    }

    /**
     * The popup view is inflated once here and reused by showPop, so its list and adapter persist
     * between showings.
     */
    private fun initView() {
        //pop
        inflate = View.inflate(this@AddSellOutXLHActivity, R.layout.select_wl_pop_layout, null)
        llPopRoot = inflate?.findViewById(R.id.ll_p181_root)
        rvPopWl = inflate?.findViewById(R.id.rv_p181_goods)

        //empty data
        val rootView: FrameLayout = findViewById(R.id.ll_root_p133)
        // StateView wraps the root so that succCode can swap between the list and the empty_data
        // layout; the retry click reloads.
        stateView = StateView.inject(rootView)
        stateView?.setRetryResource(R.layout.empty_data)
        //common view
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p133).setColorSchemeColors(
            UIUtils.getColor(
                R.color.main_blue
            )
        )
        findViewById<RecyclerView>(R.id.rv_p133_list).layoutManager =
            LinearLayoutManager(this@AddSellOutXLHActivity, RecyclerView.VERTICAL, false)
        adapter = SellOutAdapter(R.layout.sell_out_edit_item_layout, mPersons)
        findViewById<RecyclerView>(R.id.rv_p133_list).adapter = adapter

        rvPopWl?.layoutManager =
            LinearLayoutManager(this@AddSellOutXLHActivity, RecyclerView.VERTICAL, false)
        // The popup gets the same list as the main adapter and shows the materials of the current
        // rows.
        popAdapter = WlPopAdapter(R.layout.wl_item_layout, mPersons)
        rvPopWl?.adapter = popAdapter
        //默认焦点
        findViewById<EditText>(R.id.et_p133_code_num).isFocusable = true
        findViewById<EditText>(R.id.et_p133_code_num).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_p133_code_num).requestFocus()

    }

    /**
     * An empty argument makes getCodeInfo fall back to the order number text view.
     */
    private fun initData() {
        getCodeInfo("")
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p133_back).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p133).setOnRefreshListener {
            getCodeInfo("")
        }
        stateView?.setOnRetryClickListener {
            getCodeInfo("")
        }
        findViewById<LinearLayout>(R.id.ll_p133_query_order).setOnClickListener {
            // A fixed toast is shown instead of an order picker, so no order number is chosen from
            // this row.
            UIUtils.showToastDefault("序列号不允许关联单据")
        }

        findViewById<LinearLayout>(R.id.ll_p133_camera).setOnClickListener {
            val openCameraIntent = Intent(this@AddSellOutXLHActivity, ScanCodeHMSActivity::class.java)
            openCameraIntent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_SELL_OUT_SCAN)
            baseStartActivityForResult(openCameraIntent, CAMERA_SAANER_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p133_house).setOnClickListener {
            var intent = Intent(this@AddSellOutXLHActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.SELL_OUT_RELATION)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p133_plan).setOnClickListener {
            var intent = Intent(this@AddSellOutXLHActivity, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.SELL_OUT_RELATION)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }
        findViewById<LinearLayout>(R.id.ll_p133_client).setOnClickListener {
            var intent = Intent(this@AddSellOutXLHActivity, ClientListActivity::class.java)
            intent.putExtra("SELECT_CONTACT_FROM", ClientListActivity.INDEX_SELL_OUT)
            baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE)
        }

        findViewById<TextView>(R.id.tv_p133_commit).setOnClickListener {
            addWLCommitHttp()
        }

        // The six strings sent to the serial-number list screen are the transaction type "21" (the
        // same as in the requests), the row's item id and four empty fields.
        adapter?.setOnItemClickListener { adapter, view, position ->
            var bean = mPersons[position]
            var beanList = arrayListOf(
                "21", "" + bean.fItemID, "", "", "", ""
            )
            var intent = Intent(this@AddSellOutXLHActivity, XLHInputListActivity::class.java)
            intent.putExtra("FROM_BEAN", beanList)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)
        }

        //wl
        findViewById<LinearLayout>(R.id.ll_p133_wlfitemid).setOnClickListener {
            showPop()
        }

        // Picking a row with no material number does nothing. Otherwise its number becomes the
        // filter that the next scan and reload send as "wlfitemid".
        popAdapter?.setOnItemClickListener { adapter, view, position ->
            val bean = mPersons[position]
            if (UIUtils.isNull(bean.fitemidnumber)) {
                return@setOnItemClickListener
            }
            findViewById<TextView>(R.id.tv_p133_wlfitemid).text = bean.fitemidnumber
            dismissPop()
        }
        llPopRoot?.setOnClickListener {
            dismissPop()
        }


        findViewById<EditText>(R.id.et_p133_code_num).addTextChangedListener(object :
                android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Clearing the field fires this again with empty text, which returns at once, so
                // the setText("") in the delayed block starts no second request.
                override fun afterTextChanged(s: android.text.Editable?) {
                    var useCode = s.toString().trim()
                    if (UIUtils.isNull(useCode)) {
                        return
                    }
                    // The first non-empty change starts one request after a 500 ms delay. The
                    // value sent is the text when the delay ends.
                    if (onlyScan) {
                        onlyScan = false
                        findViewById<EditText>(R.id.et_p133_code_num).postDelayed(
                            {
                                val currentCode = findViewById<EditText>(R.id.et_p133_code_num).text.toString().trim()
                                scanCodeInfoHttp(if (UIUtils.isNull(currentCode)) useCode else currentCode)
                                findViewById<EditText>(R.id.et_p133_code_num).setText("")
                            },
                            500
                        )
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker usually returns no data, so every branch needs data to be present.
        if (data == null) {
            return
        }
        when (requestCode) {
            //仓库选择
            WAREHOUSE_SELECT_REQUEST_CODE -> {
                // Picker results are lists holding the display name at index 0 and the id at index
                // 1; an empty list leaves the screen unchanged.
                val stringArrayListExtra =
                    data?.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)

                if (stringArrayListExtra != null) {
                    if (stringArrayListExtra.isEmpty()) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_p133_house).text = stringArrayListExtra[0]
                    warehouseID = stringArrayListExtra[1]
                }
            }
            PLAN_SELECT_REQUEST_CODE -> {
                val stringArrayListExtra =
                    data?.getStringArrayListExtra(DEPARTMENT_NAME)

                if (stringArrayListExtra != null) {
                    if (stringArrayListExtra.isEmpty()) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_p133_plan).text = stringArrayListExtra[0]
                    // The new plan id is used as "fid" from the next scan onward; the rows are not
                    // reloaded here.
                    planID = stringArrayListExtra[1]
                }
            }
            SUPPLIER_SELECT_REQUEST_CODE -> {
                val stringArrayListExtra =
                    data?.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN)

                if (stringArrayListExtra != null) {
                    if (stringArrayListExtra.isEmpty()) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_p133_client_name).text = stringArrayListExtra[0]
                    clientID = stringArrayListExtra[1]
                }
            }
            CAMERA_SAANER_REQUEST_CODE -> {
                val scanCode = data?.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(scanCode)) {
                    return
                }
                //调用ScanCodeHMSActivity得出信息
                onlyScan = false
                findViewById<EditText>(R.id.et_p133_code_num).setText(scanCode)
                scanCodeInfoHttp(scanCode!!)
                findViewById<EditText>(R.id.et_p133_code_num).setText("")
            }
            // This list carries three values: client name, client id and order number, in that
            // order.
            ORDER_NUM_REQUEST_CODE -> {
                val strList: ArrayList<String>? =
                    data?.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList?.isEmpty() == true) {
                    return
                }
                strList?.apply {
                    fillOrderNum(strList)
                }
            }
            EDIT_ITEM_REQUEST_CODE -> {
                var fillStr = data?.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(fillStr)) {
                    return
                }
                // Only the literal "RESULT_OK" from the edit screen triggers a reload with the
                // current order number.
                if ("RESULT_OK" == fillStr) {
                    getCodeInfo(findViewById<TextView>(R.id.tv_p133_order_num).text.toString().trim())
                }
            }
        }
    }

    /**
     * Sets the client from indexes 0 and 1, then hands index 2 to the order-number overload.
     */
    private fun fillOrderNum(strList: ArrayList<String>) {
        findViewById<TextView>(R.id.tv_p133_client_name).text = strList[0]
        clientID = strList[1]
        fillOrderNum(strList[2])

    }

    /**
     * A null or empty number keeps the order number already on screen, for example "" reloads with
     * the shown value. A non-empty number replaces it before the reload.
     */
    private fun fillOrderNum(numBill: String?) {
        var orderNum = numBill
        if (UIUtils.isNull(orderNum)) {
            orderNum = findViewById<TextView>(R.id.tv_p133_order_num).text.toString().trim()
        } else {
            findViewById<TextView>(R.id.tv_p133_order_num).text = orderNum
        }
        getCodeInfo(orderNum!!)
    }


    /**
     * Inserts one scanned code into the pending outbound. It sends nodd "1" and the order number
     * and material filter read from the screen.
     */
    private fun scanCodeInfoHttp(scanCode: String) {
        var wlNumber = findViewById<TextView>(R.id.tv_p133_wlfitemid).text.toString().trim()
        var orderNum = findViewById<TextView>(R.id.tv_p133_order_num).text.toString().trim()

        val map = HashMap<String, Any>()
        map["nodd"] = "1"
        map["fid"] = planID
        map["fnumber"] = scanCode
        map["sourceid"] = orderNum
        map["ftrantype"] = "21"
        map["wlfitemid"] = UIUtils.nullClear(wlNumber)
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The request runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        // Because catch comes after onEach, an exception thrown while handling the response also
        // ends in erroSellOrder.
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                // Reopening scanning in both onEach and catch means a finished or failed request
                // always lets the next typed code through.
                onlyScan = true
                succSellOrder(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                onlyScan = true
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Submits the pending rows. It needs a client name on screen and a client id from a picker;
     * otherwise it speaks a prompt and sends nothing.
     */
    private fun addWLCommitHttp() {
        var clientName = findViewById<TextView>(R.id.tv_p133_client_name).text.toString().trim()
        var orderNum = findViewById<TextView>(R.id.tv_p133_order_num).text.toString().trim()
        if (UIUtils.isNull(clientName) || UIUtils.isNull(clientID)) {
            playTextSpeachAndShowToast("请设置客户", true)
            return
        }
        // The endpoint depends on the order number: an empty one gives "/api/outbound/submitnodd",
        // and a value such as "SO001" gives "/api/outbound/submit".
        var useUrl =  if (UIUtils.isNull(orderNum)) {
            "/api/outbound/submitnodd"
        } else {
            "/api/outbound/submit"
        }

        // Values may be null here, so "stockid" is sent even if no warehouse was picked.
        val map = HashMap<String, Any?>()
        map["nodd"] = "1"
        map["type"] = 5
        map["ftrantype"] = "21"
        map["custid"] = clientID!!
        map["fbillnogs"] = orderNum
        map["stockid"] = warehouseID
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl(useUrl))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * A network or parsing failure only shows its message; the rows are not reloaded.
     */
    private fun erroCommit(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * The server's "code" is cast to Int, and "message" is spoken whether or not the commit
     * succeeded.
     */
    private fun succCommit(it: String) {
        val parseObject = JSON.parseObject(it)
        val code = parseObject["code"] as Int
        val message = parseObject["message"] as String?
        if (code == 200) {
            //刷新原数据
            getCodeInfo(findViewById<TextView>(R.id.tv_p133_order_num).text.toString().trim())
        }
        playTextSpeachAndShowToast(message, true)
    }

    private fun erroSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A code of 200 reloads the rows, and getCodeInfo("") uses the order number on screen; the
     * server message is spoken in every case.
     */
    private fun succSellOrder(it: String) {
        val parseObject = JSON.parseObject(it)
        val code = parseObject["code"] as Int
        var content = parseObject["message"].toString()

        if (code == 200) {
            getCodeInfo("")
        }
        playTextSpeachAndShowToast(content, true)
    }

    /**
     * Loads the pending rows with nodd "0" and the material filter. An empty liaoNum uses the
     * order number text view; any other value is sent as "sourceid".
     */
    private fun getCodeInfo(
        liaoNum: String
    ) {
        var wlNumber = findViewById<TextView>(R.id.tv_p133_wlfitemid).text.toString().trim()
        var orderNum = if (UIUtils.isNull(liaoNum)) {
            findViewById<TextView>(R.id.tv_p133_order_num).text.toString()
                .trim()
        } else {
            liaoNum
        }
        val map = HashMap<String, Any>()
        map["sourceid"] = orderNum
        map["fbillno"] = ""
        map["nodd"] = "0"
        map["type"] = 5
        map["ftrantype"] = "21"
        map["wlfitemid"] = UIUtils.nullClear(wlNumber)
        map["Fname"] = UIUtils.getUserBean().strUser
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow {
            emit(await.await())
        }
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCode(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCode(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * The refresh spinner is stopped here as well as on success, so a pull to refresh cannot stay
     * spinning after a failure.
     */
    private fun erroCode(it: Throwable) {
        val refreshlayoutP133 = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p133)
        if (refreshlayoutP133.isRefreshing) {
            refreshlayoutP133.isRefreshing = false
        }
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Parses the whole response into OrderNumBean. The rows are replaced only when the code is
     * 200; any other code keeps the previous rows but still shows the message.
     */
    private fun succCode(it: String) {
        val refreshlayoutP133 = findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p133)
        if (refreshlayoutP133.isRefreshing) {
            refreshlayoutP133.isRefreshing = false
        }
        val fromJson = JSON.parseObject(it, OrderNumBean::class.java)
        val code = fromJson.code
        if (code != null && code == 200) {
            val resultBeans = fromJson.result

            // After clearing, the content view is shown first; the retry (empty data) layout
            // replaces it only when the server returned no rows.
            mPersons.clear()
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (resultBeans.isNullOrEmpty()) {
                    stateView?.showRetry()
                }
            }
            if (resultBeans.isNullOrEmpty()) {} else {
                mPersons.addAll(resultBeans)
            }

            // Both adapters are notified because they share mPersons.
            adapter?.notifyDataSetChanged()
            popAdapter?.notifyDataSetChanged()
        }
        UIUtils.showToastDefault(fromJson.message)
        // With no rows the material filter is cleared. With rows and an empty filter, the first
        // row's material number becomes the filter for later requests.
        if (mPersons.isEmpty()) {
            findViewById<TextView>(R.id.tv_p133_wlfitemid).text = ""
        } else {
            val tvP181ItemCode = findViewById<TextView>(R.id.tv_p133_wlfitemid)
            var wlCode: String = tvP181ItemCode?.text.toString().trim()
            if (UIUtils.isNull(wlCode)) {
                val resultBean = mPersons[0]
                findViewById<TextView>(R.id.tv_p133_wlfitemid).text =
                    UIUtils.nullClear(resultBean.fitemidnumber)
            }
        }
    }

    private var popupWindow: PopupWindow? = null
    /**
     * The popup is created lazily from the view inflated in initView, fills the screen and is
     * centered; the back button only supplies the window to attach to.
     */
    private fun showPop() {
        if (null == popupWindow) {
            popupWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (null != popupWindow && !popupWindow!!.isShowing) {
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_p133_back), Gravity.CENTER, 0, 0)
        }
    }


    private fun dismissPop() {
        if (null != popupWindow && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * The popup is dismissed first because a PopupWindow still showing when its activity is
     * destroyed leaks its window.
     */
    override fun onDestroy() {
        dismissPop()
        super.onDestroy()
    }

    /**
     * The request codes are distinct values that onActivityResult uses to choose its branch. The
     * extra keys are public, unlike the codes, so other classes can reach them.
     */
    companion object {
        const val WAREHOUSE_REQUEST_BEAN: String = "WAREHOUSE_REQUEST_BEAN"
        private const val WAREHOUSE_SELECT_REQUEST_CODE: Int = 5
        const val SUPPLIER_REQUEST_BEAN: String = "SUPPLIER_REQUEST_BEAN"
        private const val SUPPLIER_SELECT_REQUEST_CODE: Int = 7
        const val DEPARTMENT_NAME: String = "DEPARTMENT_NAME"
        private const val PLAN_SELECT_REQUEST_CODE: Int = 3
        private const val EDIT_ITEM_REQUEST_CODE: Int = 11
        private const val CAMERA_SAANER_REQUEST_CODE: Int = 9
        const val SELECT_ORDER_NUM: String = "SELECT_ORDER_NUM"
        private const val ORDER_NUM_REQUEST_CODE: Int = 10
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
        const val CODE_REQUEST_BEAN: String = "CODE_REQUEST_BEAN"
    }
}
