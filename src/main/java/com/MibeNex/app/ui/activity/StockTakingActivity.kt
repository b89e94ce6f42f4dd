/*
 * Shows a paged stock-taking list fetched from "/api/app2/stockTakingList", and adds counted items
 * through "/api/app2/stockTakingInsert" from typed or scanned codes, a picked material or a scan
 * screen. Picker and scan results arrive in onActivityResult and are stored in fields
 * (wareHouseID, fidPlan, scanText, scanFitemID, scanFnumber) that the request builders read.
 * sellPerson sends query, update and delete requests, and succSellOrder applies each reply to
 * mPersons, the list shared with the adapter; mPageNum, isRefresh and loadJob coordinate a refresh
 * with load-more. One full-screen PopupWindow, built on a view inflated once, shows either a
 * warning panel or a quantity editor, and currentPosition tells update, delete and the popup which
 * row is meant. Unless leXingJia is true, no request is sent until a warehouse has been chosen.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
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
import com.MibeNex.app.adapter.StockTakingListAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GoodsBean
import com.MibeNex.app.bean.StockTakingBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.SlideRecyclerView
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 盘点
 */
class StockTakingActivity : BaseActivity(), OnLoadMoreListener, TextView.OnEditorActionListener {
    /**
     * Backing list passed to the adapter by reference in initView, so changing it and calling
     * notify* updates the screen; query pages are appended here and replaced on refresh.
     */
    private val mPersons = ArrayList<StockTakingBean.ResultBean>()

    private var sw_p285_refresh: SwipeRefreshLayout? = null
    private var rv_p285: SlideRecyclerView? = null
    private var adapter: StockTakingListAdapter? = null
    /**
     * Query page, set to 1 by refreshData; a failed page beyond the first is stepped back, so it
     * does not drop below 1 after a refresh.
     */
    private var mPageNum = 0
    /**
     * Set by refreshData so the next successful query replaces mPersons instead of appending to
     * it; cleared after that replacement or when the query fails.
     */
    private var isRefresh = false
    /**
     * Holds only query requests, so a new refresh can cancel a load-more still in flight before it
     * asks for page 1.
     */
    private var loadJob: Job? = null
    private var stateView: StateView? = null

    private var llPopRoot: LinearLayout? = null
    private var llPopWarning: LinearLayout? = null
    private var llPopUpdate: LinearLayout? = null
    private var etPopNum: EditText? = null
    private var tvPopSure: TextView? = null

    /**
     * Popup content inflated once in initView; the popup fields and the PopupWindow all reuse this
     * one view.
     */
    private var inflterPop: View? = null
    /**
     * Empty means no warehouse is chosen; both request methods then stop with a toast unless
     * leXingJia is true. Set from the first entry returned by the warehouse picker.
     */
    private var wareHouseID = ""

    /**
     * With scanFnumber, filled by the material picker and sent by insertType 2.
     */
    private var scanFitemID = ""
    private var scanFnumber = ""
    /**
     * Last scanned or typed code, sent as "fnumber" by insertType 1.
     */
    private var scanText = ""
    /**
     * Gate for the built-in scanner: cleared when a delayed insert is scheduled, set again when
     * that insert finishes or is stopped locally, so text arriving meanwhile schedules no second
     * insert.
     */
    private var onlyScan = true
    /**
     * Row index used by update, delete, the 203 removal and the quantity popup; set by item and
     * child clicks.
     */
    private var currentPosition = 0
    private var leXingJia = false
    /**
     * Plan id sent as "fid" with every insert; "0" until a plan is picked.
     */
    private var fidPlan = "0"

    companion object {
        const val CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN"
        const val REQUEST_CODE_SCAN = 6
        const val REQUEST_CODE_STOCK_TAKING = 3
        const val REQUEST_CODE_STOCK_TAKING_PLAN = 7
        const val REQUEST_CODE_WL = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_taking)
        // Must run first: initData's first query reaches stopRefresh, which dereferences the swipe
        // layout with !!, and initListener needs the adapter and popup views made here.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        inflterPop = View.inflate(this@StockTakingActivity, R.layout.pop_stock_taking_layout, null)
        llPopRoot = inflterPop?.findViewById(R.id.ll_p286_root)
        llPopWarning = inflterPop?.findViewById(R.id.ll_warning_p285)
        llPopUpdate = inflterPop?.findViewById(R.id.ll_update_p285)
        etPopNum = inflterPop?.findViewById(R.id.et_num_action_p285)
        tvPopSure = inflterPop?.findViewById(R.id.tv_sure_p285)

