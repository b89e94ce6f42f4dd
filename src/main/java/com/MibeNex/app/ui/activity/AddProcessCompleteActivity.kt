/*
 * Records a completed process step on the shop floor. It collects a flow number, a process code,
 * the completing and receiving workers and the good and bad quantities, fills related fields from
 * server lookups, and posts the result to the works/add endpoint. Text watchers and scan results
 * start the lookups, and their success handlers write back into the same EditTexts, which can fire
 * the watchers again. succFlow stores cumulative quantities as decimal strings, and setNumLP and
 * startTypeHttp read them to derive the good count under the isKbp setting. onCreate must run
 * initView, initData and initListener in that order, because the watchers attach last.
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
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.adapter.Worker02SelectAdapter
import com.MibeNex.app.adapter.WorkerAddCompleteAdapter
import com.MibeNex.app.adapter.WorkerSelectAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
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
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/*
*1.输入流程单号，调用 getFlowOrderInfo 接口，自动获取工序代码和名称
*2.根据工序代码调用 getGXNameHttp 接口，获取工序名称
*3.根据流程单号和工序代码调用 machineNumHttp 接口，获取机台号
* */
class AddProcessCompleteActivity : BaseActivity(), OnLoadMoreListener {
    /**
     * Read once in initData from UIUtils. Together with xingYiTeng, these flags decide which
     * fields are shown, whether the completing worker may be changed, and which lookups run when
     * the screen opens from another screen.
     */
    private var beiXiang = false
    private var yiXinYing = false
    /**
     * Toggled between 0 and 1 only by the ll_p39_deduct click. It is sent as iskbp, and it picks
     * one of three branches in both setNumLP and startTypeHttp.
     */
    private var isKbp = 0//是否扣报 0否 1是
    /**
     * True when the logged-in user has no code or no name, and forced true for beiXiang and
     * yiXinYing. While false, the completing worker cannot be picked, scanned, typed or deleted.
     */
    private var isChange = false //是否可切换
    private var xingYiTeng = false
    /**
     * Inflated once in initView and reused by popCurrent on every show, so the rows in
     * rvP73Current survive between openings until current03Result is cleared.
     */
    private var currentInflate: View? = null //当前信息弹窗布局
    private var flP73Root: FrameLayout? = null
    private var rvP73Current: RecyclerView? = null
    /**
     * Shared by both worker pickers. loadCurrent decides which selected list a tapped row goes
     * into.
     */
    private var inflate: View? = null //选择员工弹窗布局
    private var stateView: StateView? = null
    private var refreshLayout //刷新控件
            : SwipeRefreshLayout? = null
    private var flContent: FrameLayout? = null
    private var flP33Root: FrameLayout? = null
    private var rvP33Root: RecyclerView? = null
    private var adapter: WorkerAddCompleteAdapter? = null
    private var adapterSelect: WorkerSelectAdapter? = null
    private var adapter02Select: Worker02SelectAdapter? = null

    private var pop: PopupWindow? = null
    private var popCurrent: PopupWindow? = null
    private var currentAdapter: CurrentAdapter? = null
    /**
     * Backing list of the picker's WorkerAddCompleteAdapter. It is cleared on the first page of a
     * refresh and appended for later pages.
     */
    private var process01: ArrayList<WorkerInfoBean.ResultBean> = ArrayList()
    /**
     * Completing workers. Only index 0 is submitted, as zhiyuanname and userid, although
     * addWorkerHttp can append more than one.
     */
    private var process01Select: ArrayList<WorkerInfoBean.ResultBean> = java.util.ArrayList()
    /**
     * Receiving workers. Only the name of index 0 is submitted, as fjjr.
     */
    private var process02Select: ArrayList<WorkerInfoBean.ResultBean> = java.util.ArrayList()
    /**
     * Replaced on each successful getSorderMsg response. Only its first entry is read, by
     * setStartText.
     */
    private var process03: ArrayList<ProcessSellOrderBean.ResultBean?> = ArrayList()
    /**
     * Rows shown in the current-info popup. They are cleared only when the current-info button is
     * clicked, and filled by succCurrent02.
     */
    private var current03Result: ArrayList<Current03Bean> = ArrayList()
    /**
     * Label strings from FAppMrpInfoTitle, each expected as "label/key". succCurrent02 turns them
     * into rows.
     */
    private var current01Result: ArrayList<String?> = ArrayList()
    /**
     * Replaced on each photo-selection result. startTypeHttp joins it with commas for fphotopath.
     */
    private var mPhotoUrl: ArrayList<String> = ArrayList()
    private var processGXNum: String? = "" //工序代码
    private var processNum: String? = "" //流程单号
    /**
     * Kept as plain decimal strings because they are fed to BigDecimal. They start at "0", so the
     * arithmetic in setNumLP and startTypeHttp works before succFlow has filled them.
     */
    private var numLPCurrent = "0"
    private var numBLPTotal = "0"
    private var numLPTotal = "0"
    private var isRefresh = false //是否刷新数据
    private var mPageNum = 1 // 当前加载的页数
    /**
     * Holds INDEX_01 (completing worker) or INDEX_02 (receiving worker). It is set before the
     * picker opens and read when a row is tapped.
     */
    private var loadCurrent = -1 // 当前点击的是哪个按钮
    private var numBP = "0"
    private var numTotal = "0" //累计可接收数量
    /**
     * Either -1 or 2, stored through UIUtils.setGroup and reloaded in initData. At 2, succFlow
     * submits by itself and a successful submit keeps the screen open instead of finishing.
     */
    private var indexGroup = -1 //多发人员组
    private var numBPTotal = "0" //累计批复数量
    private var numBPUsed = "0" //已选数量
    /**
     * Read from the flow-number field when the photo button is clicked, and passed to the photo
     * screen as FROM_PARAM_NUM_LC.
     */
    private var numLC = "" //流程单号

