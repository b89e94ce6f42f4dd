/*
 * Collects a completion report for a flow sheet and process code, checks the quantities, and posts
 * it to /api/inside/works/add. The flow sheet and process code can come from the launching intent,
 * scan results, picker activities or typing. Text watchers wait 500 ms and then start lookups that
 * fill the process name, machine number and abnormal time, and set the fields numTotal, numBP and
 * numLPTotal. Completion workers and receivers are chosen from a paged popup list, from
 * worker-code scans, or from the user profile, and isChange decides whether the completion worker
 * may be replaced. setNumLP and startTypeHttp apply the same deduction rule to the good count when
 * isKbp is 1, and both read the quantity fields that the flow-order lookup sets.
 */
package com.MibeNex.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.Worker02SelectAdapter
import com.MibeNex.app.adapter.WorkerAddCompleteAdapter
import com.MibeNex.app.adapter.WorkerSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.MachineNumBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.github.nukc.stateview.StateView

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_add_process_complete_no_start.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 完工流程填报
 */
class AddProcessCompleteNOStartActivity : BaseActivity(), OnLoadMoreListener {

    /**
     * Process code last scanned, picked or typed; machineNumHttp only sends a request when both
     * this and processNum are non-blank.
     */
    private var processGXNum: String? = ""//工序代码
    /**
     * Flow sheet number used by both lookups in workProcess01; set by the flow-sheet watcher, the
     * scan result and setJumpText.
     */
    private var processNum: String? = ""//流程单
    /**
     * Good quantity already recorded for the flow sheet (mxFQtyLP); subtracted when the deduction
     * recomputes the good count.
     */
    private var numLPTotal = "0"//历史良品
    /**
     * Chooses which list a popup pick fills: INDEX_01 for completion workers, INDEX_02 for
     * receivers. It stays -1 until a picker is first opened, and while it is -1 a pick changes
     * neither list.
     */
    private var loadCurrent = -1
    /**
     * Planned quantity (fQtyJH) of the flow sheet; it is the base of the deduction formula and,
     * when getCompanyShortName returns 8, the ceiling for good plus defective.
     */
    private var numTotal = "0"//总量
    /**
     * One-based page for the worker popup list; onLoadMore raises it and erroSellOrder2 rolls it
     * back when a later page fails.
     */
    private var mPageNum = 1
    /**
     * Remaining allowance, computed as totalseofqtybak minus fyyqtybak. Methods that read the
     * defective field declare a local numBP, so they reach this field as this.numBP.
     */
    private var numBP = "0"//补偿
    private var numLC = ""//流程单

    private var adapterSelect: WorkerSelectAdapter? = null

    private var adapter02Select: Worker02SelectAdapter? = null

    private var pop: PopupWindow? = null

    /**
     * Completion workers shown on the form; submission sends only the entry at index 0.
     */
    private val process01Select = ArrayList<WorkerInfoBean.ResultBean>()
    /**
     * Receivers shown on the form; submission accepts none or exactly one.
     */
    private val process02Select = ArrayList<WorkerInfoBean.ResultBean>()

    private var stateView: StateView? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    private var flContent: FrameLayout? = null
    private var flP33Root: FrameLayout? = null
    private var rvP33Root: RecyclerView? = null
    /**
     * Popup content view, inflated once in initView and handed to the PopupWindow when the popup
     * is first shown.
     */
    private var inflate: View? = null

    /**
     * Order rows from getSorderMsg; only the first row is read, by setStartText.
     */
    private val process03 = ArrayList<ProcessSellOrderBean.ResultBean>()
    /**
     * Rows backing the popup adapter; pages are appended, and the list is cleared when a refresh
     * succeeds.
     */
    private val process01 = ArrayList<WorkerInfoBean.ResultBean>()

    private var adapter: WorkerAddCompleteAdapter? = null

    /**
     * Changed only by tapping ll_p389_deduct, and sent unchanged as iskbp.
     */
    private var isKbp = 0// 是否扣除不良 0 不扣除 1扣除 默认不扣除

    /**
     * When false, the delete icon, the worker picker, worker scanning and typed worker codes are
     * blocked. The receiver list is not gated by it.
     */
    private var isChange = false//是否可以切换人员

    /**
     * Set by refreshData so that the next successful page replaces process01 instead of appending
     * to it; cleared on success, on a server error code and on failure.
     */
    private var isRefresh = false

    /**
     * Company flags read in initData; either one forces isChange to true, and beiXiang also shows
     * the defect-reason button.
     */
    private var beiXiang = false

    private var yiXinYing = false

    /**
     * Photo URLs returned by the photo picker; startTypeHttp joins them with commas into
     * fphotopath.
     */
    private val mPhotoUrl = ArrayList<String>()