        val fl_p285_root = findViewById<FrameLayout>(R.id.fl_p285_root)
        // The retry layout also serves as the empty-data view shown by succSellOrder, and tapping
        // it reloads.
        stateView = StateView.inject(fl_p285_root)
        stateView?.setRetryResource(R.layout.empty_data)
        sw_p285_refresh = findViewById(R.id.sw_p285_refresh)
        sw_p285_refresh?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rv_p285 = findViewById(R.id.rv_p285)
        rv_p285?.layoutManager = LinearLayoutManager(this@StockTakingActivity, RecyclerView.VERTICAL, false)
        adapter = StockTakingListAdapter(R.layout.stock_taking_item_layout, mPersons)
        adapter?.addChildClickViewIds(R.id.tv_delete_p285)
        // With auto load-more on, reaching the list end calls onLoadMore; succSellOrder then
        // reports complete for a full page of 10 or end otherwise.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rv_p285?.adapter = adapter

        findViewById<EditText>(R.id.et_search_p285).setOnEditorActionListener(this)
        etPopNum?.setOnEditorActionListener(this)

        if (UIUtils.getScanMachine() == 2) { //一体机扫描设置自动获取焦点
            findViewById<EditText>(R.id.et_search_p285).isFocusable = true
            findViewById<EditText>(R.id.et_search_p285).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.et_search_p285).requestFocus()
        }
    }

    private fun initData() {
        //领星家 直接跳过仓库选择逻辑
        leXingJia = UIUtils.isLeXingJia()
        // Shows today; the label is not sent with any request in this class.
        findViewById<TextView>(R.id.tv_p285_time).text = UIUtils.getCurrentTime("yyyy-MM-dd")

        refreshData()
    }

    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        sw_p285_refresh?.setOnRefreshListener { refreshData() }
        findViewById<ImageView>(R.id.iv_p285_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p285_scan).setOnClickListener {
            val intent = Intent(this, ScanCodeGMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeGMSActivity.FROM_STOCK_TAKING)
            baseStartActivityForResult(intent, REQUEST_CODE_SCAN)
        }
        findViewById<TextView>(R.id.tv_p285_wuliao).setOnClickListener {
            val intent = Intent(this@StockTakingActivity, GoodsListActivity::class.java)
            intent.putExtra("SELECT_GOODS_BEAN_FROM", GoodsListActivity.SHELF_STOCK_TAKING_WL)
            baseStartActivityForResult(intent, REQUEST_CODE_WL)
        }
        findViewById<TextView>(R.id.tv_p285_time).setOnClickListener { UIUtils.showDatePickerDialog(this@StockTakingActivity, 0, findViewById<TextView>(R.id.tv_p285_time)) }
        // Mode 1 shows the warning panel and hides the quantity editor.
        findViewById<TextView>(R.id.iv_p285_title).setOnClickListener { showPop(1) }
        // The root fills the screen, so a tap anywhere outside the inner panels lands here and
        // closes the popup.
        llPopRoot?.setOnClickListener { dismissPop() }

        findViewById<TextView>(R.id.tv_p285_plan).setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            intent.putExtra("FROM_INDEX_WORKER", PlanListActivity.FROM_STOCK_TAKING)
            baseStartActivityForResult(intent, REQUEST_CODE_STOCK_TAKING_PLAN)
        }
        findViewById<TextView>(R.id.tv_p285_warehouse).setOnClickListener {
            val intent = Intent(this@StockTakingActivity, WareHouseListActivity::class.java)
            intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_STOCK_TAKING)
            baseStartActivityForResult(intent, REQUEST_CODE_STOCK_TAKING)
        }
        findViewById<ImageView>(R.id.iv_delete_p285).setOnClickListener { findViewById<EditText>(R.id.et_search_p285).setText("") }

        //修改数量 展示弹窗 ①
        adapter?.setOnItemClickListener { _, _, position -> currentPosition = position;showPop(2) }

        // Child clicks come only from the swipe menu's delete button registered in initView; the
        // row is deleted at once, with no confirmation.
        adapter?.setOnItemChildClickListener { _, view, position ->
            currentPosition = position
            when (view.id) {
                R.id.tv_delete_p285 -> {
                    sellPerson(3)
                    dismissPop()
                }

            }
        }

        // Sends the text of etPopNum as the new quantity of the row at currentPosition.
        tvPopSure?.setOnClickListener {
            dismissPop()
            sellPerson(2)//修改
        }

        findViewById<EditText>(R.id.et_search_p285).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Example on the scanner device: a code typed in one character at a time schedules one
            // insert on the first change, and later changes only update scanText, so after 500 ms
            // the full code is sent.
            override fun afterTextChanged(s: Editable?) {
                val trim = s.toString().trim()
                if (UIUtils.isNull(trim)) return
                scanText = trim

                // 获取扫描结果 进行网络请求
                if (UIUtils.getScanMachine() == 2) {
                    KLog.e(this.javaClass, "exception", "keyCode: $scanText")
                    if (onlyScan) {
                        onlyScan = false
                        // The delay gives the rest of the code time to arrive; clearing the box
                        // afterwards readies it for the next scan, and that empty text stops at
                        // the isNull check.
                        findViewById<EditText>(R.id.et_search_p285).postDelayed({
                            sellPersonInsert(1)
                            findViewById<EditText>(R.id.et_search_p285).setText("")
                        }, 500)
                    }
                }

            }
        })

        findViewById<TextView>(R.id.tv_p285_summary).setOnClickListener { baseStartActivity(Intent(this, StockTakingSummaryActivity::class.java)) }
    }

    override fun onLoadMore() {
        // The page number is raised before the request and is lowered again if that page fails.
        mPageNum++
        sellPerson(1)
    }

    /**
     * Cancels a pending query so its late reply cannot append to the list being rebuilt from page
     * 1.
     */
    private fun refreshData() {
        mPageNum = 1
        isRefresh = true
        loadJob?.cancel()
        sellPerson(1)
    }

    /**
     * Uses !!, so it must not run before initView has set the swipe layout.
     */
    private fun stopRefresh() {
        if (sw_p285_refresh!!.isRefreshing()) {
            sw_p285_refresh!!.setRefreshing(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch reads the result intent, so a screen closed without one changes nothing.
        if (data == null) return
        when (requestCode) {
            REQUEST_CODE_STOCK_TAKING -> { //仓库选择结果回调
                // Only the first returned entry is used, both as the label and as the id sent in
                // "warehouse".
                val stringArrayListExtra = data.getStringArrayListExtra(CODE_REQUEST_BEAN) as ArrayList<String>
                if (stringArrayListExtra.isEmpty()) return
                val warehouse = stringArrayListExtra[0]
                if (UIUtils.isNull(warehouse)) return
                findViewById<TextView>(R.id.tv_p285_warehouse).setText("仓库：$warehouse")
                wareHouseID = warehouse
                refreshData()
            }

            REQUEST_CODE_WL -> {//物料盘点回调
                // The material must have a number; its fitemid is sent as a string alongside it.
                val warehouse = data.getSerializableExtra(CODE_REQUEST_BEAN) as GoodsBean.ResultBean
                if (UIUtils.isNull(warehouse.fnumber)) {
                    UIUtils.showToastDefault("物料信息不完整")
                    return
                }
                scanFitemID = warehouse.fitemid.toString()
                scanFnumber = warehouse.fnumber!!
                sellPersonInsert(2)
            }
            REQUEST_CODE_STOCK_TAKING_PLAN -> {
                // Entry 0 becomes the label and entry 1 becomes fidPlan; choosing a plan does not
                // reload the list.
                val stringArrayListExtra = data.getStringArrayListExtra(CODE_REQUEST_BEAN)
                if (!stringArrayListExtra.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_p285_plan).text = UIUtils.nullClear(stringArrayListExtra[0])
                    fidPlan = UIUtils.nullClear(stringArrayListExtra[1])
                }
            }

            REQUEST_CODE_SCAN -> {
                val stringExtra = data.getStringExtra(CODE_REQUEST_BEAN)
                if (UIUtils.isNull(stringExtra)) return
                scanText = stringExtra!!
                sellPersonInsert(1)
            }
        }
    }

    /**
     * 盘点条码识别
     * insertType 1 独立条码盘点
     * insertType 2 物料盘点
     */
    private fun sellPersonInsert(insertType: Int) {
        if (!leXingJia && UIUtils.isNull(wareHouseID)) {
            UIUtils.showToastDefault("请选择仓库信息")
            onlyScan = true
            return
        }
        // For a barcode, a code UIUtils.checkNumber accepts gives isnumber 2 and needs at least
        // one row, because "itemfid" then comes from the first row; any other code, or a material
        // insert, gives 3. Example: "15" with rows present sends isnumber 2 and mPersons[0].fid.
        val isnumber = if (insertType == 1 && UIUtils.checkNumber(scanText)) {
            if (mPersons.isEmpty()) {
                UIUtils.showToastDefault("请先添加物料信息")
                onlyScan = true
                return
            }
            2
        } else {
            3
        }

        val rowFid = if (mPersons.isEmpty()) "" else mPersons[0].fid.toString()
        val param = HashMap<String, Any?>()
        // Material inserts send item id and number in place of the scanned-code fields.
        if (insertType == 2) {
            param["wlfitemid"] = scanFitemID
            param["wlfnumber"] = scanFnumber
        } else {
            param["fnumber"] = scanText
            param["isnumber"] = isnumber
            param["itemfid"] = rowFid
        }
        param["fid"] = fidPlan
        param["warehouse"] = wareHouseID
        param["fuser"] = UIUtils.getUserBean().fname
        // Both success and failure reopen the scanner gate before handling the result.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockTakingInsert"))
                .addAll(param)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    onlyScan = true
                    succInsert(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    onlyScan = true
                    erroInsert(it)
                }.launchIn(lifecycleScope)
    }

    /**
     * 物料添加请求网络 出错
     */
    private fun erroInsert(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * 物料添加请求网络 网络请求成功
     */
    private fun succInsert(responses: String) {
        // A 200 code reloads the list from page 1; the reply's message is spoken and shown
        // whatever the code.
        val jsonObject = JSON.parseObject(responses)
        val code = jsonObject["code"] as Int
        if (code == 200) {
            refreshData()
        }

        playTextSpeachAndShowToast(jsonObject["message"] as String?, true)
    }


    /**
     * Type 1 queries page mPageNum at 10 rows, 2 updates the quantity of the currentPosition row,
     * 3 deletes that row; all post to one endpoint with the warehouse and user name, and replies
     * go to succSellOrder.
     */
    private fun sellPerson(type: Int) {
        if (!leXingJia && UIUtils.isNull(wareHouseID)) {
            UIUtils.showToastDefault("请选择仓库信息")
            stopRefresh()
            return
        }
        // Falls back to an empty fid when the list is empty or currentPosition is outside it.
        val rowFid = if (mPersons.isNotEmpty()) mPersons.getOrNull(currentPosition)?.fid ?: "" else ""
        // Read for every type but sent only by update.
        val trim = etPopNum?.text.toString().trim()

        // 写逻辑 事件 通过type
        val param = HashMap<String, Any?>()
        when (type) {
            1 -> { //查询
                param["type"] = "query"
                param["limit"] = 10
                param["page"] = mPageNum
            }

            2 -> { //修改
                param["type"] = "update"
                param["fqty"] = trim
                param["fid"] = rowFid
            }

            3 -> { //删除
                param["type"] = "delete"
                param["fid"] = rowFid
            }
        }
        param["warehouse"] = wareHouseID
        param["FUserName"] = UIUtils.getUserBean().fname
        val job = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockTakingList"))
                .addAll(param)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succSellOrder(type, it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroSellOrder(it)
                    // Example: page 3 fails, mPageNum drops to 2, so the next load-more asks for
                    // page 3 again.
                    if (1 == type && mPageNum > 1) {
                        mPageNum--
                        adapter?.loadMoreModule?.loadMoreFail()
                    }
                    if (1 == type) isRefresh = false
                }.launchIn(lifecycleScope)
        // Only queries are stored, so refreshData never cancels an update or delete.
        if (1 == type) loadJob = job
    }

    /**
     * 请求网络 出错
     */
    private fun erroSellOrder(error: Throwable) {
        stopRefresh()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * 请求网络 成功
     */
    private fun succSellOrder(type: Int, responses: String) {
        // Always stops the refresh spinner, whatever the type or code.
        stopRefresh()
        val bean = JSON.parseObject(responses, StockTakingBean::class.java)
        val message = bean.message
        val code = bean.code
        // A failed query clears the refresh flag; 202 and 402 set it again by reloading.
        if (1 == type && code != 200) isRefresh = false
        when (code) {
            200 -> {
                val result = bean.result
                // Old rows are dropped only once the new first page has arrived, so the list stays
                // visible while it loads.
                if (isRefresh) {
                    mPersons!!.clear()
                    isRefresh = false
                }
                // An empty list first shows content, then the empty view if this page brought no
                // rows.
                if (mPersons!!.isEmpty()) {
                    stateView?.showContent()
                    if (result.isNullOrEmpty()) {
                        stateView?.showRetry()//显示EmptyData
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (!result.isNullOrEmpty()) {
                    mPersons.addAll(result)
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 10 means more may follow. Example: 23 rows arrive as 10, 10 and
                // 3, and the third page calls loadMoreEnd.
                if (result != null && result.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
            202, 402 -> refreshData()
            // With two or more rows the row at currentPosition is removed locally and later rows
            // are rebound at their new positions; with one row or none the list is reloaded
            // instead, so the query path handles the empty view.
            203 -> {
                if (1 >= mPersons.size) {
                    refreshData()
                } else {
                    mPersons.removeAt(currentPosition)
                    adapter?.notifyItemRemoved(currentPosition)
                    adapter?.notifyItemRangeChanged(currentPosition, mPersons.size - currentPosition)
                }
            }
        }
        // Query failures only show a toast and roll the page back; update and delete messages are
        // passed to playTextSpeachAndShowToast for every code.
        if (1 == type) {
            if (code != 200) {
                UIUtils.showToastDefault(message)
                if (mPageNum > 1) {
                    mPageNum--
                    adapter?.loadMoreModule?.loadMoreFail()
                }
            }
        } else {
            playTextSpeachAndShowToast(message, true)//播报提示信息
        }
    }

    /**
     * Hides the keyboard first; the dismiss step is skipped when the popup was never created or is
     * already hidden.
     */
    private fun dismissPop() {
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p285_back))
        if (popupWindow != null && popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * Created on the first showPop and reused afterwards.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Closes any open swipe menu first; mode 2 prefills the editor with the quantity of the
     * currentPosition row.
     */
    private fun showPop(type: Int) {
        //PopWindow相关代码
        findViewById<SlideRecyclerView>(R.id.rv_p285).closeMenu()
        if (null == popupWindow) {
            // -1 is MATCH_PARENT for width and height, so the popup covers the screen and its root
            // catches outside taps.
            popupWindow = PopupWindow(this.inflterPop, -1, -1)
        }
        when (type) {
            1 -> {//编辑状态 显示删除按钮
                llPopWarning?.visibility = View.VISIBLE
                llPopUpdate?.visibility = View.GONE
            }
            2 -> { //修改盘点数量
                llPopWarning?.visibility = View.GONE
                llPopUpdate?.visibility = View.VISIBLE
                etPopNum?.setText(UIUtils.getNumBigDecimal(mPersons[currentPosition].fQty))
            }
        }
        if (popupWindow != null && !popupWindow!!.isShowing) {
            // Focus lets the quantity field take input and open the keyboard; resize mode keeps
            // the editor above the keyboard.
            popupWindow!!.isFocusable = true // 可聚集 可聚焦 输入法键盘
            popupWindow!!.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            popupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popupWindow!!.showAtLocation(findViewById<ImageView>(R.id.iv_p285_back), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * PopWindow-editText 通过回车确认
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Shared by the search box and the quantity field, and closes the popup in every case.
        // Enter or any IME action on the quantity field sends an update; a hardware Enter on the
        // search box reloads the list; other search-box actions return false so default handling
        // runs. An Enter ACTION_DOWN is consumed with no action.
        dismissPop()
        // For a hardware Enter key, only ACTION_UP is handled, so one press is not acted on
        // twice.
        if (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode) {// 当是键盘时 用户不希望响应多次
            if (event.action == KeyEvent.ACTION_UP) {
                KLog.e(javaClass, "exception", "error.message " + v?.id)
                if (v?.id == R.id.et_num_action_p285) sellPerson(2) else refreshData()
            }
        } else if (v?.id == R.id.et_num_action_p285) {
            sellPerson(2)
        } else {
            return false
        }

        return true
    }
}