    /**
     * setContentView must come before initView, because initView looks up views in the activity
     * layout. initListener comes after initData, so values set by initData do not fire the
     * watchers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_process_complete)
        initView()
        initData()
        initListener()
    }

    companion object {
        /**
         * Each request code here is distinct, which lets onActivityResult route a result to a
         * single branch.
         */
        const val WORKER_REQUEST_CODE = 18 //切换人员
        const val PROCESS_NUM_REQUEST_CODE = 9 //回传数据
        const val GX_NUM_REQUEST_CODE = 21 //返回工序号
        const val PROCESS_NUM_REQUEST_CODE_02 = 10 //回传数据
        const val PROCESS_NUM_REQUEST_CODE_03 = 13 //回传数据
        const val PROCESS_NUM_REQUEST_CODE_05 = 22 //扫描良品数量
        const val PROCESS_TOOL_REQUEST_CODE = 17 //工装扫描
        const val PROCESS_NUM_REQUEST_CODE_15 = 15 //回传数据
        const val PHOTO_IMG_SELECT_REQUEST_CODE = 16 //图片选择
        const val ERROR_REASON_REQUEST_CODE = 19 //不良原因回传
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL" //上传的图片地址
        const val ERROR_REASON_DATA = "ERROR_REASON_DATA" //不良原因回传
        const val WORKER_RESULT_DATA_01 = "WORKER_RESULT_DATA_01" //工人姓名
        const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA" //工装编号
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 =
            "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 =
            "GOODS_LIST_SCANER_RESULT_DATA_03"
        const val GOODS_LIST_SCANER_RESULT_DATA_15 =
            "GOODS_LIST_SCANER_RESULT_DATA_15"
        /**
         * These are markers stored in loadCurrent, not request codes.
         */
        const val INDEX_02 = 12
        const val INDEX_01 = 11
        /**
         * Extra holding a string list that, when present and non-empty, makes initData fill the
         * form through setJumpText instead of from the logged-in user.
         */
        const val JUMP_ADD_COMPLETE_BEAN = "JUMP_ADD_COMPLETE_BEAN" //上个页面传递过来
        const val LX_NUM_REQUEST_CODE = 20 //选择流程单号
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN" //返回的流程单号
        const val GX_NUM_BEAN = "GX_NUM_BEAN" //返回的工序号
    }

    /**
     * Builds the two popup layouts and the three lists. The picker list is paged through its
     * load-more module, and the two selected-worker lists use the same item layout with a delete
     * icon.
     */
    private fun initView() {
        currentInflate = View.inflate(this, R.layout.current_pop_layout, null)
        flP73Root = currentInflate?.findViewById(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById(R.id.rv_p73_current)

        inflate = View.inflate(this, R.layout.select_person_add_complete_layout, null)
        flContent = inflate?.findViewById(R.id.fl_p69_sw_root)
        refreshLayout = inflate?.findViewById(R.id.sw_p69_sw_refresh)
        flP33Root = inflate?.findViewById(R.id.fl_p69_root)
        rvP33Root = inflate?.findViewById(R.id.rv_p69_root)
        // StateView is injected into the picker's content frame, so its empty and retry layouts
        // cover only the list area inside the popup.
        stateView = StateView.inject(flContent as ViewGroup)
        stateView?.setRetryResource(R.layout.empty_data) //空布局
        //设置刷新控件样式
        refreshLayout?.setColorSchemeColors(UIUtils.getColor(R.color.main_blue)) //刷新旋转圈颜色变化
        rvP33Root?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = WorkerAddCompleteAdapter(R.layout.worker_add_complete_item_layout, process01)
        // Reaching the end of the list calls onLoadMore on this activity, which requests the next
        // page.
        adapter?.loadMoreModule?.isAutoLoadMore = true
        adapter?.loadMoreModule?.setOnLoadMoreListener(this)
        rvP33Root?.adapter = adapter


        // This list is in the activity layout, not in the popup. The same variable is reused for
        // the receiving-worker list further down.
        var rvSelect: RecyclerView? = findViewById(R.id.rv_p39_query_worker)
        rvSelect?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterSelect = WorkerSelectAdapter(R.layout.select_worker_item_layout, process01Select)
        // Registering the delete icon is what routes its taps to setOnItemChildClickListener in
        // initListener.
        adapterSelect?.addChildClickViewIds(R.id.iv_p36_delect)
        rvSelect?.adapter = adapterSelect

      rvP73Current?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter

        rvSelect = findViewById(R.id.rv_p39_received_name)
        rvSelect?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter02Select = Worker02SelectAdapter(R.layout.select_worker_item_layout, process02Select)
        adapter02Select?.addChildClickViewIds(R.id.iv_p36_delect)
        rvSelect?.adapter = adapter02Select
    }

    /**
     * Sets the starting form state. It chooses between user defaults and passed-in values, applies
     * the per-flag field visibility, and restores the stored group choice.
     */
    private fun initData() {
        xingYiTeng = UIUtils.isXingYiTeng()
        beiXiang = UIUtils.isBeiXiang()
        yiXinYing = UIUtils.isYiXinYing()
        // A missing or empty list means the screen was opened directly, so the form uses the
        // logged-in user's details.
        val stringArrayListExtra = intent.getStringArrayListExtra(JUMP_ADD_COMPLETE_BEAN)
        if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
            //用户信息赋值，员工代码或名称为空时可切换人员
            val userBean = UIUtils.userBean
            // userBean is force-unwrapped, so a missing user throws here. Either an empty code or
            // an empty name makes the worker changeable.
            isChange =
                UIUtils.isNull(userBean!!.fempcode) || UIUtils.isNull(userBean.fempname) //可修改
            // With yiXinYing the list starts empty. Otherwise the logged-in user becomes the
            // single completing worker.
            if (!yiXinYing) {
                process01Select.clear()
                process01Select.add(
                    WorkerInfoBean.ResultBean(0, "", 0, userBean.fempname, userBean.fempcode, "", "", "")
                )
            }
            //赋值工序默认值
            if (!UIUtils.isZhongTu()) {
                // The watchers are not attached yet, so filling the process code here does not
                // trigger getGXNameHttp or machineNumHttp.
                findViewById<EditText>(R.id.et_p39_gx_num)
                    .setText(userBean.fgxcode)
                findViewById<EditText>(R.id.et_p39_gx_name)
                    .setText(userBean.fgxname)
            }
        } else { //单据跳转时赋值
            // setJumpText adds the passed worker after this clear, and it starts its own lookups
            // because the watchers are not attached yet.
            process01Select.clear()
            setJumpText(stringArrayListExtra)
        }
        // A single notify covers both branches above, since either may have changed
        // process01Select.
        adapterSelect?.notifyDataSetChanged()

        //按版本隐藏和显示字段
        if (xingYiTeng) {
            // With xingYiTeng the machine number, group, serial-number and current-info controls
            // are shown. The other branch hides them and shows ll_xing_yi_teng instead.
            findViewById<TextView>(R.id.tv_p39_query_worker).text = "员工信息"
            findViewById<View>(R.id.ll_xing_yi_teng).visibility = View.GONE
            findViewById<View>(R.id.ll_machine_num).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_p39_group).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_xingyiteng).visibility = View.VISIBLE
            findViewById<View>(R.id.v_xingyiteng).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_p39_current_info).visibility = View.VISIBLE
        } else { //隐藏和显示字段
            findViewById<TextView>(R.id.tv_p39_query_worker).text = "添加员工"
            findViewById<View>(R.id.ll_p39_group).visibility = View.INVISIBLE
            findViewById<View>(R.id.ll_xing_yi_teng).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_machine_num).visibility = View.GONE
            findViewById<View>(R.id.v_xingyiteng).visibility = View.GONE
            findViewById<View>(R.id.ll_xingyiteng).visibility = View.GONE
            findViewById<View>(R.id.tv_p39_current_info).visibility = View.GONE
        }
        // This runs after the user-based value was set, so these two flags override it even when
        // the user has a code and a name.
        if (beiXiang || yiXinYing) { //这两个版本可切换人员
            isChange = true
        }

        //不良原因录入按钮显示
        if (beiXiang) {
            // The reason-entry button is shown only with beiXiang.
            findViewById<View>(R.id.iv_p39_reason_add).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.iv_p39_reason_add).visibility = View.GONE
        }

        //是否是多发版本
        if (findViewById<View>(R.id.ll_p39_group).visibility == View.VISIBLE) {
            // This is reached only when the branch above made ll_p39_group visible, which happens
            // only with xingYiTeng. A stored 2 shows the pressed box and -1 the normal one; any
            // other value leaves the image as laid out.
            indexGroup = UIUtils.getGroup()
            if (indexGroup != -1) {
                if (indexGroup == 2) {
                    findViewById<ImageView>(R.id.iv_p39_group)
                        .setImageResource(R.mipmap.blue_checkbox_press)
                }
            } else {
                findViewById<ImageView>(R.id.iv_p39_group)
                    .setImageResource(R.mipmap.blue_checkbox_normal)
            }
        }
    }

    /**
     * Wires every click, scan launcher and text watcher. Scan and picker screens return through
     * onActivityResult, and the watchers schedule lookups 500 ms after an edit.
     */
    private fun initListener() {
        // Retry and pull-to-refresh both go through refreshData, so each restarts at page 1 and
        // replaces the list.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener { //网络重连
            override fun onRetryClick() {
                refreshData()
            }
        })
        //刷新
        refreshLayout?.setOnRefreshListener {
            refreshData()
        }
        //关闭
        findViewById<View>(R.id.iv_p39_back).setOnClickListener { finish() }
        //关闭当前信息弹窗
        flP73Root?.setOnClickListener { hintCurrentPop() }
        //流程申请单点击
        findViewById<View>(R.id.tv_p39_lx_num).setOnClickListener {
            // The chosen flow number comes back under LX_NUM_REQUEST_CODE.
            val intent = Intent(this, NumLXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_ADD_COMPLETE_FROM)
            baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE)
        }
        //工序代码点击
        findViewById<View>(R.id.tv_p39_gx_num).setOnClickListener {
            // The process-code picker needs a flow number, which it receives as FROM_BEAN. Its
            // choice comes back under GX_NUM_REQUEST_CODE.
            val s = findViewById<EditText>(R.id.et_p39_lx_num).text
                .toString()
                .trim()
            if (UIUtils.isNull(s)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_ADD_COMPLETE_FROM)
            intent.putExtra("FROM_BEAN", s)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }

        //不合格项录入
        findViewById<View>(R.id.iv_p39_reason_add).setOnClickListener {
            val intent = Intent(this, ErrorReasonActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", ErrorReasonActivity.ADD_CONTACT_SELL_PERSON)
            baseStartActivityForResult(intent, ERROR_REASON_REQUEST_CODE)
        }

        //选择是否多发人员
        findViewById<View>(R.id.ll_p39_group).setOnClickListener {
            // Switches between -1 and 2 and stores the choice at once, so it applies again the
            // next time the screen opens. Any other value is left as it is.
            when (indexGroup) {
                -1 -> {
                    findViewById<ImageView>(R.id.iv_p39_group)
                        .setImageResource(R.mipmap.blue_checkbox_press)
                    indexGroup = 2
                    UIUtils.setGroup(indexGroup)
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_p39_group)
                        .setImageResource(R.mipmap.blue_checkbox_normal)
                    indexGroup = -1
                    UIUtils.setGroup(indexGroup)
                }
            }
        }
        //提交完工
        findViewById<View>(R.id.tv_p39_complete_work).setOnClickListener {
            // clickForbidDouble gates repeated taps, so a quick double tap sends at most one
            // completion.
            if (UIUtils.clickForbidDouble()) {
                checkGXNumExit(1)
            }
        }
        // Each scan button passes its own FROM_INDEX_NAME and request code. onActivityResult uses
        // the code to decide which field receives the scan.
        findViewById<View>(R.id.iv_p39_camera).setOnClickListener { //流程单号扫描
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }
        //工序号扫描
        findViewById<View>(R.id.iv_p39_camera_02).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_02_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }
        //流水号扫描
        findViewById<View>(R.id.iv_p39_cameras_03).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_06_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_03)
        }
        //良品数量扫描
        findViewById<View>(R.id.iv_p39_camera_05).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_07_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_05)
        }
        //选择员工事件
        adapter?.setOnItemClickListener { _, _, position ->
            val itemBean: WorkerInfoBean.ResultBean = process01[position]
            // The tapped worker replaces the whole target list, so after a pick each list holds
            // exactly that one worker. The popup then closes.
            if (loadCurrent == INDEX_01) {
                process01Select.clear()
                process01Select.add(itemBean)
                adapterSelect?.notifyDataSetChanged()
            } else if (loadCurrent == INDEX_02) {
                process02Select.clear()
                process02Select.add(itemBean)
                adapter02Select?.notifyDataSetChanged()
            }
            hintSelectPersonPop()
        }
        //删除完工员工
        adapterSelect?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_p36_delect -> {
                    // After removeAt, notifyItemRangeChanged rebinds the rows that moved up so
                    // their positions match the list. For example, removing index 1 of 3 rebinds 1
                    // row (new size 2 minus 1).
                    if (isChange) {
                        process01Select.removeAt(position)
                        adapterSelect?.notifyItemRemoved(position)
                        adapterSelect?.notifyItemRangeChanged(position, process01Select.size - position)
                    } else {
                        UIUtils.showToastDefault("当前不可切换")
                    }
                }
            }
        }
        //删除接收员工
        adapter02Select?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_p36_delect -> {
                    // Receiving workers can always be removed. Unlike the completing list,
                    // isChange is not checked here.
                    process02Select.removeAt(position)
                    adapter02Select?.notifyItemRemoved(position)
                    adapter02Select?.notifyItemRangeChanged(position, process02Select.size - position)
                }
            }
        }
        //工装扫描
        findViewById<View>(R.id.tv_p39_tools).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_TOOL_CODE)
            baseStartActivityForResult(intent, PROCESS_TOOL_REQUEST_CODE)
        }
        //关闭弹窗
        flP33Root?.setOnClickListener { hintSelectPersonPop() }
        //查询完工人员
        findViewById<View>(R.id.tv_p39_query_worker).setOnClickListener {
            // Page 1 is requested before the popup opens. showSelectPersonPop then clears
            // process01Select, so a pick replaces the completing worker.
            if (isChange) {
                loadCurrent = INDEX_01
                //刷新一次
                refreshData()
                showSelectPersonPop()
            } else {
                UIUtils.showToastDefault("当前不可切换")
            }
        }
        //查询接收人员
        findViewById<View>(R.id.tv_p39_query_received_name).setOnClickListener {
            // Needs no isChange check. The receiving list is not cleared when the popup opens,
            // only replaced when a row is tapped.
            loadCurrent = INDEX_02
            //刷新一次
            refreshData()
            showSelectPersonPop()
        }
        //选择图片
        findViewById<View>(R.id.ll_p39_photo).setOnClickListener {
            // The flow number is kept in numLC for the photo screen. checkGXNumExit(3) then
            // requires a process code before that screen opens.
            numLC = findViewById<EditText>(R.id.et_p39_lx_num)
                .text
                .toString()
                .trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }
        //监听 工人 输入
        val etScanerWorker = findViewById<EditText>(R.id.et_p39_scaner_worker)
        // Typing or pasting a worker number looks the worker up and appends it through succWorker.
        etScanerWorker.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The logged value is also what the delayed check below compares with the field's
                // text.
                val num = s.toString()
                KLog.e(javaClass, "exception", num)
                //不可切换
                if (!isChange) {
                    // While the worker cannot be changed, this toast shows on every edit and the
                    // typed text stays in the field.
                    UIUtils.showToastDefault("当前不可切换")
                    return
                }
                if (!UIUtils.isNull(num)) { //非空判断
                    // Each text change posts its own delayed lookup; only the one whose text is
                    // still in the field 500 ms later sends a request, so a partial number does not.
                    etScanerWorker.postDelayed({
                        if (num == etScanerWorker.text.toString()) addWorkerHttp(num)
                    }, 500)
                }
            }
        })
        //工人扫描
        findViewById<View>(R.id.tv_p39_scaner_worker).setOnClickListener {
            //不可切换
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_15_CODE) //工人扫描
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_15)
        }
        //查询当前信息
        findViewById<View>(R.id.tv_p39_current_info).setOnClickListener {
            current03Result.clear()//清理数据
            // The flow number and process name are checked here. The process code is checked
            // later, in currentInfo02.
            val nameGX = findViewById<EditText>(R.id.et_p39_gx_name).text.toString()
                .trim()
            val numFlow = findViewById<EditText>(R.id.et_p39_lx_num).text.toString()
                .trim()
            val processXTNum = findViewById<EditText>(R.id.et_p39_ls_num).text.toString()
                .trim()
            if (UIUtils.isNull(numFlow)) {
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(nameGX)) {
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The progress popup shown here is dismissed on every path through getCurrentInfo01,
            // succCurrent01, currentInfo02 and its handlers.
            showHttpPop()
            getCurrentInfo01(nameGX) //当前信息获取
        }
        //工序完成设置扣报按钮
        findViewById<View>(R.id.ll_p39_deduct).setOnClickListener {
            // Both quantities must be filled before the flag can flip. setNumLP then recomputes
            // the good count under the new setting.
            val numLPError = findViewById<EditText>(R.id.et_p39_error_num).text.toString()
                .trim()
            val numLPRight = findViewById<EditText>(R.id.et_p39_succ_num).text.toString()
                .trim()

            if (UIUtils.isNull(numLPRight)) {
                UIUtils.showToastDefault("请填写良品数量")
                return@setOnClickListener
            }
            if (UIUtils.isNull(numLPError)) {
                UIUtils.showToastDefault("请填写不良品数量")
                return@setOnClickListener
            }
            when (isKbp) {
                0 -> {
                    isKbp = 1
                    findViewById<ImageView>(R.id.iv_p39_deduct)
                        .setImageResource(R.mipmap.blue_checkbox_press)
                }
                1 -> {
                    isKbp = 0
                    findViewById<ImageView>(R.id.iv_p39_deduct)
                        .setImageResource(R.mipmap.blue_checkbox_normal)
                }
            }
            //获取当前最新
            setNumLP()
        }

        //切换人员
        findViewById<View>(R.id.tv_p39_change_worker).setOnClickListener {
            // Only the first name returned goes into tv_p39_change_worker_text, which
            // startTypeHttp sends as hbren.
            val intent = Intent(this, WorkerChangeActivity::class.java)
            intent.putExtra("FROM_INDEX", WorkerChangeActivity.ADD_COMPLETE_CHANGE_WORKER)
            baseStartActivityForResult(intent, WORKER_REQUEST_CODE)
        }
        //不良品数量
        findViewById<EditText>(R.id.et_p39_error_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Each edit schedules its own setNumLP call. Every call reads both fields when it
                // runs, so all of them use the latest text.
                findViewById<EditText>(R.id.et_p39_error_num).postDelayed({ setNumLP() }, 500)
            }
        })

        /*
         * 流程单号输入框输入
        * 初始化 数据
        * */
        findViewById<EditText>(R.id.et_p39_lx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Each non-empty edit stores processNum and schedules workProcess01. Because that
                // method reads processNum when it runs, every scheduled request carries the latest
                // number. Clearing the field leaves processNum at its previous value.
                val num = s.toString()
                if (!UIUtils.isNull(num)) { //非空判断
                    processNum = num
                    KLog.e(javaClass, "exception", processNum)
                    findViewById<EditText>(R.id.et_p39_lx_num).postDelayed({ workProcess01() }, 500)
                }
            }
        })
        /*
     * 工序代码输入框
     * */
        findViewById<EditText>(R.id.et_p39_gx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Both calls read processGXNum when they run, so a burst of edits sends several
                // requests that all use the final code. machineNumHttp sends nothing unless
                // processNum is also set.
                val num = s.toString()
                if (!UIUtils.isNull(num)) { //非空判断
                    processGXNum = num
                    KLog.e(javaClass, "exception", processGXNum)
                    findViewById<EditText>(R.id.et_p39_gx_num).postDelayed({
                        getGXNameHttp(processGXNum) //获取工序名称
                        machineNumHttp()// 获取机台号
                    }, 500)

                }
            }
        })
    }

    /*
    * 工序代码不可为空
    * 3:选择图片，其他:提交完工
    * */
    private fun checkGXNumExit(what: Int) {
        // Shared gate for the photo button (what == 3) and for submitting (any other value). Both
        // need a non-empty process code.
        val gxNum = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim()
        if (UIUtils.isNull(gxNum)) {
            UIUtils.showToastDefault("工序代码为空")
            return
        }
        //拍照上传图片
        if (what == 3) {
            // The flow number and process code go to the photo screen. Its URLs come back under
            // PHOTO_IMG_SELECT_REQUEST_CODE.
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_COMPLETE)
            intent.putExtra("FROM_PARAM_NUM_LC", numLC)
            intent.putExtra("FROM_PARAM_NUM_GX", gxNum)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp()
        }
    }

    /**
     * 字段校验后按是否扣报计算良品数量和批复数量，
     * 良品数量不小于0时提交完工
     */
    private fun startTypeHttp() {

        // All fields are read once at the start, so the checks and the request below use one
        // consistent snapshot of the form.
        val flowNum = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim()
        val gxNum = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim()
        var numLDay = findViewById<EditText>(R.id.et_p39_error_time).text.toString().trim()
        val reason = findViewById<EditText>(R.id.et_p39_error_other).text.toString().trim()
        val machineNum = findViewById<EditText>(R.id.et_p39_machine_num).text.toString().trim()
        val errorName = findViewById<EditText>(R.id.et_p39_error_name).text.toString().trim()
        val numLPError = findViewById<EditText>(R.id.et_p39_error_num).text.toString().trim()
        val numLPRight = findViewById<EditText>(R.id.et_p39_succ_num).text.toString().trim()
        val numToolss = findViewById<EditText>(R.id.et_p39_tools_num).text.toString().trim()
        val hbName = findViewById<TextView>(R.id.tv_p39_change_worker_text).text.toString().trim()
        val pihao = findViewById<EditText>(R.id.et_p39_pi_num).text.toString().trim()
        //流程单号非空判断-----------------------------------------------------------------------------
        if (UIUtils.isNull(flowNum)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        // Checked again further down with a different message. The first check returns, so only
        // this message can show.
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请设置员工")
            return
        }
        //工序号非空判断-----------------------------------------------------------------------------
        if (UIUtils.isNull(gxNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        // An empty abnormal-hours field is sent as "0" rather than rejected.
        if (UIUtils.isNull(numLDay)) {
            numLDay = "0"
        }
        //良品数量非空判断
        if (UIUtils.isNull(numLPRight)) { //非空判断
            UIUtils.showToastDefault("请填写良品数量")
            return
        }
        //良品与不良品数量之和超出可接收数量判定
        if (8 == UIUtils.getCompanyShortName()) {
            // Runs only when getCompanyShortName returns 8, and an empty bad count counts as 0.
            // For example, bad 3 plus good 98 makes 101, which exceeds a numTotal of 100 and is
            // rejected. Before succFlow has run, numTotal is "0", so any positive sum is rejected.
            val mBigDecimalLP =
                (if (UIUtils.isNull(numLPError)) "0" else numLPError).toBigDecimal()
            val mBigDecimalBPSucc =
                (if (UIUtils.isNull(numLPRight)) "0" else numLPRight).toBigDecimal()
            val resultCompare = mBigDecimalLP.add(mBigDecimalBPSucc).compareTo(numTotal.toBigDecimal())
            if (resultCompare > 0) {
                UIUtils.showToastDefault("良品与不良品数量之和超过可接收数量，请修改")
                return
            }
        }
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请添加完工员工")
            return
        }
        // Only the first completing worker is submitted. Both its code and its name must be
        // present.
        val processUserNum = process01Select[0]!!.fNumber
        val name = process01Select[0]!!.fName
        if (UIUtils.isNull(processUserNum) || UIUtils.isNull(name)) {
            UIUtils.showToastDefault("请补充当前员工信息")
            return
        }
        //校验当前工序是否和登入的一致
        if (xingYiTeng) {
            // With xingYiTeng the request stops unless UIUtils.isCurrentGX accepts the process
            // name in the field.
            val numXT = findViewById<EditText>(R.id.et_p39_ls_num).text.toString().trim()
            val gxName = findViewById<EditText>(R.id.et_p39_gx_name).text.toString().trim()
            if (!UIUtils.isCurrentGX(gxName)) {
                UIUtils.showToastLong("无权操作当前工序")
                return
            }
        }
        //不良品数量非空判断
        var numLPDErrorTemp =
        if (UIUtils.isNull(numLPError)) { //非空判断
            "0"
        } else { //非空判断
            numLPError
        }
        //良品数量非空判断
        var numLPRightTemp =
        if (UIUtils.isNull(numLPRight)) { //非空判断
            "0"
        } else { //非空判断
            numLPRight
        }

        // numBP holds approved-minus-used from succFlow. compareTo > -1 means "at least". With
        // isKbp 0, fqtybak is 0 and the typed good count is kept. With isKbp 1 and numBP 5, bad 3:
        // fqtybak becomes 3 and good is kept. With numBP 2, bad 5: the good count is recomputed
        // and fqtybak stays 2.
        var bdUsedBP = BigDecimal(numBP) //批复可用数量
        val mBigDecimalLP = BigDecimal(numTotal) //可接收总数量
        val mBigDecimalLP0 = BigDecimal(0) //0
        var mBigDecimalBPSucaaa = BigDecimal(numLPRightTemp) //良品数量
        val mBigDecimalBPDaaa = BigDecimal(numLPDErrorTemp) //不良品数量
        if (isKbp == 0) { //不扣报
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
            bdUsedBP = mBigDecimalLP0
        } else if (bdUsedBP.compareTo(mBigDecimalBPDaaa) > -1) { //扣报且批复可用数量足够
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
            bdUsedBP = mBigDecimalBPDaaa
        } else { //扣报且批复可用数量不足
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
            // Example: numTotal 100, numBP 2, bad 5, numLPTotal 60 gives 100 + 2 − 5 − 60 = 37. A
            // negative result is rejected just below.
            mBigDecimalBPSucaaa = mBigDecimalLP.add(bdUsedBP)
                .subtract(mBigDecimalBPDaaa)
                .subtract(BigDecimal(numLPTotal))
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
        }

        //数量正负判断
        if (mBigDecimalBPSucaaa.compareTo(BigDecimal.ZERO) < 0) {
            UIUtils.showToastDefault("良品数量不能小于0")
            return
        }

        val receivedBuilder = StringBuilder()
        // Only the first receiving worker's name is sent. With none selected, fjjr is an empty
        // string.
        if (process02Select.size >= 1) {
            val resultBean = process02Select[0]
            val fName = resultBean!!.fName
            receivedBuilder.append(UIUtils.nullClear(fName))

        }
        val builder = StringBuilder()
        // Joins the URLs with commas and no trailing comma. ["a", "b"] becomes "a,b", and an empty
        // list gives "".
        if (!mPhotoUrl.isEmpty()) {
            for (i in mPhotoUrl.indices) {
                builder.append(mPhotoUrl[i])
                if (i != mPhotoUrl.size - 1) {
                    builder.append(",")
                }
            }
        }
        // Both succStartCheck and erroStartCheck dismiss this popup.
        showHttpPop()
        val map: MutableMap<String, Any?> = HashMap()
        map["fname"] = UIUtils.userBean!!.strUser
        map["fbillno"] = flowNum
        map["fphotopath"] = builder.toString()
        map["ftoolnum"] = numToolss  //工装编号
        map["fnumber"] = gxNum
        // lpsl and fqtybak are the derived BigDecimals formatted by UIUtils.getNumBigDecimal.
        // blpsl is the raw bad-count text, or "0" when empty.
        map["lpsl"] = UIUtils.getNumBigDecimal(mBigDecimalBPSucaaa)
        map["blpsl"] = numLPDErrorTemp
        map["blpnr"] = errorName
        map["fqtybak"] = UIUtils.getNumBigDecimal(bdUsedBP)
        map["fentrytext1"] = machineNum
        map["fjjr"] = receivedBuilder.toString()
        map["dateyc"] = numLDay
        map["ycremark"] = reason
        map["iskbp"] = isKbp
        map["hbren"] = hbName
        map["fbatchno"] = pihao
        map["zhiyuanname"] = name //完工员工名称
        map["userid"] = processUserNum  //完工员工代码
        map["addcomplete"] = UIUtils.getAddComplete()
        // The collection is launched in lifecycleScope, so it is cancelled when the activity is
        // destroyed and no handler runs after that.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/works/add")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succStartCheck(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroStartCheck(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroStartCheck(it: Throwable) {
        dismissHttpPop()
        UIUtils.showToastLong(it.message)
    }

    /**
     * The response body is expected to hold an integer code and a message.
     */
    private fun succStartCheck(it: String?) {
        dismissHttpPop()
        val jsonObject = JSON.parseObject(it)
        // The cast throws if code is missing or not an Int. That exception is thrown inside
        // onEach, so the flow's catch passes it to erroStartCheck.
        val code = jsonObject["code"] as Int
        val msg = jsonObject["message"] as String?
        if (code == 200 && indexGroup == -1) { //非多发返回到上一页
            finish()
        }
        // The server message is shown for every code, including failures, and also after finish()
        // has been requested.
        UIUtils.showToastLong(msg)
    }


    /**
     * 获取员工列表
     */
    private fun workPersonList() {
        // Requests one page of 10 workers with an empty name filter. mPageNum is 1 after
        // refreshData and is incremented by onLoadMore.
        val map: MutableMap<String, Any> = HashMap()
        map["fname"] = ""
        map["limit"] = "10"
        map["page"] = mPageNum
        // The job is kept so refreshData can cancel a pending request. Without that, an old page
        // could land after the list was reset.
        workerJob = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan")).addAll(map).toFlow<String>()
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
     * Merges a page into process01 and updates the refresh spinner, the empty state and the
     * load-more footer.
     */
    private fun succSellOrder2(it: String?) {
        stopRefresh()
        val beanTotal = JSON.parseObject(it, WorkerInfoBean::class.java)
        when (beanTotal.code) {
            200 -> {
                val dataList = beanTotal.result
                //刷新或者第一次进入页面 加载
                if (isRefresh) {
                    // Clearing only when isRefresh is set means page 1 replaces the list while
                    // later pages append.
                    process01.clear()
                    isRefresh = false
                }
                //一开始数据为空但是触发了刷新
                if (process01.isEmpty()) {
                    // The empty layout shows only when the list is still empty and this page
                    // brought nothing.
                    stateView?.showContent()
                    if (dataList == null || dataList.isEmpty()) {
                        stateView?.showRetry()
                        adapter?.notifyDataSetChanged()
                    }
                }

                if (dataList != null && !dataList.isEmpty()) {
                    process01.addAll(dataList) //添加数据
                    adapter?.notifyDataSetChanged()
                }
                // A full page of 10 means more may follow. For 23 workers, pages 1 and 2 call
                // loadMoreComplete and page 3 (3 rows) ends loading.
                if (dataList != null && dataList.size == 10) {
                    adapter?.loadMoreModule?.loadMoreComplete() //加载更多完成
                } else {
                    //不显示加载更多
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                }
            }
            else -> {
                isRefresh = false
                UIUtils.showToastDefault(beanTotal.message)
            }
        }

    }

    private fun erroSellOrder2(it: Throwable) {
        stopRefresh()
        // A failed later page undoes the increment made in onLoadMore, so the next attempt asks
        // for the same page. A failed page 1 only stops the spinner.
        if (mPageNum > 1) {
            mPageNum--
            adapter?.loadMoreModule?.loadMoreFail()
        }
        isRefresh = false
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Sends processNum as GXFBillNo. succSellOrder3 uses the response to fill the abnormal-hours
     * field.
     */
    private fun workProcess01() {
        val map: MutableMap<String, Any?> = HashMap()
        map["GXFBillNo"] = processNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succSellOrder3(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroSellOrder3(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder3(it: String?) {
        // Empty bodies and non-200 codes are ignored without a message. Only a 200 replaces
        // process03 and updates the field.
        if (UIUtils.isNull(it)) {
            return
        }
        val beanTotal = JSON.parseObject(it, ProcessSellOrderBean::class.java)
        if (beanTotal.code == 200) {
            process03.clear()
            process03.addAll(beanTotal.result)
            setStartText()
        }
    }

    private fun erroSellOrder3(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    //设置异常工时
    private fun setStartText() {
        // Uses the first entry's FHourYC, formatted by UIUtils.getNumBigDecimal, and overwrites
        // whatever the user typed.
        if (!process03.isEmpty() && process03.size >= 1) {
            val resultDTO = process03[0]
            findViewById<EditText>(R.id.et_p39_error_time)
                .setText(UIUtils.nullClear(UIUtils.getNumBigDecimal(resultDTO!!.FHourYC.toString())))
        }
    }

    //选择员工
    private fun showSelectPersonPop() { //选择员工
        // The window is created once, full screen, around the shared picker layout, and reused
        // afterwards.
        if (pop == null) {
            pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (pop != null && !pop!!.isShowing) {
            // Opening the completing-worker picker empties the current selection first, so
            // cancelling the popup leaves no completing worker.
            if (loadCurrent == INDEX_01) {
                process01Select.clear()
                adapterSelect?.notifyDataSetChanged()
            }
            pop!!.showAtLocation(findViewById<ImageView>(R.id.iv_p39_back), Gravity.CENTER, 0, 0)
        }
    }

    //关闭选择员工弹窗
    private fun hintSelectPersonPop() {
        if (pop != null && pop!!.isShowing) {
            pop!!.dismiss()
        }
    }

    private var workerJob: Job? = null
    /**
     * Cancels any pending page request, then asks for page 1 with isRefresh set, so succSellOrder2
     * clears the list before adding.
     */
    private fun refreshData() {
        workerJob?.cancel()
        mPageNum = 1
        isRefresh = true
        workPersonList()
    }

    //上拉加载更多
    override fun onLoadMore() {
        // The page number advances before the request and is rolled back if it fails.
        mPageNum++
        workPersonList()
    }

    //结束刷新
    private fun stopRefresh() {
        // Only turns the spinner off when it is running, so load-more and single-page responses
        // leave the control as it is.
        if (refreshLayout != null && refreshLayout!!.isRefreshing) {
            refreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Routes each returned screen to the field it fills, and starts follow-up lookups where the
     * new value affects other fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent ends handling for every request code. resultCode is not checked, so any
        // Intent carrying the expected extra is applied.
        if (data == null) return
        when (requestCode) {
            ERROR_REASON_REQUEST_CODE -> { //不良原因回传
                val unQualifiList = data.getStringExtra(ERROR_REASON_DATA)
                if (UIUtils.isNull(unQualifiList)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_error_name).setText(unQualifiList)
            }
            PROCESS_NUM_REQUEST_CODE -> { //回传数据
                // Setting the field below runs the flow-number watcher, which schedules
                // workProcess01 again. The direct calls here start the lookups without waiting 500
                // ms.
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processNum)) {
                    return
                }
                //设置流程单号
                findViewById<EditText>(R.id.et_p39_lx_num).setText(processNum)
                //根据流程单号和工序代码获取机台号
                workProcess01()
                machineNumHttp()
                // Unless UIUtils.isShengBaiChuan returns true, the order info is also requested
                // with typeno 1. Its handler may fill the process fields and the good count.
                if (!UIUtils.isShengBaiChuan()) {
                    getFlowOrderInfo(processNum, 1)
                }
            }
            PROCESS_NUM_REQUEST_CODE_15 -> { //回传数据
                // The raw scan text goes to addWorkerHttp, which takes the number from its tokens.
                // This path skips the 500 ms text check used for typed input.
                val numWorker = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                val text = String.format("%s-", numWorker)
                KLog.e(javaClass, "exception", text)
                if (UIUtils.isNull(numWorker)) { //非空判断
                    return
                }
                addWorkerHttp(numWorker!!)
            }
            PROCESS_NUM_REQUEST_CODE_02 -> { //回传数据
                // Setting the process-code field also runs its watcher, which repeats these two
                // calls 500 ms later.
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (UIUtils.isNull(processGXNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_gx_num).setText(processGXNum)
                //根据工序代码获取工序名称

                getGXNameHttp(processGXNum)
                machineNumHttp()
            }
            PROCESS_NUM_REQUEST_CODE_03 -> { //流水号回传
                // The serial number goes to the one-argument getFlowOrderInfo, with no typeno.
                val numLS = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03) ?: return
                if (numLS.isEmpty()) { //非空判断
                    return
                }
                findViewById<EditText>(R.id.et_p39_ls_num).setText(numLS)
                getFlowOrderInfo(numLS)
            }
            PHOTO_IMG_SELECT_REQUEST_CODE -> { //图片选择 回传数据
                // Old URLs are cleared before the new list is checked, so an empty return leaves
                // no photos attached, and the count label shows that.
                mPhotoUrl.clear()
                val photoUrls = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!photoUrls.isNullOrEmpty()) mPhotoUrl.addAll(photoUrls)
                val text = String.format("共上传 %s 张图", mPhotoUrl.size)
                findViewById<TextView>(R.id.tv_p39_photo).text = text
            }
            PROCESS_TOOL_REQUEST_CODE -> {
                val gxToolsNum = data.getStringExtra(TOOL_SCANER_RESULT_DATA)
                if (UIUtils.isNull(gxToolsNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_tools_num).setText(gxToolsNum)
            }
            PROCESS_NUM_REQUEST_CODE_05 -> { //良品数量累加
                // A scanned quantity is added to the good count already in the field. For example,
                // "12" plus a scan of "3" becomes "15". Non-numeric text in either one throws
                // NumberFormatException, which shows the toast and leaves the field unchanged.
                val s =
                data.getStringExtra(GX_NUM_BEAN) ?: return
                if (UIUtils.isNull(s)) {
                    return
                }

                val numLPRight = findViewById<EditText>(R.id.et_p39_succ_num).text
                    .toString()
                    .trim()
                if (UIUtils.isNull(numLPRight)) {
                    findViewById<EditText>(R.id.et_p39_succ_num).setText(s)
                } else {
                        try{
                            val numLPRightTemp = BigDecimal(numLPRight) + BigDecimal(s)
                            val resultLPRight = UIUtils.getNumBigDecimal(numLPRightTemp)
                            findViewById<EditText>(R.id.et_p39_succ_num).setText(resultLPRight)
                        }catch (e:NumberFormatException){
                            e.printStackTrace()
                            UIUtils.showToastDefault("只可扫描良品数量 ！！！")
                        }
                }
            }
            WORKER_REQUEST_CODE -> {
                // Only the first returned worker is shown. It is submitted later as hbren.
                val workerList = data.getStringArrayListExtra(WORKER_RESULT_DATA_01) ?: return
                if (workerList.isEmpty()) return
                val worker = workerList[0]
                findViewById<TextView>(R.id.tv_p39_change_worker_text).text = worker
            }
            LX_NUM_REQUEST_CODE -> { //返回数据
                // setText runs the flow-number watcher synchronously, so processNum already holds
                // the new value when workProcess01 reads it.
                val sellPersonBean = data.getStringExtra(SELL_PERSON_REQUEST_BEAN) ?: return
                if (UIUtils.isNull(sellPersonBean)) return
                findViewById<EditText>(R.id.et_p39_lx_num).setText(sellPersonBean)
                workProcess01() //获取流程单相关信息
            }
            GX_NUM_REQUEST_CODE -> { //返回工序号
                // setText also runs the process-code watcher, which stores processGXNum and
                // schedules another name lookup plus the machine-number lookup.
                val gxFromNum = data.getStringExtra(GX_NUM_BEAN)
                if (UIUtils.isNull(gxFromNum)) return
                findViewById<EditText>(R.id.et_p39_gx_num).setText(gxFromNum)
                getGXNameHttp(gxFromNum)
            }
        }
    }

    //跳转时赋值
    private fun setJumpText(list: ArrayList<String>) {
        // Expected order of the list: 0 flow number, 1 process code, 2 worker name, 3 worker code,
        // 4 process name, 5 serial number (read only with xingYiTeng), 6 the last ResultBean
        // field. A list shorter than 7 throws here or below.
        processGXNum = list[1]
        //工序号和工序名称
        findViewById<EditText>(R.id.et_p39_gx_num).setText(processGXNum)
        findViewById<EditText>(R.id.et_p39_gx_name).setText(list[4])

        processNum = list[0]
        findViewById<EditText>(R.id.et_p39_lx_num).setText(processNum)

        //流程单号和工序号信息
        if (!xingYiTeng) {
            // Without xingYiTeng the flow number is looked up with typeno 1. With it, the serial
            // number at index 5 is looked up instead. Both responses go to succFlow.
            getFlowOrderInfo(processNum, 1)
        }

        //虚拟单号
        if (xingYiTeng) {
            findViewById<EditText>(R.id.et_p39_ls_num).setText(list[5])
            getFlowOrderInfo(list[5])
        }

        //设置默认员工-名称+代码
        process01Select.add(
            WorkerInfoBean.ResultBean(0, "", 0, list[2], list[3], "", "", list[6])
        )

        //添加机台号
        machineNumHttp()
    }

    //利用流程单号和工序代码获取机台号

    private fun machineNumHttp() {
        // Sends nothing until both the flow number and the process code are known, so the early
        // calls from watchers and scans are skipped until the second value arrives.
        if (UIUtils.isNull(processNum) || UIUtils.isNull(processGXNum)) return
        val map: MutableMap<String, Any?> = HashMap()
        map["fbillno"] = processNum
        map["code"] = processGXNum
        map["Fname"] = UIUtils.userBean!!.fname
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/getFEntryText1")).addAll(map).toFlow<String>()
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
     * On failure the error is shown and the machine number field is emptied.
     */
    private fun erroMachineNum(it: Throwable) {
        findViewById<EditText>(R.id.et_p39_machine_num).setText("")
        UIUtils.showToastDefault(it.message)
    }

    /**
     * An empty body or an empty result list shows a toast and leaves the field as it is. Codes
     * other than 200 change nothing.
     */
    private fun succMachineNum(it: String?) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("机台号获取为空")
            return
        }
        val machineNumTotal = JSON.parseObject(it, MachineNumBean::class.java)
        when (machineNumTotal.code) {
            200 -> {
                val dataResult = machineNumTotal.result
                if (dataResult.size < 1) {
                    UIUtils.showToastDefault("机台号获取为空")
                    return
                }
                val machineNum = dataResult[0].FEntryText1
                findViewById<EditText>(R.id.et_p39_machine_num)
                    .setText(UIUtils.nullClear(machineNum))
            }
        }

    }

    /**
     * 获取流程单信息
     */

    private fun getFlowOrderInfo(fBillNo: String?, typeno: Int) {
        // Flow-number variant. typeno is sent with the order number, and the response is handled
        // by succFlow like the serial-number variant below.
        val map: MutableMap<String, Any?> = HashMap()
        map["typeno"] = typeno
        map["orderno"] = fBillNo
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succFlow(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroFlow(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Serial-number variant. The same endpoint and handler are used, without a typeno.
     */
    private fun getFlowOrderInfo(xtNum: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["orderno"] = xtNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succFlow(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroFlow(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroFlow(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Writes the server's flow number and, when empty, the process code and name. It stores the
     * cumulative quantities, sets the suggested good count, and in group mode submits straight
     * away.
     */
    private fun succFlow(it: String?) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val beanTotal = JSON.parseObject(it, FlowNumBean::class.java)
        when (beanTotal.code) {
            200 -> {
                val resultDTO = beanTotal.result
                if (resultDTO == null) {
                    UIUtils.showToastDefault("②流水号查询结果为空")
                    return
                }
                // Writing the flow number fires its watcher, which schedules workProcess01 500 ms
                // later.
                findViewById<EditText>(R.id.et_p39_lx_num)
                    .setText(UIUtils.nullClear(resultDTO.fBillNo))
                // A process code already in the field is kept. The server's code and name fill the
                // fields only when the code field is empty.
                val gXNumText = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim()
                //工序代码为空时，用流程单返回的工序代码和名称填充
                if (UIUtils.isNull(gXNumText)) {
                    findViewById<EditText>(R.id.et_p39_gx_num)
                        .setText(UIUtils.nullClear(resultDTO.fItemIDNumber))
                    findViewById<EditText>(R.id.et_p39_gx_name)
                        .setText(UIUtils.nullClear(resultDTO.fItemIDName))
                }
                // Each value passes through UIUtils.getNumBigDecimal and is then read with
                // BigDecimal here, in setNumLP and in startTypeHttp, so it must stay a plain
                // decimal string.
                numBPTotal = UIUtils.getNumBigDecimal(resultDTO.totalseofqtybak) //累计批复数量
                numBLPTotal = UIUtils.getNumBigDecimal(resultDTO.mxFQtyBLP.toString()) //申请正在审批的数量
                numBPUsed = UIUtils.getNumBigDecimal(resultDTO.fyyqtybak.toString()) //申请已选数量
                val numThis =
                    UIUtils.getNumBigDecimal(resultDTO.mxfqtybak.toString()) //本次申请数量
                numTotal = UIUtils.getNumBigDecimal(resultDTO.fQtyJH) //累计可接收数量
                // Example: 10 approved and 4 already used leave numBP "6". stripTrailingZeros with
                // toPlainString turns 6.00 into "6" without scientific notation.
                numBP = (BigDecimal(numBPTotal) - BigDecimal(numBPUsed)).stripTrailingZeros().toPlainString()
                numLPTotal = UIUtils.getNumBigDecimal(resultDTO.mxFQtyLP.toString()) //已接收良品数量
                // Example: numTotal 100, numLPTotal 60, numBLPTotal 5 and numThis 3 give 100 − 60
                // − 5 + 3 = 38, which is written into the good-count field.
                numLPCurrent = (BigDecimal(numTotal) - BigDecimal(numLPTotal) - BigDecimal(numBLPTotal) + BigDecimal(numThis)).stripTrailingZeros().toPlainString()
                findViewById<EditText>(R.id.et_p39_succ_num).setText(numLPCurrent) //设置文本框
                // In group mode every successful order lookup submits right away through
                // checkGXNumExit, with the quantities just written.
                if (indexGroup == 2) { //多发时主动触发提交完工
                    checkGXNumExit(1)
                }
            }
        }
    }

    /**
     * 获取工序名称
     * @param gxNum String
     */

    private fun getGXNameHttp(gxNum: String?) {
        // A non-empty name in the response overwrites the process-name field. Nothing clears that
        // field when the lookup fails.
        val map: MutableMap<String, Any?> = HashMap()
        map["gxcode"] = gxNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname")).addAll(map).toFlow<String>()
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

    private fun erroGXName(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * The body is parsed without a null check. Only a 200 with a non-empty first name changes the
     * field, and other codes show the server message.
     */
    private fun succGXName(it: String?) {
        val totalBean = JSON.parseObject(it, GXNameQueryBean::class.java)
        when (totalBean.code) {
            200 -> {
                val dataList = totalBean.result
                if (dataList != null && !dataList.isEmpty()) {
                    val gxName = dataList[0]!!.fName //工序名称
                    if (!UIUtils.isNull(gxName)) {
                        findViewById<EditText>(R.id.et_p39_gx_name).setText(gxName)
                    }
                }
            }
            else -> {
                UIUtils.showToastDefault(totalBean.message)
            }
        }

    }

    //获取当前信息
    private fun getCurrentInfo01(nameGX: String) {
        // First step of the current-info chain. It fetches the label list for the process name
        // typed in the field.
        val map: MutableMap<String, Any> = HashMap()
        map["gxfname"] = nameGX
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCurrent01(it)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                erroCurrent01(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCurrent01(it: Throwable) {
        dismissHttpPop()
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A non-empty label list is stored and currentInfo02 is started. Every other outcome dismisses
     * the progress popup here.
     */
    private fun succCurrent01(it: String?) {
        if (UIUtils.isNull(it)) {
            dismissHttpPop()
            UIUtils.showToastDefault("返回数据异常")
            return
        }
        val currentBean = JSON.parseObject(it, CurrentBean::class.java)
        if (currentBean.code == 200) {
            val resultList = currentBean.result
            if (resultList != null && !resultList.isEmpty()) {
                current01Result.clear()
                current01Result.addAll(resultList)
                currentInfo02()
            } else {
                dismissHttpPop()
            }
        } else {
            dismissHttpPop()
            UIUtils.showToastDefault(currentBean.message)
        }
    }

    /**
     * Second step of the chain. It reads the fields again, so edits made during the first request
     * are used. The process code is passed on to choose the key for the pending quantity.
     */
    private fun currentInfo02() {
        val numFlow = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim()
        val nameGX = findViewById<EditText>(R.id.et_p39_gx_name).text.toString().trim()
        val numGX = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim()
        if (UIUtils.isNull(numFlow)) {
            dismissHttpPop()
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(nameGX) || UIUtils.isNull(numGX)) {
            dismissHttpPop()
            UIUtils.showToastDefault("请设置工序代码或工序名称")
            return
        }
        val map: MutableMap<String, Any> = HashMap()
        map["fbillno"] = numFlow //流程单号
        map["gxfname"] = nameGX //工序名称
        RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql")).addAll(map).toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                dismissHttpPop()
                succCurrent02(it, numGX)
            }
            .catch {
                KLog.e(javaClass, "exception", it.message)
                dismissHttpPop()
                erroCurrent02(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroCurrent02(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Parses the value string into a key map, then turns each stored label into a row. Each label
     * is paired with the mapped value, or with a value chosen by process code for the
     * pending-quantity label.
     */
    private fun succCurrent02(msg02: String?, numGX: String) {
        val result: MutableMap<String, String> = LinkedHashMap()
        val totalObject = JSON.parseObject(msg02)
        val data = totalObject["value"] as String?
        if (!UIUtils.isNull(data)) {
            // Expected shape is key#value pairs joined by @. For example, "fqtydsc#12@fqtyx#5"
            // becomes fqtydsc→12 and fqtyx→5.
            val splitOne = data!!.split("@".toRegex())
                .toTypedArray()
            if (!splitOne.isEmpty()) { //分割字符串
                for (a in splitOne) {
                    if (!UIUtils.isNull(a)) {
                        val splitTwo = a.split("#".toRegex())
                            .toTypedArray()
                        // A part needs at least one #. Anything after a second # is dropped, so
                        // "a#b#c" gives a→b, and a later duplicate key overwrites the earlier one.
                        if (!splitTwo.isEmpty() && splitTwo.size > 1) {
                            result[splitTwo[0]] = splitTwo[1]
                        }
                    }
                }
            }
        }
        //数据为空，直接提示信息
        if (result.isEmpty()) {
            // The message is read only when no pair was parsed. The cast throws if message is
            // missing or not a string.
            val errMsg = totalObject["message"] as String
            UIUtils.showToastDefault(errMsg)
        } else if (!current01Result.isEmpty()) {
            for (str in current01Result) {
                if (!UIUtils.isNull(str)) {
                    // Each label is "display/key". Entries with no slash or with an empty side are
                    // skipped, so "total" adds no row.
                    val splitT = str!!.split("/".toRegex()).toTypedArray()
                    if (UIUtils.isNull(splitT[0]) || splitT.size <= 1 || UIUtils.isNull(splitT[1])) {
                        continue
                    }
                    // For this label the key comes from the process code instead of the label.
                    // With GX.0001 and fqtydsc#12 in the map, the row shows 12. Any other code
                    // uses a single-space key, which finds a value only if the response had that
                    // key.
                    if ("待完成数量" == splitT[0]) {
                        //按工序代码取对应的字段
                        val key = when (numGX) {
                            "GX.0001" -> "fqtydsc"
                            "GX.0002" -> "fqtydbd"
                            "GX.0003" -> "fqtydjy"
                            "GX.0004" -> "fqtydbz"
                            else -> " "
                        }
                        current03Result.add(Current03Bean(splitT[0], result[key], 11))
                    } else {
                        current03Result.add(Current03Bean(splitT[0], result[splitT[1]], 11))
                    }
                }
            }
        }
        // If no row was produced, the toast shows and the popup stays closed. Rows whose key was
        // missing are still added, with a null value.
        if (current03Result.isEmpty()) {
            UIUtils.showToastDefault("异常")
            return
        }
        currentAdapter?.notifyDataSetChanged()
        showCurrentPop()
    }

    /**
     * 根据工号或者名字获取员工信息
     * @param numWorker String
     */
    private fun addWorkerHttp(numWorker: String) {
        // Splits on whitespace after trimming only the end. "1001" uses "1001", "A 1001" uses
        // "1001", "  1001" splits into "" and "1001" and also uses "1001", and "a b c" uses "b".
        val oneTwo = numWorker.trimEnd().split("\\s+".toRegex())
            .toTypedArray()
        val numUser = if (oneTwo.size == 1) {
            oneTwo[0]
        } else {
            oneTwo[1]
        }
        val map: MutableMap<String, Any> = HashMap()
        map["fnumber"] = numUser
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan")).addAll(map).toFlow<String>()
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

    private fun erroWorker(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Builds a new ResultBean from the first match and appends it as a completing worker, keeping
     * any already selected.
     */
    private fun succWorker(it: String?) {
        if (UIUtils.isNull(it)) {
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val workerInfoBean = JSON.parseObject(it, WorkerInfoBean::class.java)
        when (workerInfoBean.code) {
            200 -> {
                val workerInfoBeanList = workerInfoBean.result
                if (workerInfoBeanList != null && !workerInfoBeanList.isEmpty()) {
                    val beanTemp = WorkerInfoBean.ResultBean(
                        0, "", 0,
                        workerInfoBeanList[0]!!.fName,
                        workerInfoBeanList[0]!!.fNumber,
                        "", "",
                        workerInfoBeanList[0]!!.fSCEmpcode
                    )
                    // Duplicates are detected with contains, which relies on ResultBean's
                    // equality.
                    if (!process01Select.contains(beanTemp)) {
                        process01Select.add(beanTemp)
                        adapterSelect?.notifyDataSetChanged()
                    } else {
                        UIUtils.showToastDefault("当前员工已经添加 ！！！")
                    }
                } else {
                    UIUtils.showToastDefault("没有查询到当前员工")
                }
            }
            else -> {
                UIUtils.showToastDefault(workerInfoBean.message)
            }
        }

    }

    /**
     * Created once, full screen, around currentInflate. Tapping its root frame calls
     * hintCurrentPop.
     */
    private fun showCurrentPop() { //当前信息弹窗
        if (popCurrent == null) {
            popCurrent = PopupWindow(currentInflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent != null && !popCurrent!!.isShowing) {
            popCurrent!!.showAtLocation(findViewById<ImageView>(R.id.iv_p39_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintCurrentPop() { //关闭当前信息弹窗
        if (popCurrent != null && popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    /**
     * Both popups are dismissed before super.onDestroy, so neither window outlives the activity.
     */
    override fun onDestroy() {
        hintCurrentPop()
        hintSelectPersonPop()
        super.onDestroy()
    }

    //良品数量输入框
    private fun setNumLP() {
        // Recomputes the good count with the same three isKbp branches as startTypeHttp. It reads
        // numBP, numTotal and numLPTotal from the last succFlow.
        val numLPErrorTemp = findViewById<EditText>(R.id.et_p39_error_num).text.toString().trim()
        val resultNumLP = if (UIUtils.isNull(numLPErrorTemp)) {//如果不良品数为空
            "0"
        } else {
            numLPErrorTemp
        }
        val numLPRight = findViewById<EditText>(R.id.et_p39_succ_num).text.toString().trim()
        if (UIUtils.isNull(numLPRight)) { //非空判断
            UIUtils.showToastDefault("请填写良品数量")
            return
        }

        // Non-numeric text in the good or bad field, or in these stored strings, throws
        // NumberFormatException here. Nothing in this method catches it.
        val bdUsedBP = BigDecimal(numBP) //批复可用数量
        val mBigDecimalLP = BigDecimal(numTotal) //可接收总数量
        var mBigDecimalBPSucaaa = BigDecimal(numLPRight) //良品数量
        val mBigDecimalBPDaaa = BigDecimal(resultNumLP) //不良品数量
        // In the first two branches the typed value is kept, only normalised, so "10.50" is
        // written back as "10.5". Only the third branch replaces it with the derived count.
        if (isKbp == 0) { //不扣报
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
        } else if (bdUsedBP.compareTo(mBigDecimalBPDaaa) > -1) { //扣报且批复可用数量足够
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
        } else { //扣报且批复可用数量不足
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
            // Example: numTotal 100, numBP 1, bad 4, numLPTotal 90 gives 100 + 1 − 4 − 90 = 7,
            // written as "7".
            mBigDecimalBPSucaaa = mBigDecimalLP.add(bdUsedBP)
                .subtract(mBigDecimalBPDaaa)
                .subtract(BigDecimal(numLPTotal))
            KLog.e(javaClass, "exception", mBigDecimalBPSucaaa.toString())
        }

        //数量正负判断
        if (mBigDecimalBPSucaaa.compareTo(BigDecimal.ZERO) > -1) {
            // Rewriting the good-count field does not call setNumLP again, because only the
            // bad-count field has a watcher that calls it. A negative result leaves the field
            // untouched and shows the toast.
            findViewById<EditText>(R.id.et_p39_succ_num).setText(mBigDecimalBPSucaaa.stripTrailingZeros().toPlainString())
        } else {
            UIUtils.showToastDefault("良品数量不能小于0")
        }
    }


}
