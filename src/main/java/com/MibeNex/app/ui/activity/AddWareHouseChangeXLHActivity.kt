/*
 * Builds and submits a warehouse transfer, apart from the user's order, whose lines are added one
 * code at a time. The user picks the source ("out") warehouse, the target ("in") warehouse, a
 * document type and a plan, each through another activity whose result comes back in
 * onActivityResult. Each code entered or scanned is posted by scanCodeInfoHttp. After that,
 * getCodeInfo reloads the pending lines into mPersons, which backs the SellOutAdapter list. The
 * onlyScan flag keeps scan requests one at a time, and addWLCommitHttp submits the transfer once
 * both warehouses and a document type are set.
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
import com.MibeNex.app.adapter.SellOutAdapter
import com.MibeNex.app.base.BaseActivity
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

class AddWareHouseChangeXLHActivity : BaseActivity() {

    /**
     * Request codes tell the launched pickers apart in onActivityResult; the string constants are
     * the extra keys read back from their result intents.
     */
    companion object {
        private const val CAMERA_SAANER_REQUEST_CODE = 9
        private const val PLAN_SELECT_REQUEST_CODE = 3
        private const val WAREHOUSE_SELECT_REQUEST_CODE = 5
        private const val ORDER_NUM_REQUEST_CODE = 10
        private const val EDIT_ITEM_REQUEST_CODE = 11
        private const val REQUEST_CODE_WAREHOUSE_IN = 12
        private const val REQUEST_CODE_FBILLNO_TYPE = 13

        const val DEPARTMENT_NAME = "DEPARTMENT_NAME"
        const val SELECT_ORDER_NUM = "SELECT_ORDER_NUM"
        const val WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN"
        const val EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER"
        const val SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN"

        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
    }

    /**
     * Wraps the list's root frame so the screen can switch between the list and the empty_data
     * layout set as its retry view.
     */
    private var stateView: StateView? = null
    /**
     * Backing list handed to SellOutAdapter, so clearing or filling it and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private val mPersons = arrayListOf<OrderNumBean.ResultBean>()
    private var adapter: SellOutAdapter? = null

    /**
     * Empty until a warehouse is picked; scanning and committing both refuse to run while either
     * warehouse ID is empty.
     */
    private var warehouseOutID = ""

    private var warehouseInID = ""

    /**
     * Set only from the document-type picker; commit is blocked while it is empty.
     */
    private var fbillnoType = ""

    /**
     * True when no scan request is pending.
     */
    private var onlyScan = true

    /**
     * Defaults to "0" and is sent as "fid" with each scan until a plan is picked.
     */
    private var planID = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warehouse_change_xlh_edit)
        // initView must run before initListener, because the adapter is created in initView and
        // the item-click listener is attached through adapter?.; reversed, that listener would be
        // skipped.
        initView()
        // Starts the first load, which runs async and with both warehouse IDs still empty.
        initData()
        initListener()
    }

    private fun initView() {
        // StateView.inject puts its state layouts into the FrameLayout root, so showContent and
        // showRetry switch what that frame shows.
        stateView = StateView.inject(findViewById<FrameLayout>(R.id.ll_root_p603))
        stateView?.run {
            setRetryResource(R.layout.empty_data)
        }

        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).run {
            setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        }

        findViewById<RecyclerView>(R.id.rv_p603_list).run {
            layoutManager = LinearLayoutManager(
                this@AddWareHouseChangeXLHActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            // The same adapter instance is stored in the activity field and set on the
            // RecyclerView, so later calls through the field act on the list on screen.
            this@AddWareHouseChangeXLHActivity.adapter = SellOutAdapter(
                R.layout.sell_out_edit_item_layout,
                mPersons
            )
            adapter = this@AddWareHouseChangeXLHActivity.adapter
        }

        // Focus starts on the code field so typed or entered codes land there without a tap.
        findViewById<EditText>(R.id.et_p603_code_num).run {
            this.setFocusable(true)
            this.setFocusableInTouchMode(true)
            this.requestFocus()
        }

    }


    private fun initData() {
        getCodeInfo("")
    }

    private fun initListener() {

        // Pull to refresh and the retry view both reload with an empty argument, so getCodeInfo
        // falls back to the order number shown on screen.
        findViewById<ImageView>(R.id.iv_p603_back).setOnClickListener { finish() }
        findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).setOnRefreshListener {
            getCodeInfo("")
        }

        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                getCodeInfo("")
            }
        })

        findViewById<LinearLayout>(R.id.ll_p603_type).setOnClickListener {
            val intent = Intent(this@AddWareHouseChangeXLHActivity, ProductTypeListActivity::class.java)
            intent.putExtra("FROM_INDEX", ProductTypeListActivity.XLH_WAREHOUSE_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_FBILLNO_TYPE)
        }

        findViewById<LinearLayout>(R.id.ll_p603_query_order).setOnClickListener {
            UIUtils.showToastDefault("序列号不允许关联单据")
        }

        // 打开相机扫
        findViewById<LinearLayout>(R.id.ll_p603_camera).setOnClickListener {
            val intent = Intent(this@AddWareHouseChangeXLHActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.XLH_WAREHOUSE_IN)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.ll_p603_outhouse).setOnClickListener {
            val intent = Intent(this@AddWareHouseChangeXLHActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.XLH_WAREHOUSE_OUT)
            baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.ll_p603_inhouse).setOnClickListener {
            val intent = Intent(this@AddWareHouseChangeXLHActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.XLH_WAREHOUSE_IN)
            baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_IN)
        }

        // Swaps the two warehouses, both the shown names and the IDs, so the next scan and commit
        // go the other way.
        findViewById<ImageView>(R.id.iv_p603_change).setOnClickListener {
            val outName = findViewById<TextView>(R.id.tv_p603_outhouse).text.toString().trim()
            val outID = warehouseOutID

            val inName = findViewById<TextView>(R.id.tv_p603_inhouse).text.toString().trim()
            val inID = warehouseInID

            findViewById<TextView>(R.id.tv_p603_outhouse).text = inName
            warehouseOutID = inID

            findViewById<TextView>(R.id.tv_p603_inhouse).text = outName
            warehouseInID = outID

        }

        // Plan picker; the ID it returns replaces the default planID sent with scans.
        findViewById<LinearLayout>(R.id.ll_p603_plan).setOnClickListener {
            val intent = Intent(this@AddWareHouseChangeXLHActivity, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.XLH_WAREHOUSE_IN)
            baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE)
        }

        findViewById<TextView>(R.id.tv_p603_commit).setOnClickListener { addWLCommitHttp() }

        // Sends XLHInputListActivity a six-item list: "41", the row's fItemID, three empty strings
        // and the row's fdefaultloc. A "RESULT_OK" reply reloads the list.
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean = mPersons[position]
            val list = arrayListOf(
                "41",
                "" + resultBean.fItemID,
                "",
                "",
                "",
                "" + resultBean.fdefaultloc
            )

            val intent = Intent(this@AddWareHouseChangeXLHActivity, XLHInputListActivity::class.java)
            intent.putExtra("FROM_BEAN", list)
            baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE)

        }

        findViewById<EditText>(R.id.et_p603_code_num).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Fires on every edit, including the setText calls below and in onActivityResult.
            override fun afterTextChanged(s: Editable) {
                val contentStr = s.toString().trim()

                // Blank text is ignored, so clearing the field after a send does not start another
                // request.
                if (UIUtils.isNull(contentStr)) {
                    return
                }
                // The flag lets only one scan request be in flight. The first non-blank text
                // schedules a single request 500 ms later with the text as it is when it fires.
                // Later edits are ignored until the request succeeds, fails or is rejected for
                // missing warehouses, which each set the flag back to true.
                if (onlyScan) {
                    onlyScan = false
                    // For example, if "A" arrives and then "AB123" within 500 ms, only "A"
                    // schedules a request. That request sends "AB123", then empties the field.
                    findViewById<EditText>(R.id.et_p603_code_num).postDelayed({
                        scanCodeInfoHttp(findViewById<EditText>(R.id.et_p603_code_num).text.toString().trim())
                        findViewById<EditText>(R.id.et_p603_code_num).setText("")
                    }, 500)
                }

            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no intent is dropped whatever resultCode says. Every picker branch expects
        // a name at index 0 and an ID at index 1.
        if (data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_FBILLNO_TYPE -> {
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p603_type).setText(strList[0])
                fbillnoType = strList[1]
            }

            CAMERA_SAANER_REQUEST_CODE -> {
                val scanCode = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(scanCode)) {
                    return
                }
                // Read before setText, since setText runs the text watcher, which schedules its
                // own request and clears onlyScan if none is pending. If a request was already
                // pending, the watcher skips it, so the code is sent directly here.
                val scanPending = !onlyScan
                findViewById<EditText>(R.id.et_p603_code_num).setText(scanCode)

                if (scanPending) {
                    scanCodeInfoHttp(scanCode!!)
                }
            }

            PLAN_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(DEPARTMENT_NAME)
                if (strList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p603_plan).setText(strList[0])
                planID = strList[1]
            }

            REQUEST_CODE_WAREHOUSE_IN -> {
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p603_inhouse).setText(strList[0])
                warehouseInID = strList[1]
            }

            WAREHOUSE_SELECT_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN)
                if (strList.isNullOrEmpty()) {
                    return
                }
                findViewById<TextView>(R.id.tv_p603_outhouse).setText(strList[0])
                warehouseOutID = strList[1]
            }

            // Goes through fillOrderNum, which takes the order number from index 2 of the list,
            // not index 1.
            ORDER_NUM_REQUEST_CODE -> {
                val strList = data.getStringArrayListExtra(SELECT_ORDER_NUM)
                if (strList.isNullOrEmpty()) {
                    return
                }
                fillOrderNum(strList)
            }

            EDIT_ITEM_REQUEST_CODE -> {
                val editAfter = data.getStringExtra(EDIT_ITEM_EDIT_AFTER)
                if (UIUtils.isNull(editAfter)) {
                    return
                }
                if ("RESULT_OK" == editAfter) {
                    // Reloads with the order number on screen so the rows reflect the edited item.
                    val orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()
                    getCodeInfo(orderNum)
                }

            }
            else -> {

            }
        }
    }

    private fun fillOrderNum(strList: ArrayList<String>) {
        val orderNum = strList[2]
        fillOrderNum(orderNum)
    }

    /**
     * An empty argument keeps the order number already shown; a non-empty one replaces it. Either
     * way getCodeInfo then reloads for that number.
     */
    private fun fillOrderNum(numBillStr: String) {

        val orderNum: String
        if (UIUtils.isNull(numBillStr)) {
            orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()
        } else {
            findViewById<TextView>(R.id.tv_p603_order_num).text = numBillStr
            orderNum = numBillStr
        }

        getCodeInfo(orderNum)


    }

    // 扫码和输入码
    private fun scanCodeInfoHttp(scanCode: String) {

        // Sets onlyScan back to true before returning, so the next entry can try again once
        // warehouses are chosen.
        if (UIUtils.isNull(warehouseOutID) || UIUtils.isNull(warehouseInID)) {
            onlyScan = true
            UIUtils.showToastDefault("仓库信息异常")
            return
        }

        // Empty when no order is linked; it is sent as "sourceid" as it is.
        val orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()

        val params = HashMap<String, Any>()
        params["nodd"] = "1"
        params["fid"] = planID
        params["fnumber"] = scanCode
        params["sourceid"] = orderNum
        params["fstockid"] = warehouseInID  // 调入仓库
        params["fstockidout"] = warehouseOutID  // 调出仓库
        params["ftrantype"] = "41"
        params["Fname"] = UIUtils.getUserBean().strUser

        RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(params)
            .toFlow<String>()
            .onEach { responses ->
                KLog.e(javaClass, "exception", responses)
                // Both the success and the error path set onlyScan back to true before handling
                // the result, so the next code can be sent.
                onlyScan = true
                succSellOrder(responses)
            }.catch { e ->
                KLog.e(javaClass, "exception", e.message)
                onlyScan = true
                erroSellOrder(e)
            }.launchIn(lifecycleScope)
    }

    /**
     * Only runs when both warehouses and a document type are set.
     */
    private fun addWLCommitHttp() {

        if (UIUtils.isNull(warehouseOutID) || UIUtils.isNull(warehouseInID)) {
            UIUtils.showToastDefault("仓库信息异常")
            return
        }
        if (UIUtils.isNull(fbillnoType)) {
            UIUtils.showToastDefault("单据类型异常")
            return
        }

        val orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()
        val api: String
        // Chooses the endpoint: "/api/outbound/submitnodd" when no order number is shown,
        // "/api/outbound/submit" otherwise.
        if (UIUtils.isNull(orderNum)) {
            api = "/api/outbound/submitnodd"
        } else {
            api = "/api/outbound/submit"
        }

        val params = HashMap<String, Any>()

        params["nodd"] = "1"
        params["type"] = 5
        params["ftrantype"] = "41"
        params["fbillnogs"] = orderNum
        params["freftype"] = fbillnoType
        // Here the keys are "stockid" and "stockidout", where the scan request uses "fstockid" and
        // "fstockidout".
        params["stockid"] = warehouseInID  // 调入仓库
        params["stockidout"] = warehouseOutID  // 调出仓库
        params["Fname"] = UIUtils.getUserBean().strUser

        RxHttp.postJson(UIUtils.getHttpUrl(api))
            .addAll(params)
            .toFlow<String>()
            .onEach { responses ->
                KLog.e(javaClass, "exception", responses)
                succCommit(responses)

            }.catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroCommit(e)
            }.launchIn(lifecycleScope)

    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succCommit(responses: String) {
        val mJsonObject = JSON.parseObject(responses)
        // The code is cast straight to Int and the message to String?, so both must be present in
        // the JSON in those types.
        val code = mJsonObject["code"] as Int
        val message = mJsonObject["message"] as String?

        if (code == 200) {
            val orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()
            getCodeInfo(orderNum)
        }

        playTextSpeachAndShowToast(message, true)
    }

    // 数据插入

    private fun erroSellOrder(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succSellOrder(responses: String) {
        val mJsonObject = JSON.parseObject(responses)
        val code = mJsonObject["code"] as Int
        // A string template turns the message into text, where succCommit casts it to String?.
        val message = "${mJsonObject["message"]}"

        // Reloads with "", which makes getCodeInfo use the order number on screen.
        if (code == 200) {
            getCodeInfo("")
        }

        playTextSpeachAndShowToast(message, true)
    }

    // 查询
    private fun getCodeInfo(liaoNum: String) {

        val orderNum: String
        if (UIUtils.isNull(liaoNum)) {
            // An empty argument falls back to the order number text view, so callers pass "" to
            // mean the current order.
            orderNum = findViewById<TextView>(R.id.tv_p603_order_num).text.toString().trim()
        } else {
            orderNum = liaoNum
        }
        val params = HashMap<String, Any>()
        params["sourceid"] = orderNum
        params["fbillno"] = ""
        params["nodd"] = "0"
        params["type"] = 5
        params["ftrantype"] = "41"
        // Only the source warehouse is sent, so swapping or re-picking warehouses affects the next
        // reload.
        params["fstockidout"] = warehouseOutID  // 调出仓库
        params["Fname"] = UIUtils.getUserBean().strUser

        RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource"))
            .addAll(params)
            .toFlow<String>()
            .onEach { responses ->
                KLog.e(javaClass, "exception", responses)
                succCode(responses)
            }.catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroCode(e)
            }.launchIn(lifecycleScope)

    }

    private fun erroCode(error: Throwable) {
        // Stops the pull-to-refresh spinner on failure too, so it does not keep spinning after an
        // error.
        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).isRefreshing = false
        }
        UIUtils.showToastDefault(error.message)
    }

    private fun succCode(responses: String) {

        if (findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.refreshlayout_p603).isRefreshing = false
        }

        // Parsed into OrderNumBean, unlike the other replies, which are read as a raw JSON object.
        val orderNumBean = JSON.parseObject(responses, OrderNumBean::class.java)
        val code = orderNumBean.code

        // A null or non-200 code leaves the current rows and view state unchanged; only the
        // message is shown.
        if (null != code && code == 200) {
            val mDataList = orderNumBean.result

            // After the clear the list is always empty, so content is shown first and then
            // switched to the retry (empty_data) layout when the server returned no rows.
            mPersons.clear()
            if (mPersons.isEmpty()) {
                stateView?.showContent()
                if (null == mDataList || mDataList.isEmpty()) {
                    stateView?.showRetry()
                }
            }

            if (null != mDataList && !mDataList.isEmpty()) {
                mPersons.addAll(mDataList)
            }
            // Runs after every 200 reply, including an empty one, so earlier rows disappear.
            adapter?.notifyDataSetChanged()
        }

        // Shown on every parsed reply, whatever the code.
        UIUtils.showToastDefault(orderNumBean.message)

    }


}
