/*
 * Shows a paged list of rows for one bill passed in by intent and posts scanned codes and a final
 * save to the server. The flow runs from initData, which reads the intent extras, to setText,
 * which fills the current* fields, then to refreshData and fBillNoInfo, which requests a page, and
 * finally to succWiLiaoInfo, which appends rows to mPersons. A popup copies mPersons so the user
 * can pick a row, and that row's ids are then sent with every scan. Scans come from the text field
 * or the camera result and go to scanInfoHttp. A successful scan reloads the list from page 1. The
 * onlyScan flag lets only one text-field scan be in flight at a time.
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
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.XLHSupplySellOrderAdapter
import com.MibeNex.app.adapter.XLHSupplyWuLiaoAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.XLHSupplyOrderBean
import com.MibeNex.app.bean.XLHSupplyOrderBean.ResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * The adapter's load-more module calls onLoadMore through the OnLoadMoreListener interface when
 * the list nears its end.
 */
@SuppressLint("NotifyDataSetChanged")
class XLHSupplyOrderActivity : BaseActivity(), OnLoadMoreListener {
    private var stateView: StateView? = null
    /**
     * Backs the main list adapter; it is cleared only when a refresh response arrives and is
     * appended to for every later page.
     */
    private val mPersons = ArrayList<ResultBean>()
    /**
     * Backs the popup adapter; it is refilled from mPersons each time the popup opens.
     */
    private val mList = ArrayList<ResultBean>()
    private var adapter: XLHSupplySellOrderAdapter? = null
    /**
     * Set by refreshData so the next successful page replaces mPersons instead of appending; it is
     * cleared on success or failure.
     */
    private var isRefresh = false
    /**
     * Page numbers start at 1. onLoadMore increments the page before requesting, and failLoadMore
     * rolls it back for pages above 1.
     */
    private var mPageNum = 0
    private var flPopRoot: FrameLayout? = null
    private var inflateWuLiao: View? = null
    private var rvPop: RecyclerView? = null
    private var popupWuLiao: PopupWindow? = null
    /**
     * Read from the intent with a default of -1, which matches no constant in the companion, so
     * currentFtranType stays "".
     */
    private var fromIndex = 0
    /**
     * Intent list whose entries 0, 1 and 2 become the bill number, inter id and ROB in setText.
     */
    private val strBean = ArrayList<String?>()
    private var currentPosition = 0
    /**
     * Sent as "fid" with every scan; it stays "0" until a plan is chosen, then takes entry 1 of
     * the plan result.
     */
    private var currentPlan = "0"

    //当前选中的值
    private var currentFtranType = ""
    /**
     * setText fills the bill number, inter id and ROB from the intent. The stock, entry and item
     * ids are filled only by setSelectWuLiao, so empty strings are sent with scans until a popup
     * row is picked.
     */
    private var currentFBillNo = ""
    private var currentFInterID = ""
    private var currentFROB = ""
    private var currentFStockID = ""
    private var currentFEntryID = ""
    private var currentFItemID = ""

    private var adapterPop: XLHSupplyWuLiaoAdapter? = null

