/*
 * Drives a manual inspection form where the user fills in a process order number, step code and
 * name, serial number, tool, machine, quantity, result and note. Some fields come from scans in
 * ScanCodeHMSActivity, and others from server lookups that those scans start. Every scan returns
 * through onActivityResult, matched by request code, and each result starts the lookup tied to
 * that field. Workers are picked in a full-screen popup backed by a paged list, and a second popup
 * shows current readings built from two chained requests. process01Select is the one list shared
 * by the popup, the on-form selection list, the worker lookups and the final submit. initView must
 * run before initListener, because the listeners attach to views and adapters created there.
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
 * 随机抽检
 */
class RandomCheckActivity : BaseActivity(), OnLoadMoreListener {
    //流程单号扫描结果
    private var processNum: String? = null

    //工序单号扫描结果
    private var processGXNum: String? = null

    //流程单查询结果
    private var process03: List<ProcessSellOrderBean.ResultBean>? = null

    /**
     * Injected into the worker popup's flContent, not into the activity layout, so its content and
     * retry states only cover the worker list.
     */
    private var stateView: StateView? = null
    /**
     * Pull-to-refresh inside the worker popup. stopRefresh dereferences it with !!, so initView
     * must have set it before any worker-list response arrives.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Shows process01 in the popup. Its load-more module calls back into this activity's
     * onLoadMore.
     */
    private var adapter: WorkerAdapter? = null


    //选择的员工数据（针对员工数据以选中和未选中判断）
    private val process01Select: ArrayList<WorkerInfoBean.ResultBean> = arrayListOf()

    //员工列表数据
    private val process01: ArrayList<WorkerInfoBean.ResultBean> = arrayListOf()
    /**
     * Shows process01Select on the main form, so any change to that list needs a notify on this
     * adapter.
     */
    private var adapterSelect: WorkerSelectAdapter? = null
    /**
     * Root of the worker popup. It is inflated once with no parent so its child views can be
     * looked up before any PopupWindow exists.
     */
    private var inflate: View? = null
    /**
     * Created lazily by the first showSelectPersonPop and then reused for the activity's whole
     * life.
     */
    private var pop: PopupWindow? = null
    private var flContent: FrameLayout? = null
    /**
     * Backdrop of the worker popup. Tapping it behaves exactly like the cancel and confirm
     * buttons.
     */
    private var flP33Root: FrameLayout? = null
    private var rvP33Root: RecyclerView? = null
    private var tvP33Cancle: TextView? = null
    private var tvP33Ok: TextView? = null

    //是否允许切换员工
    private var isChange = false
    /**
     * Label switches between the select-all and clear texts in step with isAll.
     */
    private var tvP33All: TextView? = null
    private var isAll = 0//全选标志位 0-未全选 1-全选状态
    /**
     * Root of the current-readings popup, inflated in initView like the worker popup.
     */
    private var currentInflate: View? = null
    /**
     * Created lazily by showCurrentPop and reused afterwards.
     */
    private var popCurrent: PopupWindow? = null
    private var flP73Root: FrameLayout? = null
    private var rvP73Current: RecyclerView? = null
    /**
     * Shows current03Result inside the current-readings popup.
     */
    private var currentAdapter: CurrentAdapter? = null
    //流程单mrp数据
    private val current01Result: ArrayList<String> = ArrayList()


    /**
     * Rows for the current popup. The read-current click clears it, and succCurrent02 fills it by
     * pairing each title in current01Result with a parsed value.
     */
    private val current03Result: ArrayList<Current03Bean> = ArrayList()

    //判断是否是刷新操作
    private var isRefresh = false
    /**
     * Handle to the in-flight worker-list request. Only workPersonList assigns it, and refreshData
     * cancels it so an old page cannot land after a restart.
     */
    private var workerJob: Job? = null
    /**
     * Sent as the page parameter. It starts at 1, onLoadMore raises it, failLoadMore lowers it
     * after a failed later page, and refreshing or closing the popup sets it back to 1.
     */
    private var mPageNum = 1

    //上传照片
    private val mPhotoUrl = ArrayList<String>()
    /**
     * Process order number captured when the photo entry is tapped. checkGXNumExit(3) forwards it
     * to the photo screen.
     */
    private var numLC: String = ""

    /**
     * Views and adapters are built first, so the listeners registered afterwards find non-null
     * targets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_random_check_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * Does nothing. All setup happens in initView and initListener.
     */
    private fun initData() {
    }