    /**
     * Request codes route results in onActivityResult and must stay distinct from one another; the
     * string constants are extra keys shared with the activities launched from here.
     */
    companion object {
        const val PROCESS_NUM_REQUEST_CODE = 9
        const val PROCESS_NUM_REQUEST_CODE_02 = 10
        const val PROCESS_NUM_REQUEST_CODE_05 = 22
        const val PROCESS_NUM_REQUEST_CODE_15 = 15
        const val LX_NUM_REQUEST_CODE = 20
        const val GX_NUM_REQUEST_CODE = 21
        const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
        const val ERROR_REASON_REQUEST_CODE = 19

        // Values stored in loadCurrent while the popup is open.
        const val INDEX_01 = 11

        const val INDEX_02 = 12

        const val GOODS_LIST_SCANER_RESULT_DATA =
            "GOODS_LIST_SCANER_RESULT_DATA"

        const val GOODS_LIST_SCANER_RESULT_DATA_02 =
            "GOODS_LIST_SCANER_RESULT_DATA_02"

        const val GOODS_LIST_SCANER_RESULT_DATA_15 =
            "GOODS_LIST_SCANER_RESULT_DATA_15"

        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"

        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"

        const val ERROR_REASON_DATA = "ERROR_REASON_DATA"

        const val GX_NUM_BEAN = "GX_NUM_BEAN"

        const val JUMP_ADD_COMPLETE_BEAN = "JUMP_ADD_COMPLETE_BEAN"
    }

    /**
     * initView must run first, because initData notifies adapterSelect and initListener attaches
     * listeners to the adapters and popup views that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_process_complete_no_start)
        initView()
        initData()
        initListener()
    }

    @SuppressLint("InflateParams", "NotifyDataSetChanged", "SetTextI18n")
    private fun initView() {
        // Inflated with a null root because the view becomes PopupWindow content, so the following
        // lookups search this view and not the activity layout.
        inflate = View.inflate(this, R.layout.select_person_add_complete_layout, null)
        flContent = inflate?.findViewById<FrameLayout>(R.id.fl_p69_sw_root) as FrameLayout
        refreshLayout = inflate?.findViewById<SwipeRefreshLayout>(R.id.sw_p69_sw_refresh) as SwipeRefreshLayout
        flP33Root = inflate?.findViewById<FrameLayout>(R.id.fl_p69_root) as FrameLayout
        rvP33Root = inflate?.findViewById<RecyclerView>(R.id.rv_p69_root) as RecyclerView
        // StateView wraps flContent. The retry resource is the empty_data layout, so showRetry
        // shows the empty state, and tapping it reloads page one.
        stateView = StateView.inject(flContent!!)
        stateView?.setRetryResource(R.layout.empty_data)
        refreshLayout?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue))
        rvP33Root?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = WorkerAddCompleteAdapter(R.layout.worker_add_complete_item_layout, process01)
        // With auto load-more on, scrolling to the end calls onLoadMore on this activity.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvP33Root?.adapter = adapter

        //选择人员 -完工人
        rv_p389_query_worker.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapterSelect = WorkerSelectAdapter(R.layout.select_worker_item_layout, process01Select)
        // Registering the delete icon is what lets the item-child listener in initListener receive
        // its taps.
        adapterSelect?.addChildClickViewIds(R.id.iv_p36_delect)
        rv_p389_query_worker.adapter = adapterSelect

        //接收人员
        rv_p389_received_name.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter02Select = Worker02SelectAdapter(R.layout.select_worker_item_layout, process02Select)
        adapter02Select?.addChildClickViewIds(R.id.iv_p36_delect)
        rv_p389_received_name.adapter = adapter02Select
    }

    /**
     * Fills the completion worker and process fields from the launching intent when it is present,
     * otherwise from the logged-in user's profile.
     */
    private fun initData() {
        beiXiang = UIUtils.isBeiXiang()
        yiXinYing = UIUtils.isYiXinYing()

        //跳转传入 - 员工 工序名
        val arrayExtra = intent.getStringArrayListExtra(JUMP_ADD_COMPLETE_BEAN)
        // A non-empty list from the launching activity takes priority; isChange then stays false
        // unless a company flag sets it below.
        if (null != arrayExtra && arrayExtra.isNotEmpty()) {
            process01Select.clear()
            setJumpText(arrayExtra)
        } else {
            val userBean = UIUtils.getUserBean()
            // Switching is allowed only when the profile lacks an employee code or name; with both
            // present, that user is preloaded as the only completion worker.
            isChange = UIUtils.isNull(userBean.fempcode) || UIUtils.isNull(userBean.fempname)
            if (!isChange) {
                process01Select.clear()
                val resultBean = WorkerInfoBean.ResultBean(
                    0,
                    "",
                    0,
                    userBean.fempname,
                    userBean.fempcode,
                    "",
                    "",
                    ""
                )
                process01Select.add(resultBean)
            }
            et_p389_gx_num.setText(userBean.fgxcode)
            et_p389_gx_name.setText(userBean.fgxname)
        }
        // Runs after either branch, so the preloaded or launch-supplied worker appears in the
        // list.
        adapterSelect?.notifyDataSetChanged()

        // Runs after the profile rule, so for these companies it overrides a locked profile.
        if (beiXiang || yiXinYing) isChange = true

        if (beiXiang) {
            iv_p389_reason_add.visibility = View.VISIBLE//不良原因
        } else {
            iv_p389_reason_add.visibility = View.GONE//不良原因
        }
    }