    /**
     * initView must run before initData, because setText and the page callbacks use views,
     * stateView and adapter created there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xlh_supply_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated once and reused; the PopupWindow wrapping it is created lazily by showPop.
        inflateWuLiao = View.inflate(this, R.layout.pop_wuliao_type_layout, null)
        flPopRoot = inflateWuLiao?.findViewById(R.id.fl_root_p585)
        rvPop = inflateWuLiao?.findViewById(R.id.rv_p585)
        rvPop?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterPop = XLHSupplyWuLiaoAdapter(R.layout.pop_text_item_layout, mList)
        rvPop?.adapter = adapterPop

        val rootView: FrameLayout = findViewById(R.id.fl_p155_root)
        // Overlays the list root. The retry view uses the empty_data layout, appears when the
        // first page is empty, and tapping it reloads.
        stateView = StateView.inject(rootView)
        stateView?.setRetryResource(R.layout.empty_data)
        val refresh: SwipeRefreshLayout = findViewById(R.id.sw_p155_refresh)
        refresh.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        val list: RecyclerView = findViewById(R.id.rv_p155_list)
        list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = XLHSupplySellOrderAdapter(R.layout.xlh_supply_sell_order_item_layout, mPersons)
        // With auto load more on, scrolling near the end calls onLoadMore without a button.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        list.adapter = adapter
        val etScan: EditText = findViewById(R.id.et_p155_scan)
        // Focuses the scan field at start so text goes there without a tap.
        etScan.isFocusable = true
        etScan.isFocusableInTouchMode = true
        etScan.requestFocus()
    }

    private fun initData() {
        fromIndex = intent.getIntExtra(FROM_INDEX, -1)
        val bean = intent.getStringArrayListExtra(FROM_BEAN)
        strBean.clear()
        // A missing extra leaves strBean empty, so setText returns early and the page request
        // still runs with empty bill fields.
        if (bean != null) {
            strBean.addAll(bean)
        }
        setText()
        refreshData()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p155_back).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.sw_p155_refresh).setOnRefreshListener {
            refreshData()
        }
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        // The root of the popup layout fills the window, so a tap that reaches the root rather
        // than a list row closes the popup.
        flPopRoot?.setOnClickListener {
            dismissPop()
        }
        findViewById<TextView>(R.id.tv_p155_fnumber).setOnClickListener {
            showPop()
        }
        // The save request carries only the transaction type, inter id and user name, not the
        // selected row.
        findViewById<TextView>(R.id.tv_save_p155).setOnClickListener {
            commitHttp()
        }
        // Opens the plan picker; its result is handled under REQUEST_CODE_PLAN in
        // onActivityResult.
        findViewById<TextView>(R.id.tv_p155_plan).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", 11)
            baseStartActivityForResult(intent, REQUEST_CODE_PLAN)
        }
        findViewById<ImageView>(R.id.iv_p155_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.SUPPLY_SELL_ORDER)
            baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE)
        }
        // Opens the input list for the tapped row with six slots: the transaction type, the row's
        // item id, an empty string, its inter id, its entry id, and another empty string. This
        // does not change the current selection.
        adapter?.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val bean = mPersons[currentPosition]
            val list = arrayListOf<String>(
                currentFtranType,
                "${bean.fItemID}",
                "",
                "${bean.fInterid}",
                "${bean.fEntryID}",
                "",
            )
            val intent = Intent(this, XLHInputListActivity::class.java)
            intent.putExtra(FROM_BEAN, list)
            baseStartActivity(intent)
        }
        adapterPop?.setOnItemClickListener { _, _, position ->
            val bean = mList[position]
            // The popup lists mList, a copy of mPersons taken when it opened, so rows are read
            // from mList.
            setSelectWuLiao(1, bean)
            dismissPop()
        }
        findViewById<EditText>(R.id.et_p155_scan).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val string = s.toString().trim()
                if (UIUtils.isNull(string)) {
                    return
                }
                // The first non-empty change flips the flag, and later changes return until a scan
                // response sets it back. For example, if the text arrives one character at a time,
                // only the first character schedules a post, and the full text is read 500 ms
                // later.
                if (onlyScan) {
                    onlyScan = false
                } else {
                    return
                }
                //将输入的值清空掉
                findViewById<EditText>(R.id.et_p155_scan).postDelayed({
                    // Runs 500 ms after the change and sends the field's text as it is then.
                    // Clearing the field runs afterTextChanged again with an empty string, which
                    // returns before touching the flag.
                    scanInfoHttp(findViewById<EditText>(R.id.et_p155_scan).text.toString().trim())
                    findViewById<EditText>(R.id.et_p155_scan).setText("")
                }, 500)
            }
        })
    }

    /**
     * Copies the chosen row's ids into the current* fields that scanInfoHttp sends and shows the
     * row's fnumber in the picker field.
     */
    private fun setSelectWuLiao(index: Int, bean: ResultBean) {
        currentFROB = "" + bean.fROB
        currentFInterID = "" + bean.fInterid
        currentFStockID = "" + bean.fDCStockID
        currentFEntryID = "" + bean.fEntryID
        currentFItemID = "" + bean.fItemID
        findViewById<TextView>(R.id.tv_p155_fnumber).text = bean.fnumber
    }

    /**
     * Its failure path in failLoadMore decrements the page again, so a retry asks for the same
     * page.
     */
    override fun onLoadMore() {
        mPageNum += 1
        fBillNoInfo()
    }