    /**
     * Inflates both popup layouts, looks up their children, wires the three lists to their
     * adapters and pre-fills the form from the logged-in user.
     */
    private fun initView() {
        //电流相关
        currentInflate =
            View.inflate(this@RandomCheckActivity, R.layout.current_pop_layout, null)
        flP73Root = currentInflate?.findViewById(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById(R.id.rv_p73_current)
        //员工相关
        inflate = View.inflate(this@RandomCheckActivity, R.layout.select_person_layout, null)
        flContent = inflate?.findViewById(R.id.fl_p33_sw_root)
        refreshLayout = inflate?.findViewById(R.id.sw_p33_sw_refresh)
        flP33Root = inflate?.findViewById(R.id.fl_p33_root)
        rvP33Root = inflate?.findViewById(R.id.rv_p33_root)
        tvP33Cancle = inflate?.findViewById(R.id.rv_p33_cancle)
        tvP33Ok = inflate?.findViewById(R.id.rv_p33_ok)
        tvP33All = inflate?.findViewById(R.id.tv_p33_all)
        val userBean = UIUtils.getUserBean()
        // If the logged-in user has no employee code or name, the worker choice stays open
        // (isChange true). Otherwise that user becomes the single preselected worker, built with
        // only name and code filled, and every add or remove path refuses changes.
        if (UIUtils.isNull(userBean.fempcode) || UIUtils.isNull(userBean.fempname)) {
            this@RandomCheckActivity.isChange = true
        } else {
            this@RandomCheckActivity.isChange = false
            val resultBean = WorkerInfoBean.ResultBean(
                0, "", 0, userBean.fempname,
                userBean.fempcode, "", "", ""
            )
            process01Select.add(resultBean)
        }
        // Step code and name start from the user profile; later scans or serial lookups overwrite
        // them.
        findViewById<EditText>(R.id.et_p372_gx_num).setText(userBean.fgxcode)
        findViewById<EditText>(R.id.et_p372_gx_name).setText(userBean.fgxname)
        // Needs flContent to be non-null, so the popup layout must contain fl_p33_sw_root.
        stateView = StateView.inject(flContent!!)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshLayout?.setColorSchemeColors(
            UIUtils.getColor(R.color.main_blue)
        )
        rvP33Root?.layoutManager = LinearLayoutManager(this@RandomCheckActivity,LinearLayoutManager.VERTICAL,false)
        // The adapter holds process01 itself, so rows are changed by editing process01 and then
        // notifying the adapter.
        adapter = WorkerAdapter(R.layout.worker_item_layout, process01)
        // Only views registered here reach setOnItemChildClickListener.
        adapter!!.addChildClickViewIds(R.id.iv_p35_select)
        // The adapter calls onLoadMore by itself when the list scrolls near its end.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvP33Root?.adapter = adapter

        findViewById<RecyclerView>(R.id.rv_p372_query_worker).layoutManager = LinearLayoutManager(this@RandomCheckActivity,LinearLayoutManager.VERTICAL,false)
        // Same pattern as above: the list is passed in and edited directly afterwards.
        adapterSelect = WorkerSelectAdapter(R.layout.select_worker_item_layout, process01Select)
        adapterSelect!!.addChildClickViewIds(R.id.iv_p36_delect)
        findViewById<RecyclerView>(R.id.rv_p372_query_worker).adapter = adapterSelect

        rvP73Current?.layoutManager = LinearLayoutManager(this@RandomCheckActivity, RecyclerView.VERTICAL,false)
        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter
        // A UIUtils flag switches the worker button label and whether the extra block below it is
        // shown.
        if(UIUtils.isXingYiTeng()){
            findViewById<TextView>(R.id.tv_p372_query_worker).text = "员工信息"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_p372_query_worker).text = "添加员工"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.VISIBLE
        }
    }