    @SuppressLint(
        "SetTextI18n", "NotifyDataSetChanged", "DefaultLocale", "UseCompatLoadingForDrawables"
    )
    /**
     * Wires every control. Most actions either start a picker or scanner whose result arrives in
     * onActivityResult, or edit a field whose watcher starts a debounced lookup.
     */
    private fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                refreshData()
            }
        })

        refreshLayout?.setOnRefreshListener { refreshData() }

        iv_p389_back.setOnClickListener {
            finish()
        }

        //流程单 NumLXActivity
        tv_p389_lx_num.setOnClickListener {
            val intent = Intent(this, NumLXActivity::class.java)
            // The extra tells the shared picker which screen it serves; the chosen sheet comes
            // back under SELL_PERSON_REQUEST_BEAN.
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_ADD_COMPLETE_FROM_NO_START)
            baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE)
        }

        //工序 NumGXActivity
        tv_p389_gx_num.setOnClickListener {
            // The process picker needs the current flow sheet, which it receives as FROM_BEAN.
            val numLX = et_p389_lx_num.text.toString().trim()
            if (UIUtils.isNull(numLX)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_ADD_COMPLETE_FROM_NO_START)
            intent.putExtra("FROM_BEAN", numLX)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }

        iv_p389_reason_add.setOnClickListener {
            //不良原因
            //ErrorReasonActivity
            val intent = Intent(this, ErrorReasonActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", ErrorReasonActivity.ADD_CONTACT_SELL_PERSON_NO_START)
            baseStartActivityForResult(intent, ERROR_REASON_REQUEST_CODE)
        }

        //完工 checkGXNumExit
        tv_p389_complete_work.setOnClickListener {
            //防止多次触发
            if (!UIUtils.clickForbidDouble()) return@setOnClickListener
            // Index 1 means submit; checkGXNumExit first requires both the flow sheet and the
            // process code.
            checkGXNumExit(1)
        }

        //扫一扫流程单
        iv_p389_camera.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_NO_START)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }

        //扫一扫工序
        iv_p389_camera_02.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_NO_START)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }

        //扫码枪
        iv_p389_camera_05.setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_07_CODE_NO_START)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_05)
        }

        // A pick replaces the target list with that single worker, and the popup closes whichever
        // list was targeted.
        adapter?.setOnItemClickListener { _, _, position ->
            val resultBean = process01[position]
            when (loadCurrent) {
                INDEX_01 -> {
                    process01Select.clear()
                    process01Select.add(resultBean)
                    adapterSelect?.notifyDataSetChanged()
                }

                INDEX_02 -> {
                    process02Select.clear()
                    process02Select.add(resultBean)
                    adapter02Select?.notifyDataSetChanged()
                }
            }
            hintSelectPersonPop()
        }

        adapterSelect?.setOnItemChildClickListener { _, view, position ->
            val id = view.id
            if (id == R.id.iv_p36_delect) {
                if (!isChange) {
                    UIUtils.showToastDefault("当前不可切换")
                    return@setOnItemChildClickListener
                }
                // Removing row 0 of three calls notifyItemRangeChanged(0, 2), so the shifted rows
                // rebind with their new positions for later delete taps.
                process01Select.removeAt(position)
                adapterSelect?.notifyItemRemoved(position)
                adapterSelect?.notifyItemRangeChanged(
                    position, process01Select.size - position
                )
            }
        }

        adapter02Select?.setOnItemChildClickListener { _, view, position ->
            val id = view.id
            if (id == R.id.iv_p36_delect) {
                // Receiver deletion has no isChange check.
                process02Select.removeAt(position)
                adapter02Select?.notifyItemRemoved(position)
                adapter02Select?.notifyItemRangeChanged(
                    position, process02Select.size - position
                )
            }
        }

        // Tapping the backdrop around the list closes the popup without changing either selection.
        flP33Root?.setOnClickListener {
            hintSelectPersonPop()
        }

        //选择完工人
        tv_p389_query_worker.setOnClickListener {
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            // loadCurrent is set before loading and showing, so showSelectPersonPop clears the
            // right list and the pick lands in it.
            loadCurrent = INDEX_01
            //拉取数据
            refreshData()
            //显示弹窗
            showSelectPersonPop()
        }

        //选择接收人
        tv_p389_query_received_name.setOnClickListener {
            // The receiver list is not cleared on opening; a pick still replaces it.
            loadCurrent = INDEX_02
            //拉取数据
            refreshData()
            //显示弹窗
            showSelectPersonPop()
        }

        ll_p389_photo.setOnClickListener {
            //照片上传 SelectedPhotoActivity
            numLC = et_p389_lx_num.text.toString().trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            // Index 3 opens the photo picker with the flow sheet and process code.
            checkGXNumExit(3)
        }

        et_p389_scaner_worker.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // A scanner that types "A1" and then "A12" within 500 ms schedules two checks, but
            // only the one whose captured text still matches the field sends a request, so "A12"
            // is looked up once.
            override fun afterTextChanged(s: Editable) {//工人扫码
                val num = s.toString()
                KLog.e(javaClass, "exception", num)
                // The isChange check runs on every change, before any delay, so typing into a
                // locked form only shows the toast.
                if (!isChange) {
                    UIUtils.showToastDefault("当前不可切换")
                    return
                }
                if (!UIUtils.isNull(num)) {
                    et_p389_scaner_worker.postDelayed(
                        {
                            if (num == et_p389_scaner_worker.text.toString()) {
                                addWorkerHttp(num)//请求网络
                            }
                        }, 500
                    )
                }
            }

        })

        tv_p389_scaner_worker.setOnClickListener {
            //扫一扫
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_15_CODE_NO_START)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_15)
        }


        // Both quantity fields must be filled before the deduction can be toggled.
        ll_p389_deduct.setOnClickListener {
            //良品
            val numErr = et_p389_error_num.text.toString().trim()
            val numSus = et_p389_succ_num.text.toString().trim()
            if (UIUtils.isNull(numSus)) {
                UIUtils.showToastDefault("请填写良品数量")
                return@setOnClickListener
            }
            if (UIUtils.isNull(numErr)) {
                UIUtils.showToastDefault("请填写不良品数量")
                return@setOnClickListener
            }
            // Switching back to 0 leaves the recomputed good count in the field, because setNumLP
            // with isKbp 0 writes the field's own value back.
            when (isKbp) {
                0 -> {
                    isKbp = 1
                    iv_p389_deduct.setImageResource(R.mipmap.blue_checkbox_press)
                }

                1 -> {
                    isKbp = 0
                    iv_p389_deduct.setImageResource(R.mipmap.blue_checkbox_normal)
                }
            }
            setNumLP()
        }
        et_p389_error_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // There is no text comparison here, so every edit schedules its own setNumLP call 500
            // ms later.
            override fun afterTextChanged(s: Editable?) {//不良品数量回调
                et_p389_error_num.postDelayed(
                    {
                        setNumLP()
                    }, 500
                )
            }

        })

        et_p389_lx_num.addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun afterTextChanged(s: Editable) {//流程单号
                val num = s.toString()
                // Clearing the field leaves processNum at its previous value.
                if (!UIUtils.isNull(num)) {
                    processNum = num
                    KLog.e(javaClass, "exception", processNum)
                    et_p389_lx_num.postDelayed(
                        {
                            // workProcess01 reads processNum when it runs, so every call scheduled
                            // by a burst of keystrokes queries the latest text.
                            workProcess01()
                        }, 500
                    )
                }
            }
        })

        et_p389_gx_num.addTextChangedListener(object : TextWatcher {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun afterTextChanged(s: Editable) {//工序
                val num = s.toString()
                // Clearing the field leaves processGXNum at its previous value.
                if (!UIUtils.isNull(num)) {
                    processGXNum = num
                    KLog.e(javaClass, "exception", processGXNum)
                    et_p389_gx_num.postDelayed(
                        {
                            // The process-name lookup and the machine lookup both run on every
                            // non-empty change after the delay.
                            getGXNameHttp(processGXNum)//查询工序名
                            machineNumHttp()
                        }, 500
                    )
                }
            }
        })
    }

    /**
     * 判断流程单号与工序代码是否填写，之后上传图片或者完工上报
     */
    private fun checkGXNumExit(index: Int) {
        // numLP here holds the flow sheet text, not a good count.
        val numLP = et_p389_lx_num.text.toString().trim()
        val numGX = et_p389_gx_num.text.toString().trim()

        if (UIUtils.isNull(numLP)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }

        if (UIUtils.isNull(numGX)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }

        // Any index other than 1 or 3 passes the checks and then does nothing.
        when (index) {
            1 -> {//完工上报
                //网络上传
                startTypeHttp()
            }

            3 -> {//照片上传
                val intent = Intent(this, SelectedPhotoActivity::class.java)
                intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_COMPLETE_NO_START)
                intent.putExtra("FROM_PARAM_NUM_LC", numLP)
                intent.putExtra("FROM_PARAM_NUM_GX", numGX)
                baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
            }
        }
    }

    /**
     * 开始填报
     */
    private fun startTypeHttp() {
        // Checks run in this order: flow sheet, at least one worker, process code, good quantity.
        // Blank abnormal time is sent as "0".
        val numLP = et_p389_lx_num.text.toString().trim()
        val numGX = et_p389_gx_num.text.toString().trim()
        var numRT = et_p389_error_time.text.toString().trim()
        val numRR = et_p389_error_other.text.toString().trim()
        val numTM = et_p389_machine_num.text.toString().trim()
        val numBC = et_p389_error_name.text.toString().trim()
        var numBP = et_p389_error_num.text.toString().trim()
        var numLP2 = et_p389_succ_num.text.toString().trim()

        if (UIUtils.isNull(numLP)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }

        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请设置员工")
            return
        }

        if (UIUtils.isNull(numGX)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(numRT)) {
            numRT = "0"
        }

        if (UIUtils.isNull(numLP2)) {
            UIUtils.showToastDefault("请填写良品数量")
            return
        }

        // 良品数量加上不良品数量，不能超过可接收数量
        if (8 == UIUtils.getCompanyShortName()) {
            val bigNumBP = BigDecimal(if (UIUtils.isNull(numBP)) "0" else numBP)
            val bigNumLP = BigDecimal(if (UIUtils.isNull(numLP2)) "0" else numLP2)
            //检测不良品与良品数量之和不能超过 可接收数量
            if (bigNumBP.add(bigNumLP).compareTo(BigDecimal(numTotal)) > 0) {
                UIUtils.showToastDefault("良品与不良品数量之和超过可接收数量，请修改！！！")
                return
            }
        }

        //构建 - 完工人
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请添加完工员工")
            return
        }

        // Only the first selected worker is sent, as zhiyuanname and userid, and both of its
        // values must be non-blank.
        val fNumber = process01Select[0].fNumber
        val fName = process01Select[0].fName

        if (UIUtils.isNull(fNumber) || UIUtils.isNull(fName)) {
            UIUtils.showToastDefault("请补充当前员工信息")
            return
        }

        //构建 - 接收人
        var strName = ""
        // No receivers sends an empty fjjr; one receiver sends that receiver's name; two or more
        // block submission.
        if (process02Select.isNotEmpty()) {
            if (1 == process02Select.size) {
                strName = UIUtils.nullClear(process02Select[0].fName)//单个
            } else {
                UIUtils.showToastDefault("请确定只有一个接收员工")
                return
            }
        }

        if (UIUtils.isNull(numBP)) {
            numBP = "0"
        }

        if (UIUtils.isNull(numLP2)) {
            numLP2 = "0"
        }

        // this.numBP is the allowance field; the local numBP declared above holds the defective
        // text.
        val bigNumBC = BigDecimal(this.numBP)
        val bigNumTotal = BigDecimal(numTotal)
        var bigNumLP = BigDecimal(numLP2)
        val bigNumBP = BigDecimal(numBP)
        var needNum = BigDecimal.ZERO
        // With isKbp 0, fqtybak is 0 and the typed good count is sent unchanged.
        when (isKbp) {
            0 -> {//不扣除
                KLog.e(javaClass, "exception", bigNumLP.toString())
            }

            1 -> {//扣除
                val compare = bigNumBC.compareTo(bigNumBP)
                // compare > -1 means allowance >= defective: the defective count goes into fqtybak
                // and the good count is kept.
                if (compare > -1) {//当补偿量不低于不良品数量时
                    needNum = bigNumBP
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                } else {//当补偿量低于不良品数量时
                    needNum = bigNumBC
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                    // Example: total 100, allowance 5, defective 8, historical good 30 gives 100 +
                    // 5 − 8 − 30 = 67 good, with fqtybak 5.
                    bigNumLP = bigNumTotal.add(bigNumBC).subtract(bigNumBP)
                        .subtract(BigDecimal(numLPTotal))
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                }
            }
        }

        // A result of zero is accepted; only a negative good count blocks the request.
        if (bigNumLP.compareTo(BigDecimal.ZERO) > -1) {

            val strBuilder = StringBuilder()
            var strLP = ""

            // Example: ["a", "b"] becomes "a,b"; with no photos, fphotopath is an empty string.
            if (mPhotoUrl.isNotEmpty()) {
                val size = mPhotoUrl.size
                for (i in 0 until size) {
                    if (i == mPhotoUrl.size - 1) {
                        strBuilder.append(mPhotoUrl[i])
                    } else {
                        strBuilder.append(mPhotoUrl[i]).append(",")
                    }
                }
            }

            strLP = strBuilder.toString()

            // The progress popup is dismissed by both succStartCheck and erroStartCheck.
            showHttpPop()

            val hashMap = hashMapOf<String, Any?>()
            // fname carries the logged-in user's strUser, while the reporting employee goes in
            // zhiyuanname and userid.
            hashMap["fname"] = UIUtils.getUserBean().strUser
            hashMap["fbillno"] = numLP
            hashMap["fphotopath"] = strLP
            hashMap["ftoolnum"] = ""
            hashMap["fnumber"] = numGX
            hashMap["lpsl"] = UIUtils.getNumBigDecimal(bigNumLP)
            hashMap["blpsl"] = numBP
            hashMap["blpnr"] = numBC
            hashMap["fqtybak"] = UIUtils.getNumBigDecimal(needNum)
            hashMap["fentrytext1"] = numTM
            hashMap["fjjr"] = strName
            hashMap["dateyc"] = numRT
            hashMap["ycremark"] = numRR
            hashMap["iskbp"] = isKbp
            hashMap["hbren"] = ""
            hashMap["fbatchno"] = ""
            hashMap["zhiyuanname"] = fName
            hashMap["zhijiewangong"] = 7
            hashMap["userid"] = fNumber

            // launchIn(lifecycleScope) ties the request to the activity, so it is cancelled when
            // the activity is destroyed.
            RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/works/add"))
                .addAll(hashMap)
                .toFlow<String>()
                .onEach {
                    KLog.e(javaClass, "exception", it)
                    succStartCheck(it)
                }
                .catch {
                    KLog.e(javaClass, "exception", it.message)
                    erroStartCheck(it)
                }
                .launchIn(lifecycleScope)
        } else {
            UIUtils.showToastDefault("良品数量不能小于0")
        }
    }

    /**
     * Closes the progress popup and shows the failure message; the form stays as it was, so the
     * user can retry.
     */
    private fun erroStartCheck(error: Throwable) {
        dismissHttpPop()
        UIUtils.showToastLong(error.message)
    }

    /**
     * fastjson's JSONObject is a Map, so code and message are read by key. A code of 200 closes
     * the screen, and the message is shown in every case.
     */
    private fun succStartCheck(responses: String) {
        dismissHttpPop()
        val jsonObj = JSON.parseObject(responses)
        val maps = jsonObj as Map<String, Any>
        val isSuccess = maps["code"] as Int == 200
        if (isSuccess) finish()
        UIUtils.showToastLong(maps["message"] as String?)
    }

    /**
     * 获取报工员工列表
     */
    private fun workPersonList() {
        // Fetches one page of ten employees with an empty name filter; succSellOrder2 appends or
        // replaces rows depending on isRefresh.
        val hashMap = hashMapOf<String, Any?>()
        hashMap["fname"] = ""
        hashMap["limit"] = "10"
        hashMap["page"] = mPageNum

        // The job is kept so that refreshData can cancel a page still in flight before requesting
        // page one.
        workerJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(hashMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder2(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder2(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * On a non-200 code, isRefresh is reset and process01 is left as it was.
     */
    private fun succSellOrder2(responses: String?) {
        stopRefresh()
        if (null != responses && responses.isNotEmpty()) {
            val processSellOrderResponsesBean =
                JSON.parseObject(responses, WorkerInfoBean::class.java)
            val code = processSellOrderResponsesBean.code
            if (null == code || 200 != code) {
                isRefresh = false
                UIUtils.showToastDefault(processSellOrderResponsesBean.message)
            } else {
                val resultBeanList = processSellOrderResponsesBean.result
                if (isRefresh) {
                    process01.clear()
                    isRefresh = false
                }
                // The content view is shown first; if the list is still empty and the page brought
                // nothing, the empty retry view replaces it.
                if (process01.isEmpty()) {
                    stateView?.showContent()
                    if (null == resultBeanList || resultBeanList.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }
                if (null != resultBeanList && resultBeanList.isNotEmpty()) {
                    process01.addAll(resultBeanList)
                    adapter?.notifyDataSetChanged()
                }

                // Exactly ten rows means another page may exist. Fewer, or none, ends load-more,
                // so a total that is an exact multiple of ten ends one request later, on an empty
                // page.
                if (null != resultBeanList && 10 == resultBeanList.size) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
        } else {
            UIUtils.showToastDefault("null of responses")
        }
    }

    /**
     * Only a failed later page rolls back mPageNum and marks load-more failed; a failed first page
     * just stops the spinner.
     */
    private fun erroSellOrder2(error: Throwable) {
        stopRefresh()
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(error.message)
    }


    /**
     * Starts two independent requests for the same flow sheet, and either may finish first. The
     * first fills the abnormal time; the second sets numTotal, numBP and numLPTotal.
     */
    private fun workProcess01() {
        val hashMap = hashMapOf<String, Any?>()
        hashMap["GXFBillNo"] = processNum

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
            .addAll(hashMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder3(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder3(it)
            }
            .launchIn(lifecycleScope)
        // The sheet's quantities (total, allowance, historical good) come from the flow order
        // lookup, as in AddProcessCompleteActivity.succFlow.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno"))
            .addAll(hashMapOf<String, Any?>("typeno" to 1, "orderno" to processNum))
            .toFlow<String>()
            .onEach {
                val beanTotal = JSON.parseObject(it, FlowNumBean::class.java)
                // A non-200 code or a null result leaves the three quantity fields at their
                // previous values.
                val resultDTO = (if (beanTotal?.code == 200) beanTotal.result else null) ?: return@onEach
                numTotal = UIUtils.getNumBigDecimal(resultDTO.fQtyJH)
                // Example: totalseofqtybak 12 and fyyqtybak 5 give numBP "7".
                numBP = BigDecimal(UIUtils.getNumBigDecimal(resultDTO.totalseofqtybak))
                    .subtract(BigDecimal(UIUtils.getNumBigDecimal(resultDTO.fyyqtybak.toString()))).stripTrailingZeros().toPlainString()
                numLPTotal = UIUtils.getNumBigDecimal(resultDTO.mxFQtyLP.toString())
            }
            .catch { erroSellOrder3(it) }
            .launchIn(lifecycleScope)
    }

    /**
     * A non-200 code is ignored without a toast, leaving process03 unchanged.
     */
    private fun succSellOrder3(responses: String?) {
        if (UIUtils.isNull(responses)) return
        val processSellOrderResponsesBean =
            JSON.parseObject(responses, ProcessSellOrderBean::class.java)

        if (200 == processSellOrderResponsesBean.code) {
            process03.clear()
            process03.addAll(processSellOrderResponsesBean.result)
            setStartText()
        }
    }

    private fun erroSellOrder3(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    @SuppressLint("SetTextI18n")
    private fun setStartText() {
        if (process03.isNotEmpty() && process03.size >= 1) {
            val resultBean = process03[0]

            val strTime = UIUtils.getNumBigDecimal(resultBean.FHourYC.toString())
            et_p389_error_time.setText(UIUtils.nullClear(strTime))
        }
    }

    /**
     * The popup is created on first use, filling the screen with the inflated list view. Opening
     * it for INDEX_01 first empties the completion workers, so the pick replaces them.
     */
    private fun showSelectPersonPop() {
        if (null == pop) {
            pop = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (null != pop && !pop!!.isShowing) {
            if (loadCurrent == INDEX_01) {
                process01Select.clear()
                adapterSelect?.notifyDataSetChanged()
            }
            // The anchor view only supplies the window token; the popup is centred with no offset.
            pop!!.showAtLocation(iv_p389_back, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Safe to call when the popup was never created or is already hidden.
     */
    private fun hintSelectPersonPop() {
        if (null != pop && pop!!.isShowing) {
            pop!!.dismiss()
        }
    }

    private var workerJob: Job? = null
    /**
     * Cancelling the old job stops a late response from an earlier page from being appended after
     * the reset.
     */
    private fun refreshData() {//下拉刷新
        workerJob?.cancel()
        mPageNum = 1
        isRefresh = true
        workPersonList()
    }

    /**
     * Moves to the next page; erroSellOrder2 restores the page number if this request fails.
     */
    override fun onLoadMore() {
        mPageNum++
        workPersonList()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh() {
        if (null != refreshLayout) {
            if (refreshLayout!!.isRefreshing) {
                refreshLayout!!.isRefreshing = false
            }
        }
    }

    @SuppressLint("DefaultLocale", "SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (null == data) return
        when (requestCode) {
            PROCESS_NUM_REQUEST_CODE -> { //扫描流程单
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processNum)) return
                // setText also fires the flow-sheet watcher, which schedules its own workProcess01
                // call 500 ms later.
                et_p389_lx_num.setText(processNum)
                //拉取流程单 工序数据
                workProcess01()
                //拉取机台数据
                machineNumHttp()
            }

            PROCESS_NUM_REQUEST_CODE_02 -> {
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (UIUtils.isNull(processGXNum)) return
                // setText also fires the process-code watcher, which schedules another name lookup
                // and machine lookup.
                et_p389_gx_num.setText(processGXNum)
                //根据工序代码获取工序名称
                getGXNameHttp(processGXNum)
                //拉取机台数据
                machineNumHttp()
            }

            LX_NUM_REQUEST_CODE -> {
                // This local val hides the field; the field is updated by the flow-sheet watcher
                // that setText triggers.
                val processNum = data.getStringExtra(SELL_PERSON_REQUEST_BEAN) ?: return
                if (UIUtils.isNull(processNum)) return
                //显示流程单号
                et_p389_lx_num.setText(processNum)
                //选择流程单后 再次拉取工序数据
                workProcess01()
            }

            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // Earlier photos are dropped before the new list is checked, so an empty result
                // leaves no URLs to send, and the count label shows that.
                mPhotoUrl.clear()
                val listPhoto = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!listPhoto.isNullOrEmpty()) mPhotoUrl.addAll(listPhoto)
                val strUploadCount = String.format("共上传 %s 张图", mPhotoUrl.size)
                tv_p389_photo.text = strUploadCount
            }

            PROCESS_NUM_REQUEST_CODE_05 -> {//扫码枪扫描数量
                // A scanned quantity is added to the current good count: "20" plus "5" gives "25".
                // Text that BigDecimal cannot parse only shows a toast.
                val strSucc = data.getStringExtra(GX_NUM_BEAN)
                if (UIUtils.isNull(strSucc)) return
                val strNumGoodAdd = et_p389_succ_num.text.toString().trim()
                if (UIUtils.isNull(strNumGoodAdd)) {
                    et_p389_succ_num.setText(strSucc)
                } else {
                    try {
                        val addNumBig = BigDecimal(strNumGoodAdd).add(BigDecimal(strSucc))
                        val strNumGoodAddFinal = UIUtils.getNumBigDecimal(addNumBig)
                        et_p389_succ_num.setText(strNumGoodAddFinal)
                    } catch (exception: NumberFormatException) {
                        exception.printStackTrace()
                        UIUtils.showToastDefault("只可扫描良品数量 ！！！")
                    }
                }
            }

            PROCESS_NUM_REQUEST_CODE_15 -> {//扫码添加员工
                val numWorker = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                val strRemindBuilder = String.format("%s-", numWorker)
                KLog.e(javaClass, "exception", strRemindBuilder)
                // Scanned codes go through the same whitespace split and lookup as typed codes.
                if (numWorker == null || UIUtils.isNull(numWorker)) return
                addWorkerHttp(numWorker)//请求网络
            }

            ERROR_REASON_REQUEST_CODE -> {//不良原因
                val strError = data.getStringExtra(ERROR_REASON_DATA)
                // Replaces any existing defect-reason text instead of adding to it.
                if (strError == null || UIUtils.isNull(strError)) return
                et_p389_error_name.setText(strError)
            }

            GX_NUM_REQUEST_CODE -> {//工序代码
                val strCode = data.getStringExtra(GX_NUM_BEAN)
                if (strCode == null || UIUtils.isNull(strCode)) return
                // setText fires the process-code watcher as well, which repeats the name lookup
                // and also requests the machine number.
                et_p389_gx_num.setText(strCode)
                getGXNameHttp(strCode)
            }
        }
    }

    /**
     * 设置跳转传入的值
     */
    private fun setJumpText(arrayExtra: ArrayList<String>) {
        // Expects at least seven entries: 0 is the flow sheet, 1 the process code, 2 and 3 the
        // worker fields, 4 the process name and 6 the last bean slot.
        processGXNum = arrayExtra[1]
        et_p389_gx_num.setText(processGXNum)
        et_p389_gx_name.setText(arrayExtra[4])

        // processGXNum and processNum are both assigned before machineNumHttp runs below, so its
        // blank check passes.
        processNum = arrayExtra[0]
        et_p389_lx_num.setText(processNum)

        // The name and number go in the same constructor slots that succWorker fills with fName
        // and fNumber.
        val resultBean = WorkerInfoBean.ResultBean(
            0,
            "",
            0,
            arrayExtra[2],
            arrayExtra[3],
            "",
            "",
            arrayExtra[6]
        )
        process01Select.add(resultBean)
        //拉取机台数据
        machineNumHttp()
    }

    /**
     * 获取机台 numLX numGX
     */
    private fun machineNumHttp() {
        // Returns silently until both the flow sheet and the process code are set.
        if (UIUtils.isNull(processNum) || UIUtils.isNull(processGXNum)) return
        val hashMap = hashMapOf<String, Any?>()
        hashMap["fbillno"] = processNum
        hashMap["code"] = processGXNum
        hashMap["Fname"] = UIUtils.getUserBean().fname

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/getFEntryText1"))
            .addAll(hashMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succMachineNum(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroMachineNum(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Clearing the field means a machine number from an earlier sheet is not submitted after a
     * failed lookup.
     */
    private fun erroMachineNum(error: Throwable) {
        et_p389_machine_num.setText("")
        UIUtils.showToastDefault(error.message)
    }

    @SuppressLint("SetTextI18n")
    private fun succMachineNum(responses: String?) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("机台号获取为空")
            return
        }
        val machineNumBean =
            JSON.parseObject(responses, MachineNumBean::class.java)

        if (200 == machineNumBean.code) {
            val result = machineNumBean.result
            if (result.size < 1) {
                UIUtils.showToastDefault("机台号获取为空")
                return
            }
            val nameMachine = result[0].FEntryText1
            et_p389_machine_num.setText(UIUtils.nullClear(nameMachine))
        }
    }

    /**
     * 根据工序代码查询工序名称
     */
    private fun getGXNameHttp(processGXNum: String?) {
        // Always sends a request, even with a null or blank code; succGXName handles the reply.
        val hashMap = hashMapOf<String, Any?>()
        hashMap["gxcode"] = processGXNum

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
            .addAll(hashMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succGXName(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroGXName(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroGXName(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    @SuppressLint("SetTextI18n")
    private fun succGXName(responses: String?) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("查询不到对应的工序名称")
            return
        }
        val processSellOrderResponsesBean =
            JSON.parseObject(responses, GXNameQueryBean::class.java)
        val code = processSellOrderResponsesBean.code
        if (null == code || 200 != code) {
            UIUtils.showToastDefault(processSellOrderResponsesBean.message)
        } else {
            val resultBeanList = processSellOrderResponsesBean.result
            if (null != resultBeanList && resultBeanList.isNotEmpty()) {
                val name = resultBeanList[0].fName
                // A blank name keeps whatever process name is already shown.
                if (!UIUtils.isNull(name)) et_p389_gx_name.setText(name)
            }
        }
    }

    /**
     * addPerson
     */
    private fun addWorkerHttp(numWorker: String) {
        // A single token is used as it is, otherwise the second token: "ab 1001" gives "1001", "
        // 1001" splits to ["", "1001"] and also gives "1001", and "a b c" gives "b".
        val match = "\\s+".toRegex().split(numWorker)
        val strEnd = if (match.size == 1) {
            match[0]
        } else {
            match[1]
        }

        val hashMap = hashMapOf<String, Any?>()
        hashMap["fnumber"] = strEnd

        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan"))
            .addAll(hashMap)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succWorker(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroWorker(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroWorker(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    /**
     * Adds the first matching employee to the completion workers, rejecting a duplicate with a
     * toast.
     */
    private fun succWorker(responses: String?) {
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val processSellOrderResponsesBean =
            JSON.parseObject(responses, WorkerInfoBean::class.java)
        val code = processSellOrderResponsesBean.code
        if (null == code || 200 != code) {
            UIUtils.showToastDefault(processSellOrderResponsesBean.message)
        } else {
            val resultBeanList = processSellOrderResponsesBean.result
            if (null != resultBeanList && resultBeanList.isNotEmpty()) {
                val resultBean = WorkerInfoBean.ResultBean(
                    0,
                    "",
                    0,
                    resultBeanList[0].fName,
                    resultBeanList[0].fNumber,
                    "",
                    "",
                    resultBeanList[0].fSCEmpcode
                )
                // Whether a duplicate is caught depends on how ResultBean defines equals.
                if (!process01Select.contains(resultBean)) {
                    process01Select.add(resultBean)
                    adapterSelect?.notifyDataSetChanged()
                } else {
                    UIUtils.showToastDefault("当前员工已经添加 ！！！")
                }
            } else {
                UIUtils.showToastDefault("没有查询到当前员工")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setNumLP() {
        val numBP = et_p389_error_num.text.toString().trim()
        val numLP2 = et_p389_succ_num.text.toString().trim()
        if (UIUtils.isNull(numLP2)) {
            UIUtils.showToastDefault("请填写良品数量")
            return
        }
        val strBP = if (UIUtils.isNull(numBP)) {
            "0"
        } else {
            numBP
        }
        // As in startTypeHttp, this.numBP is the allowance, and the local numBP is the defective
        // text.
        val bigNumBC = BigDecimal(this.numBP)
        val bigNumTotal = BigDecimal(numTotal)
        var bigNumLP = BigDecimal(numLP2)
        val bigNumBP = BigDecimal(strBP)
        when (isKbp) {
            0 -> {//不扣除
                KLog.e(javaClass, "exception", bigNumLP.toString())
            }

            1 -> {//扣除
                val compare = bigNumBC.compareTo(bigNumBP)
                if (compare > -1) {//当补偿量不低于不良品数量时
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                } else {//当补偿量低于不良品数量时
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                    // Example: total 50, allowance 2, defective 6, historical good 10 gives 50 + 2
                    // − 6 − 10 = 36.
                    bigNumLP = bigNumTotal.add(bigNumBC).subtract(bigNumBP)
                        .subtract(BigDecimal(numLPTotal))
                    KLog.e(javaClass, "exception", bigNumLP.toString())
                }
            }
        }

        if (bigNumLP.compareTo(BigDecimal.ZERO) > -1) {
            // Writing back strips trailing zeros, so 36.00 is shown as "36". No watcher is
            // attached to this field, so the write does not loop.
            et_p389_succ_num.setText(bigNumLP.stripTrailingZeros().toPlainString())
        } else {
            UIUtils.showToastDefault("良品数量不能小于0")
        }
    }

    override fun onDestroy() {
        // Dismissing before super keeps the popup's window from staying attached after the
        // activity is gone.
        hintSelectPersonPop()
        super.onDestroy()
    }

}