    /**
     * 结束加载更多
     */
    private fun initLoadMoreModule() {
        // Called after a successful page with fewer than 10 rows.
        adapter?.loadMoreModule?.loadMoreEnd()
    }


    private var loadJob: Job? = null
    /**
     * Cancels any in-flight page job so an older response cannot append rows after the refresh
     * clears the list.
     */
    private fun refreshData() {
        loadJob?.cancel()
        mPageNum = 1
        isRefresh = true
        fBillNoInfo()
    }

    private fun stopRefresh() {
        if (findViewById<SwipeRefreshLayout>(R.id.sw_p155_refresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.sw_p155_refresh).isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a cancelled picker, is ignored for both request codes.
        if (null == data) return
        when (requestCode) {
            CAMERA_SAANER_REQUEST_CODE -> {
                val string = data.getStringExtra(CODE_02_REQUEST_BEAN)
                if (UIUtils.isNull(string)) {
                    return
                }
                // A camera result is posted without checking onlyScan, but its response still sets
                // the flag to true.
                scanInfoHttp(string!!)
            }

            REQUEST_CODE_PLAN -> {
                val bean = data.getStringArrayListExtra(CODE_02_REQUEST_BEAN)
                // Entry 0 is the label shown and entry 1 is the plan id, so a non-empty result is
                // expected to have at least two entries.
                if (null == bean || bean.isEmpty()) return
                findViewById<TextView>(R.id.tv_p155_plan).text = bean[0]
                currentPlan = bean[1]
            }
        }
    }


    /**
     * Posts to the same endpoint as a scan, with action "save"; the response is handled by
     * saveSucc or saveError.
     */
    private fun commitHttp() {
        val map = HashMap<String, Any>()
        map["action"] = "save"
        map["ftrantype"] = currentFtranType
        map["finterid"] = currentFInterID
        map["Fname"] = UIUtils.getUserBean().fname
        val commit = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(commit.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            saveSucc(it)
        }.catch {
            KLog.e(javaClass, "exception", it)
            saveError(it)
        }.launchIn(lifecycleScope)
    }

    private fun saveError(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun saveSucc(responses: String?) {
        // A code of 200 closes the screen; the message is spoken and toasted in every case. The
        // code is read by casting the parsed JSON value to Int.
        val map = JSON.parseObject(responses!!) as Map<String, Any?>
        val code: Int? = map["code"] as Int?
        val message: String? = map["message"] as String?
        if (null != code && code == 200) {
            finish()
        }
        playTextSpeachAndShowToast(message, true)
    }


    /**
     * Sends the scanned text with the bill, selected row, plan and user, with no action field. The
     * response goes to scanSucc or scanError.
     */
    private fun scanInfoHttp(scanStr: String) {
        val map = HashMap<String, Any>()
        map["fnumber"] = scanStr
        map["FBillNo"] = currentFBillNo
        map["ftrantype"] = currentFtranType
        map["frob"] = currentFROB
        map["finterid"] = currentFInterID
        map["fstockid"] = currentFStockID
        map["fentryid"] = currentFEntryID
        map["fitemid"] = currentFItemID
        map["fid"] = currentPlan
        map["Fname"] = UIUtils.getUserBean().fname
        val commit = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/insertSellOutOrder"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        flow<String> {
            emit(commit.await())
        }.onEach {
            // The flag is reset on both success and failure so the next text-field scan is
            // accepted.
            onlyScan = true
            scanSucc(it)
        }.catch {
            onlyScan = true
            KLog.e(javaClass, "exception", it)
            scanError(it)
        }.launchIn(lifecycleScope)
    }

    private fun scanError(error: Throwable) {
        playTextSpeach(error.message)
    }


    /**
     * On code 200 the list reloads from page 1 to show the server's updated rows; the message is
     * spoken and toasted either way.
     */
    private fun scanSucc(responses: String?) {
        val map = JSON.parseObject(responses!!) as Map<String, Any?>
        val code: Int? = map["code"] as Int?
        if (null != code && code == 200) {
            refreshData()
        }
        playTextSpeachAndShowToast(map["message"] as String?, true)
    }


    /**
     * True means the scan field will accept the next input.
     */
    private var onlyScan = true
    private fun setText() {
        if (strBean.isEmpty()) return
        // The source screen picks the transaction type: 5 gives "2", 3 gives "21", 7 gives "1",
        // and any other value leaves "".
        when (fromIndex) {
            FROM_PRODUCT_IN_DETAIL -> {
                currentFtranType = "2"
            }

            FROM_SELL_ORDER_DETAIL -> {
                currentFtranType = "21"
            }

            FROM_PURCHASE_ORDER_DETAIL -> {
                currentFtranType = "1"
            }

            else -> {

            }
        }
        // Entries 0 to 2 of the intent list must be present and non-null.
        currentFBillNo = strBean[0]!!
        currentFInterID = strBean[1]!!
        currentFROB = strBean[2]!!
        findViewById<TextView>(R.id.tv_p155_fbillno).text = currentFBillNo
    }

    /**
     * Requests pages of 10 rows. The job is stored in loadJob so refreshData can cancel it.
     */
    private fun fBillNoInfo() {
        val map = HashMap<String, Any>()
        map["ftrantype"] = currentFtranType
        map["finterid"] = currentFInterID
        map["fbillno"] = currentFBillNo
        map["limit"] = "10"
        map["page"] = mPageNum
        val commit = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOutList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})
        loadJob = flow<String> {
            emit(commit.await())
        }.onEach {
            succWiLiaoInfo(it)
        }.catch {
            erroWiLiaoInfo(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroWiLiaoInfo(error: Throwable) {
        stopRefresh()
        failLoadMore()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * A failure on page 1 leaves the page number as it is. A later page is rolled back, so if page
     * 3 fails mPageNum returns to 2 and the next onLoadMore asks for 3 again.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
    }

    private fun succWiLiaoInfo(responses: String?) {
        stopRefresh()
        val bean = JSON.parseObject(responses, XLHSupplyOrderBean::class.java)
        // A missing code or any code other than 200 is handled like a network failure.
        if (null == bean.code || bean.code != 200) {
            failLoadMore()
            UIUtils.showToastDefault(bean.message)
            return
        }
        val result = bean.result
        if (isRefresh) {
            mPersons.clear()
            isRefresh = false
        }
        // When the list is still empty, the content is shown first and then replaced by the retry
        // view if this page also has no rows.
        if (mPersons.isEmpty()) {
            stateView?.showContent()
            if (null == result || result.isEmpty()) {
                stateView?.showRetry()
                adapter?.notifyDataSetChanged()
            }
        }
        if (null != result && result.isNotEmpty()) {
            mPersons.addAll(result)
            adapter?.notifyDataSetChanged()
        }
        // A short page ends loading, while a full page of 10 allows another request. For example,
        // 10 rows on page 1 followed by 0 rows on page 2 ends loading after page 2.
        if (null == result || result.size < 10) {
            initLoadMoreModule()
        } else {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    private fun showPop() {
        // With no rows there is nothing to pick, so the popup does not open.
        if (mPersons.isNullOrEmpty()) return
        if (popupWuLiao == null) {
            popupWuLiao = PopupWindow(inflateWuLiao, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The rows are copied only when the popup opens, so pages loaded while it is showing do
        // not change its rows.
        if (popupWuLiao?.isShowing == false) {
            mList.clear()
            mList.addAll(mPersons)
            adapterPop?.notifyDataSetChanged()
            // The back icon serves only as the parent view for the window; the full-size popup is
            // centred on screen.
            popupWuLiao?.showAtLocation(findViewById<ImageView>(R.id.iv_p155_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun dismissPop() {
        if (null != popupWuLiao && popupWuLiao?.isShowing == true) {
            popupWuLiao?.dismiss()
        }
    }

    /**
     * CODE_02_REQUEST_BEAN is the result key for both the camera and plan results, which are told
     * apart by request code.
     */
    companion object {
        const val FROM_INDEX = "FROM_INDEX"
        const val FROM_BEAN = "FROM_BEAN"
        const val CODE_02_REQUEST_BEAN = "CODE_02_REQUEST_BEAN"
        const val FROM_SELL_ORDER_DETAIL = 3
        const val FROM_PRODUCT_IN_DETAIL = 5
        const val FROM_PURCHASE_ORDER_DETAIL = 7
        private const val CAMERA_SAANER_REQUEST_CODE = 6
        private const val REQUEST_CODE_PLAN = 8
    }

}