    /**
     * Wires every button, scan entry, list callback and text watcher. It relies on the fields
     * initView assigned.
     */
    private fun initListener() {

        //员工相关
        //无数据重试
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            // Retry and pull-to-refresh both reload the worker list from page 1.
            override fun onRetryClick() {
                refreshData()
            }
        })
        //下拉刷新
        refreshLayout?.setOnRefreshListener {
            refreshData()
        }
        //开始工作
        findViewById<TextView>(R.id.tv_p372_start_work).setOnClickListener {
            // Goes through checkGXNumExit(2), which checks only the step code before startTypeHttp
            // runs its own field checks.
            checkGXNumExit(2)
        }
        //返回
        findViewById<ImageView>(R.id.iv_p372_back).setOnClickListener {
            finish()
        }

        //流程单号扫码
        findViewById<ImageView>(R.id.iv_p372_camera).setOnClickListener {
            // Each scan button passes its own FROM_INDEX_NAME mode and request code, and
            // onActivityResult tells the results apart by that code.
            val intent3 = Intent(this@RandomCheckActivity, ScanCodeHMSActivity::class.java)
            intent3.putExtra(
                "FROM_INDEX_NAME",
                ScanCodeHMSActivity.FROM_HAND_CHECK_CODE_RANDOM
            )
            baseStartActivityForResult(intent3, PROCESS_NUM_REQUEST_CODE)
        }
        //工序单号扫码
        findViewById<ImageView>(R.id.iv_p372_camera_02).setOnClickListener {
            val intent3 = Intent(this@RandomCheckActivity, ScanCodeHMSActivity::class.java)
            intent3.putExtra(
                "FROM_INDEX_NAME",
                ScanCodeHMSActivity.FROM_HAND_CHECK_02_RANDOM
            )
            baseStartActivityForResult(intent3, PROCESS_NUM_REQUEST_CODE_02)
        }
        //员工列表点击事件（切换选中状态并同步已选员工）
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_p35_select) {
                // The position indexes process01 directly because the adapter's data list is
                // process01.
                val bean = process01[position]
                // isSelect 1 means unchecked and 2 means checked; any other value is ignored. For
                // example, tapping a row with isSelect 1 checks it and appends it, and a second
                // tap removes it again.
                when (bean.isSelect) {
                    1 -> {
                        (view as ImageView).setImageResource(R.mipmap.blue_checkbox_press)
                        bean.isSelect = 2
                        process01Select.add(bean)
                    }
                    2 -> {
                        //移除数据
                        for (i in process01Select.indices) {
                            if (process01Select[i].fNumber == bean.fNumber) {
                                process01Select.removeAt(i)
                                break
                            }
                        }
                        bean.isSelect = 1
                        (view as ImageView).setImageResource(R.mipmap.blue_checkbox_normal)
                    }
                    else -> {
                    }
                }
            }
        }

        //刀具相关
        //刀具扫码
        findViewById<TextView>(R.id.tv_p372_tools).setOnClickListener {
            val intent3 = Intent(this@RandomCheckActivity, ScanCodeHMSActivity::class.java)
            intent3.putExtra(
                "FROM_INDEX_NAME",
                ScanCodeHMSActivity.FROM_TOOL_CODE_RANDOM
            )
            baseStartActivityForResult(intent3, PROCESS_TOOL_REQUEST_CODE)
        }

        //流水号扫码
        findViewById<ImageView>(R.id.iv_p372_cameras_03).setOnClickListener {
            val intent3 = Intent(this@RandomCheckActivity, ScanCodeHMSActivity::class.java)
            intent3.putExtra(
                "FROM_INDEX_NAME",
                ScanCodeHMSActivity.FROM_05_RANDOM
            )
            baseStartActivityForResult(intent3, PROCESS_NUM_REQUEST_CODE_03)
        }

        //移除已选员工
        adapterSelect?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_p36_delect) {
                // Removal is blocked while the preselected user is locked in.
                if (!isChange) {
                    UIUtils.showToastDefault("当前不可切换")
                    return@setOnItemChildClickListener
                }
                process01Select.removeAt(position)
                adapterSelect?.notifyItemRemoved(position)
                // Rows after the removed one are rebound so their positions stay right. For
                // example, removing position 1 of 4 leaves 3 rows, so 2 rows starting at position
                // 1 are rebound.
                adapterSelect?.notifyItemRangeChanged(position, process01Select.size - position)
            }
        }
        //取消选择
        tvP33Cancle?.setOnClickListener {
            // Cancel, backdrop and confirm all just close the popup and refresh the form list.
            // Selection changes were already applied live to process01Select, so cancel keeps
            // them.
            hintSelectPersonPop()
            adapterSelect?.notifyDataSetChanged()
        }
        flP33Root?.setOnClickListener {
            hintSelectPersonPop()
            adapterSelect?.notifyDataSetChanged()
        }
        //确认选择
        tvP33Ok?.setOnClickListener {
            hintSelectPersonPop()
            adapterSelect?.notifyDataSetChanged()
        }
        //员工选择
        findViewById<TextView>(R.id.tv_p372_query_worker).setOnClickListener {
            // Loads the current page, and the popup opens once that page arrives successfully.
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            workPersonList()
        }
        //列表中全选/反选
        tvP33All?.setOnClickListener {
            // isAll 0 selects every loaded row and relabels the button; isAll 1 clears everything.
            // For example, with 10 rows loaded, the first tap leaves 10 entries in process01Select
            // and the second leaves 0.
            if (isAll == 0) {
                isAll = 1
                tvP33All?.text = "清空"
                // The selection is replaced by the loaded rows, so workers added by scan or
                // preselected, but not on a loaded page, are dropped. The clear branch empties
                // them as well.
                process01Select.clear()
                process01Select.addAll(process01)
                for (bean in process01) {
                    bean.isSelect = 2
                }
                adapter?.notifyDataSetChanged()
            } else if (isAll == 1) {
                process01Select.clear()
                for (bean in process01) {
                    bean.isSelect = 1
                }
                adapter?.notifyDataSetChanged()
                isAll = 0
                tvP33All?.text = "全选"
            }
        }

        //导入照片
        findViewById<LinearLayout>(R.id.ll_p372_photo).setOnClickListener {
            // Read here so that checkGXNumExit(3) can forward it to the photo screen.
            numLC = findViewById<EditText>(R.id.et_p372_lx_num).text.toString().trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }
        //手动输入员工编号
        findViewById<EditText>(R.id.et_p372_scaner_worker).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Blank text is ignored before any check. The isChange check runs before the delayed
            // lookup is scheduled.
            override fun afterTextChanged(s: Editable) {
                val inputText = s.toString()
                if (UIUtils.isNull(inputText)) {
                    return
                }
                KLog.e(javaClass, "exception", inputText)
                if (!isChange) {
                    UIUtils.showToastDefault("当前不可切换")
                    return
                }
                val et = findViewById<EditText>(R.id.et_p372_scaner_worker)
                // Every text change posts its own lookup 500 ms later, using the text as it was at
                // that moment. The lookup runs only if the text has not changed since.
                et.postDelayed({ if (et.text.toString() == inputText) addWorkerHttp(inputText) }, 500)
            }
        })
        //扫码输入员工编号
        findViewById<TextView>(R.id.tv_p372_scaner_worker).setOnClickListener {
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val intent = Intent(this@RandomCheckActivity, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_CHECK_RANDOM)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_15)
        }
        //读取电流信息
        findViewById<TextView>(R.id.tv_p372_current_info).setOnClickListener {
            // Old rows are cleared before validation, so a repeated read never adds to the
            // previous result.
            current03Result.clear()
            val gxName =
                findViewById<EditText>(R.id.et_p372_gx_name).text.toString().trim()
            val numLC =
                findViewById<EditText>(R.id.et_p372_lx_num).text.toString().trim()
            val numLS =
                findViewById<EditText>(R.id.et_p372_ls_num).text.toString().trim()
            if (UIUtils.isNull(numLS)) {
               UIUtils.showToastDefault("请先设置流水号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(numLC)) {
               UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(gxName)) {
               UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The loading popup shown here is dismissed in the error and empty branches of
            // getCurrentInfo01's handlers, or after the second request returns.
            showHttpPop()
            getCurrentInfo01(gxName)
        }

        //关闭（查看采集电流信息）弹出框
        flP73Root?.setOnClickListener { hintCurrentPop() }
    }

    //照片上传：FROM_INDEX = 21  FROM_PARAM_NUM_LC = 流程单号  FROM_PARAM_NUM_GX = 工序代码
    private fun checkGXNumExit(fromIndex: Int) {
        // Every caller needs a step code, so it is checked once here before either branch.
        val gxNum = findViewById<EditText>(R.id.et_p372_gx_num).text.toString().trim()

        if (UIUtils.isNull(gxNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        // fromIndex 3 opens photo selection; any other value submits the inspection.
        if (fromIndex == 3) {
            //进入照片选择
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_RANDOM)
            intent.putExtra("FROM_PARAM_NUM_LC", numLC)
            intent.putExtra("FROM_PARAM_NUM_GX", gxNum)
            // The chosen photo URLs come back under PHOTO_IMG_SELECT_REQUEST_CODE.
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp()
        }
    }


    //随机抽检
    private fun startTypeHttp() {
        // All form values are read at send time, so they reflect any scan or lookup result that
        // has already landed.
        val lxNum = findViewById<EditText>(R.id.et_p372_lx_num).text.toString().trim()
        val gxNum = findViewById<EditText>(R.id.et_p372_gx_num).text.toString().trim()
        val lsNum = findViewById<EditText>(R.id.et_p372_ls_num).text.toString().trim()
        var fhour = findViewById<EditText>(R.id.et_p372_error_time).text.toString().trim()
        val toolsNum = findViewById<EditText>(R.id.et_p372_tools_num).text.toString().trim()

        val jgjtNum = findViewById<EditText>(R.id.et_p372_machine_num).text.toString().trim()
        val fqty = findViewById<EditText>(R.id.et_p372_num).text.toString().trim()
        val result = findViewById<EditText>(R.id.et_p372_result).text.toString().trim()
        val fnote = findViewById<EditText>(R.id.et_p372_fnote).text.toString().trim()
        // The first failing check shows a toast and stops. Tool number, serial number and note may
        // be empty.
        if (UIUtils.isNull(lxNum)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请设置员工")
            return
        }
        if (UIUtils.isNull(gxNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(fqty)) {
            UIUtils.showToastDefault("请设置巡检数量")
            return
        }
        if (UIUtils.isNull(result)) {
            UIUtils.showToastDefault("请设置巡检结果")
            return
        }
        if (UIUtils.isNull(jgjtNum)) {
            UIUtils.showToastDefault("请设置加工机台")
            return
        }
        // An empty error time is sent as "0".
        if (UIUtils.isNull(fhour)) {
            fhour = "0"
        }
        //多图拼接
        var fphotopath = StringBuilder()
        // Joins the URLs with commas and no trailing comma. For example, [a, b, c] becomes
        // "a,b,c", and an empty list becomes an empty string.
        if (mPhotoUrl.isNotEmpty()) {
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {
                    fphotopath.append(mPhotoUrl[i])
                } else {
                    fphotopath.append(mPhotoUrl[i])
                        .append(",")
                }
            }
        }
        val map = HashMap<String, Any?>()
        map["Fname"] = UIUtils.getUserBean().strUser
        map["fbillno"] = lxNum
        map["fphotopath"] = fphotopath.toString()
        map["fgxcode"] = gxNum
        map["ftoolnum"] = toolsNum
        map["fentrytext1"] = jgjtNum
        map["time"] = fhour
        map["FQty"] = fqty
        map["FResult"] = result
        map["FNote"] = fnote
        map["FFlag"] = 2
        map["fseqno"] = lsNum
        // Only the first selected worker's number is sent, even when several are selected.
        map["userid"] = process01Select[0].fNumber

        // The flow is collected in lifecycleScope. Because onEach sits upstream of catch, an
        // exception thrown inside succStartCheck is also caught and reported by erroStartCheck.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/shouDongStart"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succStartCheck(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroStartCheck(e)
            }.launchIn(lifecycleScope)
    }
    private fun erroStartCheck(error: Throwable) {
        UIUtils.showToastDefault(error.message)

    }
    /**
     * Code 200 closes the screen. The server message is shown as a toast in both cases.
     */
    private fun succStartCheck(responses: String) {
        val jsonObject = JSON.parseObject(responses)
        if(jsonObject["code"] as Int == 200){
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    //查询员工所有数据
    private fun workPersonList() {
        // Requests one page of 10 workers with an empty name filter.
        val map = HashMap<String, Any?>()
        map["fname"] = ""
        map["limit"] = "10"
        map["page"] = mPageNum


        workerJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succSellOrder2(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder2(e)
            }.launchIn(lifecycleScope)
    }

    private fun succSellOrder2(responses: String) {
        // The refresh spinner is stopped before the response code is even looked at.
        stopRefresh()
        val resultBean = responses.let {
            JSON.parseObject(responses, WorkerInfoBean::class.java)
        }
        if (200 == resultBean.code) {
            val resultList = resultBean.result

            // The list is only cleared on a successful refresh response, so old rows stay visible
            // until new ones arrive.
            if (isRefresh) {
                process01.clear()
                isRefresh = false
            }
            // An empty list with an empty page shows the retry view. Otherwise the content view is
            // shown.
            if (process01.isEmpty()) {
                stateView?.showContent()
                if (null == resultList || resultList.isEmpty()) {
                    stateView?.showRetry()
                    adapter?.notifyDataSetChanged()
                }
            }
            if (null != resultList && resultList.isNotEmpty()) {
                process01.addAll(resultList)
                adapter?.notifyDataSetChanged()
            }
            // A full page of 10 means more may follow. For example, a page of 7 ends loading. This
            // 10 must match the limit sent in workPersonList.
            if (null != resultList && resultList.size == 10) {//需要加载更多

                adapter?.loadMoreModule?.loadMoreComplete()
            } else {  //没有更多数据

                adapter?.loadMoreModule?.loadMoreEnd(false)
            }
            // The popup is shown after every successful page. While it is already showing,
            // showSelectPersonPop only marks the selected rows.
            showSelectPersonPop()

        } else {

            // On a server error code, the page counter and refresh flag are rolled back just as on
            // a network error.
            failLoadMore()
            isRefresh = false
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    private fun erroSellOrder2(error: Throwable) {
        stopRefresh()
        failLoadMore()
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Undoes the increment from onLoadMore. For example, if page 3 fails, mPageNum returns to 2 so
     * the next load asks for 3 again. A failure on page 1 leaves it unchanged.
     */
    private fun failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
    }

    //加载流程单确定临时信息
    private fun workProcess01() {
        // Uses processNum from the scan result, not the edit text, so typing an order number by
        // hand does not trigger this lookup.
        val map = HashMap<String, Any?>()
        map["GXFBillNo"] = processNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succSellOrder3(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroSellOrder3(e)
            }.launchIn(lifecycleScope)
    }
    private fun succSellOrder3(responses: String) {
        val resultBean = responses.let {
            JSON.parseObject(responses, ProcessSellOrderBean::class.java)
        }
        if (200 == resultBean.code) {
            process03 = resultBean.result
            setStartText()
        } else {
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    private fun erroSellOrder3(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Fills the error time from the first row's FHourYC. An empty or missing result only shows a
     * toast.
     */
    private fun setStartText() {
        if (null == process03 || process03!!.isEmpty()) {
            UIUtils.showToastDefault("①数据返回异常")
            return
        }
        val bean = process03!![0]
        findViewById<EditText>(R.id.et_p372_error_time).setText(
            UIUtils.nullClear(
                UIUtils.getNumBigDecimal(
                    bean.FHourYC.toString()
                )
            )
        )
    }

    //onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A return with no Intent is dropped whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            PROCESS_NUM_REQUEST_CODE -> {//流程单号扫码结果
                // Each branch reads its own extra key; an empty value leaves the form unchanged.
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (null == processNum || processNum!!.isEmpty()) {
                    return
                }
                findViewById<EditText>(R.id.et_p372_lx_num).setText(processNum)
                // The order number is written first, then its error time is fetched.
                workProcess01()
                return
            }
            PROCESS_NUM_REQUEST_CODE_02 -> {//工序单号扫码结果
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (null == processGXNum || processGXNum!!.isEmpty()) {
                    return
                }
                findViewById<EditText>(R.id.et_p372_gx_num).setText(processGXNum)
                // The step code is written immediately; its name follows from getGXNameHttp.
                getGXNameHttp(processGXNum!!)
                return
            }
            PROCESS_NUM_REQUEST_CODE_03 -> {//流水号扫码结果
                val processNum03 = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                if (null == processNum03 || processNum03.isEmpty()) {
                    return
                }
                findViewById<EditText>(R.id.et_p372_ls_num).setText(processNum03)
                // The serial lookup overwrites the order number, step code and step name,
                // including values scanned earlier.
                getFlowOrderInfo(processNum03)
                return
            }
            PROCESS_NUM_REQUEST_CODE_15 -> {//员工扫码结果
                val processNum15 = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                if(UIUtils.isNull(processNum15)){
                    return
                }
                // Bypasses the text-watcher delay. isChange was already checked before the scanner
                // opened.
                addWorkerHttp(processNum15!!)
                return
            }
            PHOTO_IMG_SELECT_REQUEST_CODE -> {//照片选择
                // The list is cleared first, so returning with no list resets the count label to
                // 0.
                mPhotoUrl.clear()
                val list = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!list.isNullOrEmpty()) mPhotoUrl.addAll(list)
                val str = String.format("共上传 %s 张图", mPhotoUrl.size)
                findViewById<TextView>(R.id.tv_p372_photo).setText(str)
                return
            }
            PROCESS_TOOL_REQUEST_CODE->{
                val toolsNum = data.getStringExtra(TOOL_SCANER_RESULT_DATA)
                if(UIUtils.isNull(toolsNum)){
                    return
                }
                findViewById<EditText>(R.id.et_p372_tools_num).setText(toolsNum)
            }
            else -> {}
        }
    }
    //显示员工选择弹框
    private fun showSelectPersonPop() {
        // The select-all label and flag are reset only on the transition from hidden to shown, not
        // on every page load.
        if (null == pop) {
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Rows already in the selection are marked selected by fNumber, also for pages loaded
        // while the popup is showing. The select-all toggle is reset when the popup is shown.
        if (process01Select.isNotEmpty()) {
            for (resultBean in process01Select) {
                for (resultBean02 in process01) {
                    if (resultBean.fNumber == resultBean02.fNumber) {
                        resultBean02.isSelect = 2
                    }
                }
            }
            adapter?.notifyDataSetChanged()
        }
        // The popup is anchored to the back button, centred and sized to match the parent.
        if (pop != null && !pop!!.isShowing) {
            isAll = 0
            tvP33All?.text = "全选"
            pop!!.showAtLocation(findViewById<ImageView>(R.id.iv_p372_back), Gravity.CENTER, 0, 0)
        }
    }
    //关闭员工选择弹框
    private fun hintSelectPersonPop() {
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
            // Closing the popup empties the loaded list and resets the page, so the next load
            // rebuilds it from the first page.
            process01.clear()
            mPageNum = 1
        }
    }
    //刷新员工数据
    private fun refreshData() {
        // The in-flight request is cancelled first, so an old page cannot append after isRefresh
        // clears the list.
        workerJob?.cancel()
        mPageNum = 1
        isRefresh = true
        workPersonList()
    }
    override fun onLoadMore() {
        // The page is raised before the request; failLoadMore lowers it again on failure.
        mPageNum++
        workPersonList()
    }
    private fun stopRefresh() {
        // Only touches the spinner when it is active.
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.isRefreshing = false
        }
    }
    //查询流水号（将返回的流程单号返回，工序代码和工序名称赋值）
    private fun getFlowOrderInfo(numFlow: String) {
        // Looks up a serial number; the response supplies the order number, step code and step
        // name.
        val map = HashMap<String, Any?>()
        map["orderno"] = numFlow

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succFlow(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroFlow(e)
            }.launchIn(lifecycleScope)
    }
    private fun erroFlow(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }
    /**
     * A blank body, a null result and a non-200 code each show their own toast and leave the
     * fields untouched.
     */
    private fun succFlow(responses: String) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val resultBean = responses.let {
            JSON.parseObject(responses, FlowNumBean::class.java)
        }
        val resultBean02: FlowNumBean.ResultBean?
        if (200 == resultBean.code) {
            resultBean02 = resultBean.result
            if (null == resultBean02) {
                UIUtils.showToastDefault("②流水号查询结果为空")
                return
            }
            findViewById<EditText>(R.id.et_p372_lx_num).setText(UIUtils.nullClear(resultBean02.fBillNo))
            findViewById<EditText>(R.id.et_p372_gx_num).setText(UIUtils.nullClear(resultBean02.fItemIDNumber))
            findViewById<EditText>(R.id.et_p372_gx_name).setText(UIUtils.nullClear(resultBean02.fItemIDName))
        } else {
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    //查询工序名称
    private fun getGXNameHttp(numGX: String) {
        // Looks up the step name for a scanned step code.
        val map = HashMap<String, Any?>()
        map["gxcode"] = numGX
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succGXName(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroGXName(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroGXName(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succGXName(responses: String) {
        val resultBean = responses.let {
            JSON.parseObject(responses, GXNameQueryBean::class.java)
        }
        if (200 == resultBean.code) {
            val resultList = resultBean.result
            if (null == resultList || resultList.isEmpty()) {
                return
            }
            // Only the first result's name is used. An empty list or blank name leaves the field
            // as it was, with no toast.
            val fName = resultList[0].fName
            if (UIUtils.isNull(fName)) {
                return
            }
            findViewById<EditText>(R.id.et_p372_gx_name).setText(fName)
        } else {
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    //获取电流第二步
    private fun currentInfo02() {

        // Re-reads the order number and step name when the second step runs, after the first
        // request has returned.
        val numLc = findViewById<EditText>(R.id.et_p372_lx_num).text.toString().trim()
        val numGxName = findViewById<EditText>(R.id.et_p372_gx_name).text.toString().trim()
        if (UIUtils.isNull(numLc)) {

            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(numGxName)) {

            UIUtils.showToastDefault("请设置工序代码或工序名称")
            return
        }
        val map = HashMap<String, Any?>()
        map["fbillno"] = numLc
        map["gxfname"] = numGxName

        // The second step returns the value string that succCurrent02 pairs with the titles from
        // the first step.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                // The loading popup is dismissed before the result is handled, on both success and
                // failure.
                dismissHttpPop()
                succCurrent02(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                dismissHttpPop()
                erroCurrent02(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroCurrent02(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    //获取电流信息01
    private fun getCurrentInfo01(numGXFname: String) {

        // First step: fetches the title list for the step name; currentInfo02 runs only when that
        // list is non-empty.
        val map = HashMap<String, Any?>()
        map["gxfname"] = numGXFname

        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succCurrent01(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroCurrent01(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroCurrent01(error: Throwable) {
        dismissHttpPop()
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Dismisses the loading popup on every path that does not go on to currentInfo02.
     */
    private fun succCurrent01(responses: String) {
        if (UIUtils.isNull(responses)) {
            dismissHttpPop()
            UIUtils.showToastDefault("返回数据异常")
            return
        }

        val resultBean = responses.let {
            JSON.parseObject(responses, CurrentBean::class.java)
        }
        if (resultBean.code == 200) {
            val result = resultBean.result
            // An empty title list just closes the loading popup, with no toast and no readings
            // popup.
            if (result != null && result.isNotEmpty()) {
                this@RandomCheckActivity.current01Result.clear()
                this@RandomCheckActivity.current01Result.addAll(result)
                this@RandomCheckActivity.currentInfo02()
            } else {
                dismissHttpPop()
            }
        } else {
            dismissHttpPop()
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    private fun succCurrent02(responses: String) {
        // Maps each key to its value; insertion order is kept.
        val value: MutableMap<String,String?> = LinkedHashMap()
        //返回格式：key#value@key#value
        //解析电流
        val cuttent = JSON.parseObject(responses)
        val data = cuttent["value"] as String?
        if (!UIUtils.isNull(data)) {
            // For example, "A#1.2@B#3.4" gives A→1.2 and B→3.4.
            val split1 = data!!.split("@".toRegex()).toTypedArray()
            if (split1.isNotEmpty()) {
                for (split in split1) {
                    if (!UIUtils.isNull(split)) {
                        val split2 = split.split("#".toRegex()).toTypedArray()
                        // Pieces without a "#" are skipped. For "k#v#w" only k→v is kept, and for
                        // a repeated key the later value wins.
                        if (split2.isNotEmpty() && split2.size > 1) {
                            value[split2[0]] = split2[1]
                        }
                    }
                }
            }
        }
        // When nothing could be parsed, the server message is shown instead.
        if (value.isEmpty()) {
            val message = cuttent["message"] as String
            UIUtils.showToastDefault(message)
        } else {
            if (current01Result.isNotEmpty()) {
                for (s in current01Result) {
                    if (!UIUtils.isNull(s)) {
                        // Each title has the form label/key. For example, with titles ["Phase/A",
                        // "X/C"] and the map above, this yields (Phase, 1.2) and (X, null),
                        // because C is not in the map.
                        val split = s.split("/".toRegex()).toTypedArray()
                        if (!UIUtils.isNull(split[0]) && split.size > 1 && !UIUtils.isNull(split[1])) {
                            val valueData: String? = value[split[1]]
                            current03Result.add(
                                Current03Bean(
                                    split[0],
                                    valueData,
                                    11
                                )
                            )
                        }
                    }
                }
            }

        }
        // The readings popup opens only when at least one row was built.
        if (!current03Result.isEmpty()) {
            currentAdapter?.notifyDataSetChanged()
            showCurrentPop()
        } else {
           UIUtils.showToastDefault("异常")
        }

    }

    //根据员工编号获取员工信息，并赋值
    private fun addWorkerHttp(workerNum: String) {
        // Takes the only whitespace-separated token, or else the second one. For example, "ABC
        // 123" and " 123" both send "123".
        val workerNo: String
        val split = workerNum.split("\\s+".toRegex()).toTypedArray()
        workerNo = if (split.size == 1) {
            split[0]
        } else {
            split[1]
        }
        val map = HashMap<String, Any?>()
        map["fnumber"] = workerNo

        // Uses the same endpoint as the paged worker list, filtered by fnumber instead.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(map)
            .toFlow<String>()
            .onEach { s: String ->
                KLog.e(javaClass, "exception", s)
                succWorker(s)
            }.catch { e: Throwable ->
                KLog.e(javaClass, "exception", e.message)
                erroWorker(e)
            }.launchIn(lifecycleScope)
    }

    private fun erroWorker(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succWorker(responses: String) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val resultBean = responses.let {
            JSON.parseObject(responses, WorkerInfoBean::class.java)
        }
        if (200 == resultBean.code) {
            val resultList: List<WorkerInfoBean.ResultBean>? = resultBean.result

            // Appends the first match with only name and number filled. There is no check for a
            // worker who is already selected, so repeating a scan adds that worker again.
            if (null != resultList && resultList.isNotEmpty()) {
                val resultBean1 = WorkerInfoBean.ResultBean(
                    0, "", 0, resultList[0].fName,
                    resultList[0].fNumber, "", "", ""
                )
                process01Select.add(resultBean1)
                adapterSelect?.notifyDataSetChanged()
            } else {
                UIUtils.showToastDefault("没有查询到当前员工")
            }
        } else {
            UIUtils.showToastDefault(resultBean.message)
        }
    }

    //显示采集电流信息弹出框
    private fun showCurrentPop() {
        if (null == popCurrent) {
            popCurrent = PopupWindow(currentInflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Anchored and sized like the worker popup.
        if (popCurrent != null && !popCurrent!!.isShowing) {
            popCurrent!!.showAtLocation(findViewById<ImageView>(R.id.iv_p372_back), Gravity.CENTER, 0, 0)
        }
    }

    //关闭采集电流信息弹出框
    private fun hintCurrentPop() {
        if (popCurrent != null && popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    /**
     * Dismisses both popups while the activity still exists. Closing the worker popup also empties
     * process01 and resets the page.
     */
    override fun onDestroy() {
        hintSelectPersonPop()
        hintCurrentPop()
        super.onDestroy()
    }

    /**
     * Request codes must differ so that onActivityResult can tell the results apart.
     */
    companion object {
        private const val PROCESS_NUM_REQUEST_CODE = 9//流转单号扫码
        private const val PROCESS_NUM_REQUEST_CODE_02 = 10//工序单号扫码
        private const val PROCESS_NUM_REQUEST_CODE_03 = 11//流水单号扫码
        private const val PROCESS_NUM_REQUEST_CODE_15 = 15//员工扫码
        private const val PROCESS_TOOL_REQUEST_CODE = 17//刀具扫码

        /**
         * Extra names read from scanner results in onActivityResult.
         */
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
        const val GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15"
        const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA"

        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16 //照片选择

        /**
         * Extra under which the photo screen's URL list is read.
         */
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
    }
}
