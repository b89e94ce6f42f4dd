/*
 * Runs a manual first-check screen. It gathers a bill number, process code and name, serial
 * number, tool, machine, quantity, error time, photos and a list of selected workers, then posts
 * them to start the check. Scanner activities return values through onActivityResult; each value
 * fills an input field and can trigger a lookup that fills related fields. Workers are picked in a
 * paged popup list (process01) and kept in process01Select, which both popup taps and scan or
 * typed lookups change. The isChange flag decides whether that selection may be edited. The
 * "current info" button chains a title request and a detail request, then merges them into rows
 * shown in a second popup.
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
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.adapter.WorkerAdapter
import com.MibeNex.app.adapter.WorkerSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.bean.WorkerInfoBean.ResultBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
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
 * Implements OnLoadMoreListener so the worker adapter's load-more module can call onLoadMore when
 * the popup list is scrolled to its end.
 */
class FirstCheckActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Injected into the worker popup's content frame; it shows the empty_data retry layout when
     * the first page comes back empty.
     */
    private var stateView: StateView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: WorkerAdapter? = null
    private var adapterSelect: WorkerSelectAdapter? = null
    private var currentAdapter: CurrentAdapter? = null
    /**
     * Root of the worker-picker popup. It is inflated once in initView and wrapped lazily by pop,
     * so the same views are reused on every open.
     */
    private var inflate: View? = null
    /**
     * Root of the current-info popup, wrapped lazily by popCurrent in the same way as inflate.
     */
    private var currentInflate: View? = null
    private var pop: PopupWindow? = null
    private var flContent: FrameLayout? = null
    private var flP33Root: FrameLayout? = null
    private var tvP33Cancle: TextView? = null
    private var tvP33Ok: TextView? = null
    private var tvP33All: TextView? = null
    private var rvP33Root: RecyclerView? = null
    /**
     * Workers chosen for the check, bound to WorkerSelectAdapter, so every change needs a notify
     * call. startTypeHttp sends the first entry's fNumber as userid.
     */
    private val process01Select: ArrayList<ResultBean> = ArrayList()
    /**
     * Worker rows loaded page by page into the picker popup. A refresh replaces them, and they are
     * cleared whenever the popup is hidden.
     */
    private val process01: ArrayList<ResultBean> = ArrayList()
    /**
     * Result of the sales-order lookup; only its first element is read, by setStartText.
     */
    private var process03: List<ProcessSellOrderBean.ResultBean>? = null
    /**
     * Set by refreshData so that the next successful page replaces process01 instead of appending
     * to it.
     */
    private var isRefresh = false
    private var processNum: String? = null
    private var processGXNum: String? = null
    /**
     * State of the select-all toggle: 0 means not applied and 1 means every loaded row is
     * selected. Each popup open resets it to 0.
     */
    private var isAll = 0
    /**
     * False when the logged-in user's profile supplies an employee. Deleting, adding, typing and
     * scanning workers are then refused with a toast.
     */
    private var isChange = false
    private var popCurrent: PopupWindow? = null
    private var flP73Root: FrameLayout? = null
    private var rvP73Current: RecyclerView? = null
    /**
     * Rows for the current-info popup. The button clears them, and succCurrent02 fills them by
     * pairing titles with values.
     */
    private val current03Result: ArrayList<Current03Bean> = ArrayList<Current03Bean>()
    /**
     * Titles returned by getCurrentInfo01. succCurrent02 expects each one as "label/key".
     */
    private val current01Result: ArrayList<String> = ArrayList<String>()
    /**
     * Photo URLs returned by SelectedPhotoActivity; startTypeHttp joins them into fphotopath.
     */
    private val mPhotoUrl: ArrayList<String> = ArrayList<String>()
    /**
     * 1-based page number sent by workPersonList. onLoadMore increments it, and refreshData and
     * hiding the popup reset it to 1.
     */
    private var mPageNum = 1
    /**
     * Handle of the latest worker-list request, kept so refreshData can cancel a page still in
     * flight.
     */
    private var workerJob: Job? = null
    /**
     * Bill number captured when the photo button is pressed and passed on to
     * SelectedPhotoActivity.
     */
    private var numLC: String? = ""
    /**
     * The pending delayed lookup posted by the scanner text watcher, kept so a newer text change
     * can remove it.
     */
    private var scanWorkerTask: Runnable? = null
    /**
     * initView must run before initListener, because the listeners are attached to adapters and
     * popup views that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_check_layout)

        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Both popup layouts are inflated with no parent so they can be handed to PopupWindow
        // later as standalone content.
        currentInflate = View.inflate(this, R.layout.current_pop_layout, null)
        flP73Root = currentInflate?.findViewById<FrameLayout>(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById<RecyclerView>(R.id.rv_p73_current)

        inflate = View.inflate(this, R.layout.select_person_layout, null)
        flContent = inflate?.findViewById<FrameLayout>(R.id.fl_p33_sw_root)
        refreshLayout = inflate?.findViewById<SwipeRefreshLayout>(R.id.sw_p33_sw_refresh)
        flP33Root = inflate?.findViewById<FrameLayout>(R.id.fl_p33_root)
        rvP33Root = inflate?.findViewById<RecyclerView>(R.id.rv_p33_root)
        tvP33Cancle = inflate?.findViewById<TextView>(R.id.rv_p33_cancle)
        tvP33Ok = inflate?.findViewById<TextView>(R.id.rv_p33_ok)
        tvP33All = inflate?.findViewById<TextView>(R.id.tv_p33_all)

        // With both an employee code and a name in the profile, that user is preselected and
        // editing is locked. Without them the list starts empty and editable.
        val userBean = UIUtils.getUserBean()
        if (!UIUtils.isNull(userBean.fempcode) && !UIUtils.isNull(userBean.fempname)) {
            isChange = false
            // Only the name and code are filled; the other constructor fields get zero or empty
            // values, as in succWorker.
            process01Select.add(
                ResultBean(
                    0,
                    "",
                    0,
                    userBean.fempname,
                    userBean.fempcode,
                    "",
                    "",
                    ""
                )
            )
        } else {
            isChange = true
        }
        // Process code and name start from the profile, so a user with a fixed process can start
        // without scanning.
        findViewById<EditText>(R.id.et_p75_gx_num).setText(userBean.fgxcode)
        findViewById<EditText>(R.id.et_p75_gx_name).setText(userBean.fgxname)

        // Non-null here, because flContent was just looked up in the inflated picker layout.
        stateView = StateView.inject(flContent!!)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshLayout?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))

        rvP33Root?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WorkerAdapter(R.layout.worker_item_layout, process01)
        adapter?.addChildClickViewIds(R.id.iv_p35_select)
        // With auto load more on, reaching the end of the list calls onLoadMore. succSellOrder2
        // decides whether another page may follow.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvP33Root?.adapter = adapter

        findViewById<RecyclerView>(R.id.rv_p75_query_worker).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterSelect = WorkerSelectAdapter(R.layout.select_worker_item_layout, process01Select)
        adapterSelect?.addChildClickViewIds(R.id.iv_p36_delect)
        findViewById<RecyclerView>(R.id.rv_p75_query_worker).adapter = adapterSelect

        rvP73Current?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter

        // The UIUtils.isXingYiTeng check only changes the worker button's label and hides or shows
        // the ll_xing_yi_teng block; the button's behaviour stays the same.
        if (UIUtils.isXingYiTeng()) {
            findViewById<TextView>(R.id.tv_p75_query_worker).text = "员工信息"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_p75_query_worker).text = "添加员工"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        // Retry and pull-to-refresh both go through refreshData, so both restart from page 1.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })
        refreshLayout?.setOnRefreshListener { this.refreshData() }
        // Code 2 sends checkGXNumExit to the start request. Code 3 opens the photo picker.
        findViewById<TextView>(R.id.tv_p75_start_work).setOnClickListener {
            //开始工作
            checkGXNumExit(2)
        }
        findViewById<ImageView>(R.id.iv_p75_back).setOnClickListener { finish() }
        // Scans a bill number. onActivityResult handles it under PROCESS_NUM_REQUEST_CODE and then
        // looks up the sales order.
        findViewById<ImageView>(R.id.iv_p75_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_HAND_CHECK_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p75_camera_02).setOnClickListener {
            //产品工序
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_HAND_CHECK_02_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }
        // A row's select value is 1 when unchecked and 2 when checked; other values are ignored.
        // Checking appends this same object to process01Select. Unchecking removes the first
        // selected entry with an equal fNumber.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_p35_select) {
                //选中员工
                val resultBean = process01[position]
                val select = resultBean.isSelect()
                if (select == 1) {
                    (view as ImageView).setImageResource(R.mipmap.blue_checkbox_press)
                    resultBean.setSelect(2)
                    process01Select.add(resultBean)
                } else if (select == 2) {
                    // The match is made by fNumber, not by identity. Entries from the profile,
                    // scans or an earlier popup session are separate ResultBean objects, so with
                    // worker "1024" preselected, unchecking row "1024" still removes it.
                    for (i in process01Select.indices) {
                        if (process01Select[i].fNumber == resultBean.fNumber) {
                            process01Select.removeAt(i)
                            break
                        }
                    }
                    resultBean.setSelect(1)
                    (view as ImageView).setImageResource(R.mipmap.blue_checkbox_normal)
                }
            }
        }
        // Scans a tool number into et_p75_tools_num through PROCESS_TOOL_REQUEST_CODE.
        findViewById<TextView>(R.id.tv_p75_tools).setOnClickListener {
            val i = Intent(this, ScanCodeHMSActivity::class.java)
            i.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_HAND_CHECK_TOOL_CODE)
            baseStartActivityForResult(i, PROCESS_TOOL_REQUEST_CODE)
        }
        // Scans a serial number. The result fills the bill, process code and name fields through
        // getFlowOrderInfo.
        findViewById<ImageView>(R.id.iv_p75_cameras_03).setOnClickListener {
            //选择流水号
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_HAND_CHECK_05_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_03)
        }
        // Removes a chosen worker unless editing is locked. The range update renumbers the rows
        // that follow. For example, removing position 1 of 4 leaves size 3 and refreshes range (1,
        // 2).
        adapterSelect?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_p36_delect) {
                if (!isChange) {
                    UIUtils.showToastDefault("当前不可切换")
                    return@setOnItemChildClickListener
                }
                process01Select.removeAt(position)
                adapterSelect?.notifyItemRemoved(position)
                adapterSelect?.notifyItemRangeChanged(
                    position,
                    process01Select.size - position
                )
            }
        }

        // Cancel and a tap on the dim background both close the picker. Selections made by tapping
        // stay in process01Select.
        tvP33Cancle?.setOnClickListener { this.hintSelectPersonPop() }

        flP33Root?.setOnClickListener { this.hintSelectPersonPop() }

        // The selection was already built while rows were tapped, so OK only closes the popup and
        // redraws the selected list.
        tvP33Ok?.setOnClickListener {
            hintSelectPersonPop()
            adapterSelect?.notifyDataSetChanged()
        }

        // Requests the current page. The popup itself opens from succSellOrder2 once a successful
        // response arrives.
        findViewById<TextView>(R.id.tv_p75_query_worker).setOnClickListener {
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            workPersonList()
        }

        // Select-all replaces the whole selection with the loaded rows, which drops workers added
        // by profile or scan that are not among them. Clear empties the selection entirely. Both
        // paths flip the flag and the button label.
        tvP33All?.setOnClickListener {
            if (isAll == 0) {
                isAll = 1
                tvP33All?.text = "清空"
                process01Select.clear()
                process01Select.addAll(process01)
                for (resultBean in process01) {
                    resultBean.setSelect(2)
                }
                adapter?.notifyDataSetChanged()
            } else if (isAll == 1) {
                process01Select.clear()
                for (resultBean in process01) {
                    resultBean.setSelect(1)
                }
                adapter?.notifyDataSetChanged()
                isAll = 0
                tvP33All?.text = "全选"
            }
        }

        // A bill number is required before photos; it is kept in numLC for the intent built in
        // checkGXNumExit.
        findViewById<LinearLayout>(R.id.ll_p75_photo).setOnClickListener {
            //添加相册
            numLC = findViewById<EditText>(R.id.et_p75_lx_num).text.toString().trim { it <= ' ' }
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }

        findViewById<EditText>(R.id.et_p75_scaner_worker)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                // The text is read after each edit, so a scanner that types character by character
                // produces many calls; the delayed post below keeps only the last one.
                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    if (!UIUtils.isNull(text)) {
                        KLog.e(javaClass, "exception", text)
                        if (!isChange) {
                            UIUtils.showToastDefault("当前不可切换")
                            return
                        }
                        // Each non-empty text change schedules a lookup with the text at that
                        // moment, 500 ms later. An earlier pending lookup is cancelled first.
                        val scanField = findViewById<EditText>(R.id.et_p75_scaner_worker)
                        scanWorkerTask?.let { scanField.removeCallbacks(it) }
                        // The task captures the full field text. addWorkerHttp then splits it on
                        // whitespace to pick the worker number.
                        val task = Runnable { addWorkerHttp(text) }
                        scanWorkerTask = task
                        scanField.postDelayed(task, 500)
                    }
                }
            })

        // The camera path for adding a worker is gated by isChange in the same way. Its result
        // reaches addWorkerHttp through onActivityResult.
        findViewById<TextView>(R.id.tv_p75_scaner_worker).setOnClickListener {
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val i = Intent(this, ScanCodeHMSActivity::class.java)
            i.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_HAND_CHECK_15_CODE)
            baseStartActivityForResult(i, PROCESS_NUM_REQUEST_CODE_15)
        }
        // Old rows are cleared before validation, so a failed check still leaves the popup list
        // empty for the next run. The fields are checked in the order serial number, bill number,
        // process name.
        findViewById<TextView>(R.id.tv_p75_current_info).setOnClickListener {
            current03Result.clear()
            val g = findViewById<EditText>(R.id.et_p75_gx_name).text.toString().trim { it <= ' ' }
            val l = findViewById<EditText>(R.id.et_p75_lx_num).text.toString().trim { it <= ' ' }
            val s = findViewById<EditText>(R.id.et_p75_ls_num).text.toString().trim { it <= ' ' }
            if (UIUtils.isNull(s)) {
                UIUtils.showToastDefault("请先设置流水号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(l)) {
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(g)) {
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The loading popup is dismissed when the title request ends the chain, or in
            // currentInfo02's callbacks once the second request finishes.
            showHttpPop()
            getCurrentInfo01(g)
        }
        flP73Root?.setOnClickListener { this.hintCurrentPop() }
    }

    /**
     * The process code is required on both paths. Index 3 opens the photo picker with the bill and
     * process code; any other index starts the check.
     */
    private fun checkGXNumExit(index: Int) {
        val num = findViewById<EditText>(R.id.et_p75_gx_num).text.toString().trim { it <= ' ' }
        if (UIUtils.isNull(num)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (index == 3) {
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_HAND_CHECK)
            intent.putExtra("FROM_PARAM_NUM_LC", numLC)
            intent.putExtra("FROM_PARAM_NUM_GX", num)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp()
        }
    }

    /**
     * 首检 开始
     */
    private fun startTypeHttp() {
        val fbillno = findViewById<EditText>(R.id.et_p75_lx_num).text.toString().trim { it <= ' ' }
        val fItemIDNumber =
            findViewById<EditText>(R.id.et_p75_gx_num).text.toString().trim { it <= ' ' }
        val fseqno = findViewById<EditText>(R.id.et_p75_ls_num).text.toString().trim { it <= ' ' }
        var Time = findViewById<EditText>(R.id.et_p75_error_time).text.toString().trim { it <= ' ' }
        val ftoolnum =
            findViewById<EditText>(R.id.et_p75_tools_num).text.toString().trim { it <= ' ' }
        val fentrytext1 =
            findViewById<EditText>(R.id.et_p75_machine_num).text.toString().trim { it <= ' ' }
        val FQty = findViewById<EditText>(R.id.et_p75_num).text.toString().trim { it <= ' ' }
        if (UIUtils.isNull(fbillno)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请设置员工")
            return
        }
        if (UIUtils.isNull(fItemIDNumber)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(FQty)) {
            UIUtils.showToastDefault("请设置首检数量")
            return
        }
        if (UIUtils.isNull(fentrytext1)) {
            UIUtils.showToastDefault("请设置加工机台")
            return
        }
        // An empty error time is sent as "0" instead of being rejected.
        if (UIUtils.isNull(Time)) {
            Time = "0"
        }
        // Joins the photo URLs with commas and no trailing separator. ["a", "b", "c"] becomes
        // "a,b,c", and an empty list gives "".
        val fphotopath = StringBuilder()
        if (mPhotoUrl.isNotEmpty()) {
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {
                    fphotopath.append(mPhotoUrl[i])
                } else {
                    fphotopath.append(mPhotoUrl[i]).append(",")
                }
            }
        }
        val map: MutableMap<String, Any?> = HashMap()
        map["Fname"] = UIUtils.getUserBean().getStrUser()
        map["fbillno"] = fbillno
        map["fphotopath"] = fphotopath.toString()
        map["fgxcode"] = fItemIDNumber
        map["ftoolnum"] = ftoolnum
        map["fentrytext1"] = fentrytext1
        map["time"] = Time
        map["FQty"] = FQty
        map["fseqno"] = fseqno
        // Only the first selected worker is sent, whatever the size of the selection. The
        // emptiness check above keeps this index valid.
        map["userid"] = process01Select[0].fNumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/shouDongStart"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succStartCheck(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroStartCheck(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroStartCheck(e: Throwable) {
        UIUtils.showToastDefault(e.message)
    }

    /**
     * The screen closes only when code is 200, but the server message is shown as a toast either
     * way.
     */
    private fun succStartCheck(t: String) {
        val jsonObject = JSON.parseObject(t)
        val code = jsonObject["code"] as Int
        if (code == 200) finish()
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    /**
     * get work person information
     */
    private fun workPersonList() {
        val map: MutableMap<String, Any?> = HashMap()
        map["fname"] = ""
        map["limit"] = "10"
        map["page"] = mPageNum
        workerJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succSellOrder2(t)
            }
            .catch { throwable ->
                KLog.e(javaClass, "exception", throwable.message)
                erroSellOrder2(throwable)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Ends any pull-to-refresh, then merges the page into process01. A full page of 10 leaves
     * load-more open; a shorter page ends it. With 23 workers the pages return 10, 10 and 3, and
     * the third closes paging. With exactly 20, a third empty page closes it.
     */
    private fun succSellOrder2(t: String) {
        stopRefresh()
        val bean = JSON.parseObject(t, WorkerInfoBean::class.java)
        val code = bean.code
        if (code == 200) {
            val result = bean.result

            if (isRefresh) {
                process01.clear()
                isRefresh = false
            }
            // The empty-state check runs before the page is appended, so the retry view appears
            // only when both the existing list and the new page are empty.
            if (process01.isEmpty()) {
                stateView?.showContent()
                if (result == null || result.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (result != null && result.isNotEmpty()) {
                process01.addAll(result)
                adapter?.notifyDataSetChanged()
            }
            if (result != null && result.size == 10) {
                adapter?.loadMoreModule?.loadMoreComplete()
            } else {
                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
            // Called after every successful page, including load-more pages. showSelectPersonPop
            // returns early while the popup is already showing.
            showSelectPersonPop()
        } else {
            UIUtils.showToastDefault(bean.message)
        }
    }

    private fun erroSellOrder2(throwable: Throwable?) {
        // A failed refresh also clears isRefresh, so a later load-more page appends instead of
        // wiping the list.
        stopRefresh()
        isRefresh = false
        UIUtils.showToastDefault(throwable!!.message)
    }

    /**
     * 获取销售订单信息03
     */
    private fun workProcess01() {
        val map: MutableMap<String, Any?> = HashMap()
        map["GXFBillNo"] = processNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succSellOrder3(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder3(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder3(t: String) {
        if (UIUtils.isNull(t)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val bean = JSON.parseObject(t, ProcessSellOrderBean::class.java)
        if (bean.code == 200) {
            process03 = bean.result
            setStartText()
        } else {
            UIUtils.showToastDefault(bean.message)
        }
    }

    private fun erroSellOrder3(throwable: Throwable?) {
        UIUtils.showToastDefault(throwable!!.message)
    }

    /**
     * Writes the first result's FHourYC, formatted by getNumBigDecimal and nullClear, into the
     * error-time field that startTypeHttp sends as "time".
     */
    private fun setStartText() {
        if (process03 == null || process03!!.isEmpty()) {
            UIUtils.showToastDefault("①数据返回异常")
            return
        }
        val resultBean = process03!![0]
        findViewById<EditText>(R.id.et_p75_error_time).setText(
            UIUtils.nullClear(
                UIUtils.getNumBigDecimal(
                    resultBean.FHourYC.toString() + ""
                )
            )
        )
    }

    /**
     * A result with no intent changes nothing, so backing out of a scanner leaves every field as
     * it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        when (requestCode) {
            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // The previous photo list is dropped even when the new result is empty. The count
                // label is updated either way.
                mPhotoUrl.clear()
                val stringArrayListExtra = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (stringArrayListExtra != null && stringArrayListExtra.isNotEmpty()) {
                    mPhotoUrl.addAll(stringArrayListExtra)
                }
                findViewById<TextView>(R.id.tv_p75_photo).text =
                    String.format("共上传 %s 张图", mPhotoUrl.size)
            }

            // A scanned worker follows the same lookup as typed input, without the 500 ms delay.
            PROCESS_NUM_REQUEST_CODE_15 -> {
                val res = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                if (!UIUtils.isNull(res)) {
                    addWorkerHttp(res!!)
                }
            }

            // An empty tool scan returns early and keeps the previous tool number.
            PROCESS_TOOL_REQUEST_CODE -> {
                val tools = data.getStringExtra(TOOL_SCANER_RESULT_DATA)
                if (UIUtils.isNull(tools)) return
                findViewById<EditText>(R.id.et_p75_tools_num).setText(tools)
            }

            // The bill number is kept in processNum because workProcess01 reads it from there, not
            // from the field.
            PROCESS_NUM_REQUEST_CODE -> {
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (processNum != null && !processNum!!.isEmpty()) {
                    findViewById<EditText>(R.id.et_p75_lx_num).setText(processNum)
                    workProcess01()
                }
            }

            // Stored and shown, then its process name is looked up to fill et_p75_gx_name.
            PROCESS_NUM_REQUEST_CODE_02 -> {
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (processGXNum == null || processGXNum!!.isEmpty()) return
                findViewById<EditText>(R.id.et_p75_gx_num).setText(processGXNum)
                getGXNameHttp(processGXNum)
            }

            // A serial number lookup can overwrite the bill number, process code and name already
            // entered.
            PROCESS_NUM_REQUEST_CODE_03 -> {
                val linSh = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                if (linSh != null && !linSh.isEmpty()) {
                    findViewById<EditText>(R.id.et_p75_ls_num).setText(linSh)
                    getFlowOrderInfo(linSh)
                }
            }
        }
    }

    /**
     * The popup is created on first use and reused. Loaded rows whose fNumber is already selected
     * are marked checked, so reopening reflects the earlier choices. The select-all toggle is
     * reset on every open.
     */
    private fun showSelectPersonPop() {
        if (pop == null) {
            pop = PopupWindow(inflate!!, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (pop == null || pop!!.isShowing) return
        if (process01Select.isNotEmpty()) {
            for (select in process01Select) {
                for (resultBean in process01) {
                    if (select.fNumber == resultBean.fNumber) {
                        resultBean.setSelect(2)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
        isAll = 0
        tvP33All?.text = "全选"

        pop?.showAtLocation(
            findViewById<ImageView>(R.id.iv_p75_back),
            Gravity.CENTER,
            0,
            0
        )
    }

    /**
     * 隐藏
     */
    private fun hintSelectPersonPop() {
        if (pop != null && pop!!.isShowing) {
            pop?.dismiss()
            process01.clear()
            mPageNum = 1
        }
    }

    /**
     * Cancels the pending page first so an old response cannot append after the reset, then
     * reloads page 1 with replace semantics.
     */
    private fun refreshData() {
        workerJob?.cancel()
        mPageNum = 1
        isRefresh = true
        workPersonList()
    }

    /**
     * Advances the page before requesting it. succSellOrder2 appends the rows because isRefresh is
     * false.
     */
    override fun onLoadMore() {
        mPageNum++
        workPersonList()
    }

    /**
     * The refresh layout is required here; it comes from the inflated picker layout in initView.
     */
    private fun stopRefresh() {
        if (refreshLayout!!.isRefreshing) {
            refreshLayout?.isRefreshing = false
        }
    }

    /**
     * 获取工单/流水号信息
     */
    private fun getFlowOrderInfo(fseqnos: String) {
        val map: MutableMap<String, Any?> = HashMap()
        map["orderno"] = fseqnos
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succFlow(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroFlow(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroFlow(e: Throwable?) {
        UIUtils.showToastDefault(e?.message)
    }

    /**
     * Overwrites the bill number, process code and process name with server values, where
     * nullClear handles missing ones. A 200 reply with no result only shows a toast.
     */
    private fun succFlow(t: String) {
        if (UIUtils.isNull(t)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val bean = JSON.parseObject(t, FlowNumBean::class.java)
        val code = bean.code
        if (code == 200) {
            val result = bean.result
            if (result == null) {
                UIUtils.showToastDefault("②流水号查询结果为空")
                return
            }
            findViewById<EditText>(R.id.et_p75_lx_num).setText(UIUtils.nullClear(result.fBillNo))
            findViewById<EditText>(R.id.et_p75_gx_num).setText(UIUtils.nullClear(result.fItemIDNumber))
            findViewById<EditText>(R.id.et_p75_gx_name).setText(UIUtils.nullClear(result.fItemIDName))
        } else {
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * 获取工序代码-信息
     */
    private fun getGXNameHttp(gxid: String?) {
        val map: MutableMap<String, Any?> = HashMap()
        map["gxcode"] = gxid
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succGXName(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroGXName(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroGXName(e: Throwable?) {
        UIUtils.showToastDefault(e?.message)
    }

    /**
     * A blank name, or an empty result, leaves the name field unchanged without a message.
     */
    private fun succGXName(t: String) {
        if (UIUtils.isNull(t)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val bean = JSON.parseObject(t, GXNameQueryBean::class.java)
        val code = bean.code
        if (code == 200) {
            val result = bean.result
            if (result == null || result.isEmpty()) return
            val fname = result[0].fName
            if (!UIUtils.isNull(fname)) {
                findViewById<EditText>(R.id.et_p75_gx_name).setText(fname)
            }
        } else {
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * 获取当前工序信息
     */
    private fun currentInfo02() {
        val fbillno = findViewById<EditText>(R.id.et_p75_lx_num).text.toString().trim { it <= ' ' }
        val gxfname = findViewById<EditText>(R.id.et_p75_gx_name).text.toString().trim { it <= ' ' }
        if (UIUtils.isNull(fbillno)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(gxfname)) {
            UIUtils.showToastDefault("请设置工序代码或工序名称")
            return
        }
        val map: MutableMap<String, Any?> = HashMap()
        map["fbillno"] = fbillno
        map["gxfname"] = gxfname
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                dismissHttpPop()
                succCurrent02(t)
            }
            .catch { throwable ->
                KLog.e(javaClass, "exception", throwable.message)
                dismissHttpPop()
                erroCurrent02(throwable)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCurrent02(throwable: Throwable?) {
        UIUtils.showToastDefault(throwable!!.message)
    }

    /**
     * 获取当前标题01
     */
    private fun getCurrentInfo01(gxfname: String?) {
        val map: MutableMap<String, Any?> = HashMap()
        map["gxfname"] = gxfname
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succCurrent01(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                dismissHttpPop()
                erroCurrent01(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCurrent01(e: Throwable?) {
        UIUtils.showToastDefault(e?.message)
    }

    /**
     * Only a 200 reply with at least one title continues to currentInfo02, after replacing
     * current01Result. Every other outcome dismisses the loading popup and stops.
     */
    private fun succCurrent01(t: String) {
        if (UIUtils.isNull(t)) {
            dismissHttpPop()
            UIUtils.showToastDefault("返回数据异常")
            return
        }
        val bean = JSON.parseObject(t, CurrentBean::class.java)
        if (bean.code == 200) {
            val result = bean.result
            if (result != null && result.isNotEmpty()) {
                current01Result.clear()
                current01Result.addAll(result)
                currentInfo02()
            } else {
                dismissHttpPop()
            }
        } else {
            dismissHttpPop()
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * Parses "value" into an ordered key-to-value map and looks up each title's key. For example,
     * "A#1@B#2" gives {A=1, B=2}. With titles ["Len/A", "Wid/C"], the rows are (Len, 1) and (Wid,
     * null).
     */
    private fun succCurrent02(t: String) {
        val linkedHashMap: MutableMap<String, String> = LinkedHashMap()
        val jsonObject = JSON.parseObject(t)
        val value = jsonObject["value"] as String?

        // "value" holds entries separated by '@', each entry is "key#value"
        if (!UIUtils.isNull(value)) {
            val strings = value!!.split("@")
            if (strings.isNotEmpty()) {
                for (string in strings) {
                    if (!UIUtils.isNull(string)) {
                        // Entries without '#' are skipped. Any text after a second '#' is dropped,
                        // and a repeated key keeps its last value.
                        val parts = string.split("#")
                        if (parts.size > 1) {
                            linkedHashMap[parts[0]] = parts[1]
                        }
                    }
                }
            }
        }
        // When nothing parses, the server message is shown. current03Result then stays empty, so
        // the generic toast below follows as well.
        if (linkedHashMap.isEmpty()) {
            UIUtils.showToastDefault(jsonObject["message"] as String)
        } else {
            if (current01Result.isNotEmpty()) {
                for (title in current01Result) {
                    if (!UIUtils.isNull(title)) {
                        val parts = title.split("/")
                        // split always returns at least one element, so parts[0] is safe to read
                        // before the size check. Titles with an empty label or key add no row.
                        if (!UIUtils.isNull(parts[0]) && parts.size > 1 && !UIUtils.isNull(parts[1])) {
                            val result = linkedHashMap[parts[1]]
                            // A title whose key is absent from the map still adds a row, with a
                            // null value.
                            current03Result.add(Current03Bean(parts[0], result, 11))
                        }
                    }
                }
            }
        }
        // The popup opens only when at least one row was built.
        if (current03Result.isNotEmpty()) {
            currentAdapter?.notifyDataSetChanged()
            showCurrentPop()
        } else {
            UIUtils.showToastDefault("异常")
        }
    }

    /**
     * 通过员工工号添加员工
     */
    private fun addWorkerHttp(workerNum: String) {
        val person = workerNum.split("\\s+".toRegex()).toTypedArray()
        val fnumber = if (person.size == 1) person[0] else person[1]
        val map: MutableMap<String, Any?> = HashMap()
        map["fnumber"] = fnumber
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(map)
            .toFlow<String>()
            .onEach { t ->
                KLog.e(javaClass, "exception", t)
                succWorker(t)
            }
            .catch { e ->
                KLog.e(javaClass, "exception", e.message)
                erroWorker(e)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroWorker(e: Throwable?) {
        UIUtils.showToastDefault(e?.message)
    }

    /**
     * Appends the first match as a new bean holding only name and number. No check is made against
     * the existing selection, so scanning the same worker twice adds two rows.
     */
    private fun succWorker(t: String) {
        if (UIUtils.isNull(t)) {
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val bean = JSON.parseObject(t, WorkerInfoBean::class.java)
        val code = bean.code
        if (code == 200) {
            val result = bean.result
            if (result != null && result.isNotEmpty()) {
                val resultBean = ResultBean(
                    0,
                    "",
                    0,
                    result[0].fName,
                    result[0].fNumber,
                    "",
                    "",
                    ""
                )
                process01Select.add(resultBean)
                adapterSelect?.notifyDataSetChanged()
            } else {
                UIUtils.showToastDefault("没有查询到当前员工")
            }
        } else {
            UIUtils.showToastDefault(bean.message)
        }
    }

    /**
     * Created on first use around currentInflate and reused. A second call while it is showing
     * does nothing, and the adapter was already notified by the caller.
     */
    private fun showCurrentPop() {
        if (popCurrent == null) {
            popCurrent = PopupWindow(currentInflate!!, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent == null || popCurrent!!.isShowing) return
        popCurrent?.showAtLocation(
            findViewById<ImageView>(R.id.iv_p75_back),
            Gravity.CENTER,
            0,
            0
        )
    }

    private fun hintCurrentPop() {
        if (popCurrent != null && popCurrent!!.isShowing) popCurrent!!.dismiss()
    }

    /**
     * Dismisses both popups before super.onDestroy so their windows are not left attached to a
     * destroyed activity.
     */
    override fun onDestroy() {
        hintSelectPersonPop()
        hintCurrentPop()
        super.onDestroy()
    }

    private fun initData() {
    }

    /**
     * Request codes route scanner, tool and photo results in onActivityResult. The string
     * constants are the extra keys under which those results are read back.
     */
    companion object {
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
        private const val PROCESS_NUM_REQUEST_CODE = 9
        private const val PROCESS_NUM_REQUEST_CODE_02 = 10
        private const val PROCESS_NUM_REQUEST_CODE_03 = 11
        private const val PROCESS_NUM_REQUEST_CODE_15 = 15
        private const val PROCESS_TOOL_REQUEST_CODE = 17
        const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA"
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
    }
}
