/*
 * Collects the inputs for starting a process step (flow bill number, process code and name,
 * machine, tool number, hour value, a worker list and photo paths) and posts them to one of two
 * start endpoints. Fields are filled by typing, by picker or scanner activities that answer
 * through onActivityResult, or by lookups that chain from one field to the next: a bill number
 * loads machine and hour values, a serial number fills bill, process code and name, and a process
 * code loads its name. Every request is an RxHttp JSON POST collected as a Flow in lifecycleScope,
 * with a success handler and an error handler that update views or show toasts. The worker list,
 * the batch flag indexGroup and jumpGXStart are shared state read by the start path in
 * checkGXNumExit and startTypeHttp. A separate popup lists check items built from two chained
 * requests.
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.WorkerGXBean
import com.MibeNex.app.bean.WorkerInfoBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class ProcessStartActivity : BaseActivity() {
    /**
     * Adapter bound to current03Result; succCurrent02 fills that same list and calls
     * notifyDataSetChanged, so the list instance must never be replaced.
     */
    private var currentAdapter: CurrentAdapter?=null
    /**
     * Root view of the check-item popup, inflated once in initView and handed to the PopupWindow
     * in showCurrentPop.
     */
    private var currentInflate: View?=null
    /**
     * Root of the popup content; a tap on it closes the popup through hintCurrentPop.
     */
    private var flP73Root: FrameLayout?=null
    private var rvP73Current: RecyclerView?=null
    /**
     * Rows shown in the popup; cleared on each click of tv_p31_current_info and appended to only
     * by succCurrent02.
     */
    private val current03Result = ArrayList<Current03Bean>()
    /**
     * Created lazily on the first showCurrentPop and reused after that.
     */
    private var popCurrent: PopupWindow?= null
    /**
     * Entries in "label/key" form from the first check-item request; succCurrent02 splits each on
     * '/' and looks the key up in the values from the second request.
     */
    private val current01Result = ArrayList<String>() //配置的点检项

    /**
     * Replaced as a whole by each photo-picker result and joined with commas in startTypeHttp.
     */
    private val mPhotoUrl = ArrayList<String>() //图片路径集合
    /**
     * Every add inserts at index 0, so the newest worker comes first; setWorker shows only that
     * entry, while startTypeHttp sends all of them.
     */
    private var process01Select = ArrayList<WorkerInfoBean.ResultBean>() //员工信息集合
    /**
     * Batch-start flag: -1 means off and 2 means on, persisted through UIUtils.setGroup. When it
     * is 2, a successful start keeps the screen open and a serial-number lookup starts work at
     * once.
     */
    private var indexGroup = -1
    /**
     * Read once in initData; chooses the layout variant and makes photos mandatory in
     * startTypeHttp.
     */
    private var xingYiTeng = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_start_layout)
        // The order matters: initData sets field text before initListener attaches the
        // TextWatchers, so the prefilled process code does not trigger a name lookup.
        initView()
        initData()
        initListener()
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        // Inflated without a parent because the PopupWindow supplies the window; this view and its
        // RecyclerView are reused each time the popup opens.
        currentInflate = View.inflate(this, R.layout.current_pop_layout, null)
        flP73Root = currentInflate?.findViewById(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById(R.id.rv_p73_current)
        rvP73Current?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter
    }

    /**
     * When true, the logged-in worker is not preloaded and isChange is forced true at the end of
     * initData.
     */
    private var yiXinYing = false
    private fun initData() {
        yiXinYing = UIUtils.isYiXinYing()
        xingYiTeng = UIUtils.isXingYiTeng()
        val userBean = UIUtils.getUserBean()
        // Prefills process code and name from the stored user bean; no lookup fires here because
        // no TextWatcher is attached yet.
        findViewById<EditText>(R.id.et_p31_gx_num).setText(userBean.fgxcode)
        findViewById<EditText>(R.id.et_p31_gx_name).setText(userBean.fgxname)
        //添加第一条信息
        if (UIUtils.isNull(userBean.fempcode) || UIUtils.isNull(userBean.fempname)) {
            // Without both an employee code and name the worker list starts empty, so changing
            // workers is allowed.
            isChange = true
        } else {
            // Locked: the logged-in worker is preloaded and the add, scan and search inputs refuse
            // changes, unless yiXinYing overrides this at the end of the method.
            isChange = false
            if (!yiXinYing) {
                // Only name and number are filled; the other slots take zero or empty values, as
                // in the picker path in onActivityResult.
                process01Select.add(
                    0,
                    WorkerInfoBean.ResultBean(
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
            }
        }
        // Shows the first worker if there is one; with an empty list the label keeps its layout
        // text.
        setWorker()
        // In the xingYiTeng variant the batch row, machine row and check-item button show and
        // ll_xing_yi_teng hides; otherwise the reverse, with the batch row INVISIBLE so it still
        // takes its space.
        if (xingYiTeng) {
            findViewById<TextView>(R.id.tv_p31_query_worker).text = "员工信息"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_p31_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_machine_num).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_xingyiteng).visibility = View.VISIBLE
            findViewById<View>(R.id.v_xingyiteng).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_p31_current_info).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_p31_query_worker).text = "添加员工"
            findViewById<LinearLayout>(R.id.ll_xing_yi_teng).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_p31_group).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_machine_num).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_xingyiteng).visibility = View.GONE
            findViewById<View>(R.id.v_xingyiteng).visibility = View.GONE
            findViewById<TextView>(R.id.tv_p31_current_info).visibility = View.GONE
        }
        //获取批量开始的状态
        if (findViewById<LinearLayout>(R.id.ll_p31_group).visibility == View.VISIBLE) {
            // Reached only when the xingYiTeng branch above made the batch row visible. A stored 2
            // ticks the box, -1 clears it, and any other value leaves the image from the layout.
            indexGroup = UIUtils.getGroup()
            if (indexGroup != -1) {
                if (indexGroup == 2) {
                    findViewById<ImageView>(R.id.iv_p31_group).setImageResource(R.mipmap.blue_checkbox_press)
                }
            } else {
                findViewById<ImageView>(R.id.iv_p31_group).setImageResource(R.mipmap.blue_checkbox_normal)
            }
        }
        if (yiXinYing) {
            // Placed last so it overrides whatever lock was chosen from the user bean above.
            isChange = true
        }
    }

    /**
     * Last bill number typed or scanned; workProcess01 reads this field at the moment it runs, not
     * a copy taken earlier.
     */
    private var processNum: String? = null
    /**
     * Gate for the worker picker, worker scan and worker search field; set only in initData.
     */
    private var isChange = false
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p31_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_p31_start_work).setOnClickListener {//开工
            // Code 2 selects the workstart endpoint in startTypeHttp.
            checkGXNumExit(2)
        }
        findViewById<TextView>(R.id.tv_p31_lx_num).setOnClickListener {
            val lxNum = Intent(this, NumLXActivity::class.java)
            lxNum.putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_CONDITION_FROM)
            baseStartActivityForResult(lxNum, LX_NUM_REQUEST_CODE)
        }
        // The process-code picker needs a bill number, which it receives as FROM_BEAN; without one
        // the picker does not open.
        findViewById<TextView>(R.id.tv_p31_gx_num).setOnClickListener {
            val flowNum = findViewById<EditText>(R.id.et_p31_lx_num)
                .text.toString().trim()
            if (UIUtils.isNull(flowNum)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_CONDITION_FROM)
            intent.putExtra("FROM_BEAN", flowNum)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)

        }
        //选择机台
        findViewById<TextView>(R.id.tv_p31_machine_num).setOnClickListener {
            val machine = Intent(this, MachineNumActivity::class.java)
            machine.putExtra("FROM_INDEX", MachineNumActivity.FROM_PROCESS_START)
            baseStartActivityForResult(machine, MACHINE_NUM_REQUEST_CODE)
        }
        // Flips between the two known states and persists the choice; any other stored value makes
        // the click do nothing.
        findViewById<LinearLayout>(R.id.ll_p31_group).setOnClickListener {
            //点击批量开始 如果未选则已选状态 反之同理
            when (indexGroup) {
                -1 -> {
                    findViewById<ImageView>(R.id.iv_p31_group)
                        .setImageResource(R.mipmap.blue_checkbox_press)
                    indexGroup = 2
                    UIUtils.setGroup(indexGroup)
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_p31_group)
                        .setImageResource(R.mipmap.blue_checkbox_normal)
                    indexGroup = -1
                    UIUtils.setGroup(indexGroup)
                }
            }
        }
        findViewById<TextView>(R.id.tv_p31_start_default).setOnClickListener {
            // Code 1 selects the plain start endpoint in startTypeHttp.
            checkGXNumExit(1)
        }
        findViewById<ImageView>(R.id.iv_p31_camera).setOnClickListener {//流程单号扫描
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }
        //道具
        findViewById<TextView>(R.id.tv_p31_tools).setOnClickListener {
            val tools = Intent(this, ScanCodeHMSActivity::class.java)
            tools.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_TOOL_CODE)
            baseStartActivityForResult(tools, PROCESS_TOOL_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.iv_p31_camera_02).setOnClickListener {//工序扫描
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_02_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }

        findViewById<ImageView>(R.id.iv_p31_cameras_03).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_03_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_03)
        }
        findViewById<TextView>(R.id.tv_p31_query_worker).setOnClickListener {
            // Worker picker, blocked while isChange is false.
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val ziCai = Intent(this, WorkerListActivity::class.java)
            ziCai.putExtra("FROM_INDEX_WORKER", WorkerListActivity.FROM_PROCESS_START_ADD)
            baseStartActivityForResult(ziCai, REQUEST_CODE_WORKER)
        }
        findViewById<TextView>(R.id.tv_p31_scaner_worker).setOnClickListener {//扫码
            if (!isChange) {
                UIUtils.showToastDefault("当前不可切换")
                return@setOnClickListener
            }
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_15_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_15)
        }
        //拍照
        findViewById<LinearLayout>(R.id.ll_p31_photo).setOnClickListener {
            // Saved into numLC so checkGXNumExit can pass it to the photo screen; code 3 opens
            // that screen instead of sending a request.
            numLC = findViewById<EditText>(R.id.et_p31_lx_num).text.toString().trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }
        //员工编号收索
        findViewById<EditText>(R.id.et_p31_scaner_worker).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // For example, typing A, B and C quickly queues three callbacks holding "A", "AB" and
            // "ABC"; after the last 500 ms only the "ABC" one still matches the field and calls
            // addWorkerHttp.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (!UIUtils.isNull(text)) {
                    KLog.e(javaClass, "exception", text)
                    if (!isChange) {
                        UIUtils.showToastDefault("当前不可切换")
                        return
                    }
                    // The text is captured now; the lookup runs 500 ms later only if the field
                    // still holds the same text.
                    findViewById<EditText>(R.id.et_p31_scaner_worker).postDelayed({
                        if (findViewById<EditText>(R.id.et_p31_scaner_worker).text.toString() == text) {
                            addWorkerHttp(text)
                        }
                    }, 500)
                }
            }
        })
        //点击当前点检项结果
        findViewById<TextView>(R.id.tv_p31_current_info).setOnClickListener {
            // Cleared first so repeated opens do not stack rows from earlier lookups.
            current03Result.clear()
            val nameGX = findViewById<EditText>(R.id.et_p31_gx_name).text.toString().trim()
            val flowNum = findViewById<EditText>(R.id.et_p31_lx_num).text.toString().trim()
            val numFlow = findViewById<EditText>(R.id.et_p31_ls_num).text.toString().trim()
            if (UIUtils.isNull(flowNum)) {
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(nameGX)) {
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The loading popup is dismissed wherever the two chained requests end, whether or
            // not the second one is sent.
            showHttpPop()
            // Starts the chain: getCurrentInfo01 fetches the item list, currentInfo02 then fetches
            // values, and succCurrent02 builds the rows and opens the popup.
            getCurrentInfo01(nameGX)
        }
        flP73Root?.setOnClickListener {
            hintCurrentPop()
        }
        findViewById<EditText>(R.id.et_p31_lx_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Unlike the worker field there is no same-text check: each edit queues its own
            // workProcess01, and each one sends whatever processNum holds when it fires.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (!UIUtils.isNull(text)) {
                    processNum = text
                    KLog.e(javaClass, "exception", processNum)
                    findViewById<EditText>(R.id.et_p31_lx_num).postDelayed({
                        workProcess01()
                    }, 500)
                }
            }
        })

        findViewById<EditText>(R.id.et_p31_gx_num).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Same pattern for the process code; the delayed call reads processGXNum when it
            // fires, so every queued call looks up the latest text.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (!UIUtils.isNull(text)) {
                    processGXNum = text
                    KLog.e(javaClass, "exception", processGXNum)
                    findViewById<EditText>(R.id.et_p31_gx_num).postDelayed({
                        getGXNameHttp(processGXNum!!)
                    }, 500)
                }
            }
        })
    }
    /**
     * Last process code typed or scanned.
     */
    internal var processGXNum: String? = null
    /**
     * Set by succFlow for two specific process codes in the xingYiTeng variant; once true,
     * checkGXNumExit refuses every start and photo action for the life of this activity.
     */
    private var jumpGXStart = false
    /**
     * Bill number captured when the photo row is tapped.
     */
    private var numLC = ""
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pickers and scanners that return no Intent are ignored.
        if (data == null) {
            return
        }
        when (requestCode) {
            LX_NUM_REQUEST_CODE -> {//流程单号
                // Each branch reads its own extra key from the companion object, and an empty
                // value ends the branch without changes.
                val stringExtra = data.getStringExtra(SELL_PERSON_REQUEST_BEAN)
                if (UIUtils.isNull(stringExtra)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_lx_num).setText(stringExtra)
                // Loads machine number and hour value for the chosen bill.
                workProcess01()
            }
            GX_NUM_REQUEST_CODE -> {
                val stringExtra = data.getStringExtra(GX_NUM_BEAN)
                if (UIUtils.isNull(stringExtra)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_gx_num).setText(stringExtra)
                // Fills the process name for the chosen code.
                getGXNameHttp(stringExtra!!)
            }
            //机台
            MACHINE_NUM_REQUEST_CODE -> {
                val stringExtra = data.getStringExtra(MACHINE_RESULT_DATA)
                if (UIUtils.isNull(stringExtra)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_machine_num).setText(stringExtra)
            }
            REQUEST_CODE_WORKER -> {//增加员工绑定
                // The picker returns the worker as a string list; this code reads index 0 as name
                // and index 2 as number.
                val stringArrayListExtra = data.getStringArrayListExtra(MACHINE_RESULT_DATA)
                if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                    return
                }
                val staffName = stringArrayListExtra[0]//员工姓名
                val staffID = stringArrayListExtra[2]//员工号
                val resultBean =
                    WorkerInfoBean.ResultBean(0, "", 0, staffName, staffID, "", "", "")
                // Duplicate detection relies on ResultBean equality; on a match only the toast is
                // shown.
                if (!process01Select.contains(resultBean)) {
                    process01Select.add(0, resultBean)
                    setWorker()
                } else {
                    UIUtils.showToastDefault("当前员工已经添加")
                }
            }

            PROCESS_NUM_REQUEST_CODE -> {//流程单号扫描结果 扫码的流程单号
                // Assigned before the empty check, so processNum takes the scan result even when
                // it is empty.
                processNum =
                    data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_lx_num).setText(processNum)
                workProcess01()
            }

            PROCESS_NUM_REQUEST_CODE_02 -> {//工序单号扫描结果
                processGXNum =
                    data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (UIUtils.isNull(processGXNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_gx_num).setText(processGXNum)
                getGXNameHttp(processGXNum!!)
            }

            PROCESS_TOOL_REQUEST_CODE -> {//刀具扫描结果
                val processToolNum =
                    data.getStringExtra(TOOL_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processToolNum)) {
                    return
                }
                // Only fills the tool field; no lookup follows.
                findViewById<EditText>(R.id.et_p31_tools_num).setText(processToolNum)

            }

            PROCESS_NUM_REQUEST_CODE_03 -> {//每日生产流水号拌随
                val numFlow =
                    data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                if (UIUtils.isNull(numFlow)) {
                    return
                }
                findViewById<EditText>(R.id.et_p31_ls_num)
                    .setText(numFlow)
                //获取流水号的相关信息
                getFlowOrderInfo(numFlow!!)
            }

            PHOTO_IMG_SELECT_REQUEST_CODE -> {//选择图片
                // The list is cleared before the empty check, so returning an empty selection
                // drops earlier photos. The count label updates in both cases.
                mPhotoUrl.clear()
                val stringArrayList = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!stringArrayList.isNullOrEmpty()) mPhotoUrl.addAll(stringArrayList)
                findViewById<TextView>(R.id.tv_p31_photo).text = String.format("共上传 %s 张图", mPhotoUrl.size)
            }

            PROCESS_NUM_REQUEST_CODE_15 -> {//搜索人员
                val numWorker =
                    data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_15)
                if (!UIUtils.isNull(numWorker)) {
                    // Same lookup as the search field, including the whitespace split in
                    // addWorkerHttp.
                    addWorkerHttp(numWorker!!)
                }
            }
        }
    }

    //检查开工
    @SuppressLint("SetTextI18n")
    private fun checkGXNumExit(index: Int) {
        // Blocks start and photo actions after succFlow has set jumpGXStart.
        if (jumpGXStart) {
            UIUtils.showToastLong("当前工序请直接完工")
            return
        }
        val numGX =
            findViewById<EditText>(R.id.et_p31_gx_num).text.toString().trim()
        if (UIUtils.isNull(numGX)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        // Code 3 opens the photo screen with bill and process code; codes 1 and 2 go to
        // startTypeHttp, which validates the rest.
        if (index == 3) {//拍照
            val photo = Intent(this, SelectedPhotoActivity::class.java)
            photo.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_START)
            photo.putExtra("FROM_PARAM_NUM_LC", numLC)
            photo.putExtra("FROM_PARAM_NUM_GX", numGX)
            baseStartActivityForResult(photo, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp(index)
        }
    }

    //开工
    private fun startTypeHttp(index: Int) {
        // Code 2 picks workstart; any other code, including 1, picks start.
        val httpUrl =
            if (index == 2) {
                //工序开工
                UIUtils.getHttpUrl("/api/inside/process/workstart")
            } else {
                UIUtils.getHttpUrl("/api/inside/process/start")
            }
        val flowNum =
            findViewById<EditText>(R.id.et_p31_lx_num).text.toString().trim()
        val gxCode =
            findViewById<EditText>(R.id.et_p31_gx_num).text.toString().trim()
        val machineNum =
            findViewById<EditText>(R.id.et_p31_machine_num).text.toString()
                .trim()
        // An empty hour value is sent as "0".
        var numTime =
            findViewById<EditText>(R.id.et_p31_error_time).text.toString()
                .trim()
        val toolsNum =
            findViewById<EditText>(R.id.et_p31_tools_num).text.toString().trim()
        // Checks run in order bill number, workers, process code; the first failure shows its
        // toast and stops.
        if (UIUtils.isNull(flowNum)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (process01Select.isEmpty()) {
            UIUtils.showToastDefault("请设置员工")
            return
        }
        if (UIUtils.isNull(gxCode)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(numTime)) {
            numTime = "0"
        }
        //上传的图片拼接
        val pathPhoto = StringBuilder()
        // Joins with commas and no trailing comma: ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg", and an
        // empty list gives "".
        if (mPhotoUrl.isNotEmpty()) {
            for (index01 in mPhotoUrl.indices) {
                if (index01 == mPhotoUrl.size - 1) {
                    pathPhoto.append(mPhotoUrl[index01])
                } else {
                    pathPhoto.append(mPhotoUrl[index01]).append(",")
                }
            }
        }
        // Photos are mandatory only in the xingYiTeng variant.
        if (pathPhoto.isEmpty() && xingYiTeng) {
            UIUtils.showToastDefault("请添加图片")
            return
        }
        // Each worker is reduced to number and name for the request body.
        val listUserNames: ArrayList<WorkerGXBean> = ArrayList()
        listUserNames.clear()
        process01Select.forEach {
            listUserNames.add(WorkerGXBean(it.fNumber, it.fName))
        }
        //员工信息
        val userResults = JSONArray.parseArray(JSON.toJSONString(listUserNames))
        val paramDefault: MutableMap<String, Any?> = HashMap()
        paramDefault["fbillno"] = flowNum
        paramDefault["fphotopath"] = pathPhoto.toString()
        paramDefault["ftoolnum"] = toolsNum
        paramDefault["code"] = gxCode
        paramDefault["time"] = numTime
        paramDefault["type"] = 1
        paramDefault["FEntryText1"] = machineNum
        paramDefault["userlists"] = userResults
        paramDefault["Fname"] = UIUtils.getUserBean().strUser
        // Runs in lifecycleScope, so the request is cancelled when the activity is destroyed;
        // catch also receives exceptions thrown inside onEach.
        RxHttp.postJson(httpUrl)
            .addAll(paramDefault)
            .toFlow<String>()
            .onEach {
                KLog.e(this::class.java, "exception", it)
                succStartCheck(it)
            }.catch {
                KLog.e(this::class.java, "exception", it.message)
                erroStartCheck(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroStartCheck(throwable: Throwable) {
        UIUtils.showToastLong(throwable.message)
    }

    private fun succStartCheck(s: String?) {
        // The server message is toasted whatever the code; on 200 the screen closes unless batch
        // mode (indexGroup 2) is on, which keeps it open for further starts.
        val entity = JSON.parseObject(s)
        val code = entity["code"] as Int
        if (code == 200) {
            if (indexGroup == -1) {
                finish()
            }
        }
        UIUtils.showToastLong(entity["message"] as String?)
    }

    //根据生产流程单号获取相关信息
    internal fun workProcess01() {
        val paramDefault: MutableMap<String, Any?> = HashMap()
        // Sends processNum as it stands when this runs.
        paramDefault["GXFBillNo"] = processNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
            .addAll(paramDefault)
            .toFlow<String>()
            .onEach {
                KLog.e(ProcessStartActivity::class.java, "exception", it)
                succSellOrder3(it)
            }.catch {
                KLog.e(this::class.java, "exception", it.message)
                erroSellOrder3(it)
            }.launchIn(lifecycleScope)
    }

    private fun succSellOrder3(s: String?) {
        // Empty or non-200 responses are dropped without a toast.
        if (UIUtils.isNull(s)) {
            return
        }
        val processSellOrderBean = JSON.parseObject(s, ProcessSellOrderBean::class.java)
        if (processSellOrderBean.code == 200) {
            process03.clear()
            process03.addAll(processSellOrderBean.result)
            setStartText()
        }
    }

    private fun erroSellOrder3(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    private var process03 = ArrayList<ProcessSellOrderBean.ResultBean>()

    //设置页面数据
    @SuppressLint("SetTextI18n")
    private fun setStartText() {
        // Only the first result is used: machine number is set, and the hour field gets
        // UIUtils.getNumBigDecimal of FHourYC.
        if (process03.isEmpty()) return
        val resultBean0 = process03[0]
        findViewById<EditText>(R.id.et_p31_machine_num).setText(UIUtils.nullClear(resultBean0.FEntryText1))
        findViewById<EditText>(R.id.et_p31_error_time).setText(UIUtils.getNumBigDecimal(resultBean0.FHourYC))
    }

    //根据流水号查询流程单信息
    private fun getFlowOrderInfo(numFlow: String) {
        val paramDefault: MutableMap<String, Any> = HashMap()
        paramDefault["orderno"] = numFlow
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno"))
            .addAll(paramDefault)
            .toFlow<String>()
            .onEach {
                KLog.e(ProcessStartActivity::class.java, "exception", it)
                succFlow(it)
            }.catch {
                KLog.e(this::class.java, "exception", it.message)
                erroFlow(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroFlow(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * An empty response, a missing or non-200 code, or a null result each show a toast and stop
     * before any field changes.
     */
    private fun succFlow(s: String?) {
        if (UIUtils.isNull(s)) {
            UIUtils.showToastDefault("查询结果为空")
            return
        }
        val flowNumBean = JSON.parseObject(s, FlowNumBean::class.java)
        if (flowNumBean.code == null || flowNumBean.code != 200) {
            UIUtils.showToastDefault(flowNumBean.message)
            return
        }
        val result = flowNumBean.result
        if (result == null) {
            UIUtils.showToastDefault("②流水号查询结果为空")
            return
        }
        //填充所有数据
        findViewById<EditText>(R.id.et_p31_lx_num)
            .setText(UIUtils.nullClear(result.fBillNo))
        // Setting the bill number and the process code fires their TextWatchers, which queue
        // workProcess01 and getGXNameHttp 500 ms later.
        findViewById<EditText>(R.id.et_p31_gx_num)
            .setText(UIUtils.nullClear(result.fItemIDNumber))
        findViewById<EditText>(R.id.et_p31_gx_name)
            .setText(UIUtils.nullClear(result.fItemIDName))

        // The status text is shown only when fText1 has content; INVISIBLE keeps its space in the
        // layout.
        if (UIUtils.isNull(result.fText1)) {
            findViewById<TextView>(R.id.tv_p31_gx_status).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_p31_gx_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_p31_gx_status).text = result.fText1
        }
        //1批量开始
        if (indexGroup == 2) {
            // In batch mode a plain start is sent right away, reading the field values just set
            // above.
            checkGXNumExit(1)
        }
        // Checked after the batch start above; on a match the completion screen opens and
        // jumpGXStart blocks any later start from this screen.
        if (UIUtils.isXingYiTeng() && ("GX.0003" == result.fItemIDNumber || "GX.0004" == result.fItemIDNumber)) {
            baseStartActivity(Intent(this, AddProcessCompleteActivity::class.java))
            UIUtils.showToastDefault("当前工序请直接完工")
            jumpGXStart = true
            return
        }
    }

    //根据工序代码查询询工序信息
    internal fun getGXNameHttp(gxCode: String) {
        val paramDefault: MutableMap<String, Any> = HashMap()
        paramDefault["gxcode"] = gxCode
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
            .addAll(paramDefault)
            .toFlow<String>()
            .onEach {
                KLog.e(ProcessStartActivity::class.java, "exception", it)
                succGXName(it)
            }.catch {
                KLog.e(this::class.java, "exception", it.message)
                erroGXName(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroGXName(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * A missing or non-200 code toasts the server message; on success only the first entry's fName
     * is used, and an empty name leaves the field unchanged.
     */
    private fun succGXName(s: String?) {
        KLog.e(this::class.java, "exception", s)
        val processGXQueryBean = JSON.parseObject(s, GXNameQueryBean::class.java)
        if (processGXQueryBean.code == null || processGXQueryBean.code != 200) {
            UIUtils.showToastDefault(processGXQueryBean.message)
            return
        }
        KLog.e(this::class.java, "exception", s)
        val gxResultList = processGXQueryBean.result
        if (gxResultList != null && gxResultList.isNotEmpty()) {
            val gxName = gxResultList[0].fName
            if (!UIUtils.isNull(gxName)) {
                findViewById<EditText>(R.id.et_p31_gx_name).setText(gxName)
            }
        }
    }

    //根据员工号查询员工
    private fun addWorkerHttp(numWorker: String) {
        // Splits on runs of whitespace and sends the second token when there are several: "ABC
        // 1024" sends "1024", and "1024" alone sends "1024".
        val parts = numWorker.split("\\s+".toRegex()).toTypedArray()
        val splitNum = if (parts.size == 1) parts[0] else parts[1]
        val paramDefault: MutableMap<String, Any> = HashMap()
        paramDefault["fnumber"] = splitNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/zhiyuan")).addAll(paramDefault)
            .toFlow<String>()
            .onEach {
                KLog.e(this::class.java, "exception", it)
                succWorker(it)
            }.catch {
                KLog.e(this::class.java, "exception", it.message)
                erroWorker(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroWorker(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    /**
     * On success the first result becomes a worker with its fSCEmpcode, inserted at the front
     * unless an equal bean is already in the list.
     */
    private fun succWorker(s: String?) {
        if (UIUtils.isNull(s)) {
            UIUtils.showToastDefault("获取不到员工信息")
            return
        }
        val workerInfoBean = JSON.parseObject(s, WorkerInfoBean::class.java)
        if (workerInfoBean.code == null || workerInfoBean.code != 200) {
            UIUtils.showToastDefault(workerInfoBean.message)
            return
        }
        val resultList = workerInfoBean.result
        if (resultList != null && resultList.isNotEmpty()) {
            val bean = WorkerInfoBean.ResultBean(
                    0, "", 0,
                    resultList[0].fName, resultList[0].fNumber, "", "", resultList[0].fSCEmpcode
                )
            if (!process01Select.contains(bean)) {
                    process01Select.add(0, bean)
                    setWorker()
                } else {
                    UIUtils.showToastDefault("当前员工已经添加 ！！！")
                }
            }
        }

        //设置员工信息
        private fun setWorker() {
            // Label format is name(number), each part passed through UIUtils.nullClear: name "A"
            // and number "E01" give "A(E01)".
            if (process01Select.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_p31_worker).text =
                    UIUtils.nullClear(process01Select[0].fName) + "(" +
                            UIUtils.nullClear(process01Select[0].fNumber) + ")"
            }
        }

        //根据工序名称获取工序点检项
        private fun getCurrentInfo01(nameGX: String) {
            // First step of the check-item chain, keyed by process name only.
            val paramDefault: MutableMap<String, Any> = HashMap()
            paramDefault["gxfname"] = nameGX
            RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle"))
                .addAll(paramDefault)
                .toFlow<String>()
                .onEach {
                    KLog.e(ProcessStartActivity::class.java, "exception", it)
                    succCurrent01(it)
                }.catch {
                    KLog.e(this::class.java, "exception", it.message)
                    dismissHttpPop()
                    erroCurrent01(it)
                }.launchIn(lifecycleScope)
        }

        private fun erroCurrent01(throwable: Throwable) {
            UIUtils.showToastDefault(throwable.message)
        }

        /**
         * A non-empty item list moves to the second request; an empty list closes the loading
         * popup without a message.
         */
        private fun succCurrent01(s: String?) {
            if (UIUtils.isNull(s)) {
                dismissHttpPop()
                UIUtils.showToastDefault("返回数据异常")
                return
            }
            val currentBean = JSON.parseObject(s, CurrentBean::class.java)
            if (currentBean.code == 200) {
                val currentResult = currentBean.result
                if (currentResult != null && currentResult.isNotEmpty()) {
                    current01Result.clear()
                    current01Result.addAll(currentResult)
                    currentInfo02() //获取当前点捡项中的数据
                } else {
                    dismissHttpPop()
                }
            } else {
                dismissHttpPop()
                UIUtils.showToastDefault(currentBean.message)
            }
        }

        //获取每一条点检项的数据
        private fun currentInfo02() {
            // The fields are read again here, so edits made while the first request ran are used.
            val fbillno = findViewById<EditText>(R.id.et_p31_lx_num).text.toString().trim()
            val gxfname = findViewById<EditText>(R.id.et_p31_gx_name).text.toString().trim()
            if (UIUtils.isNull(fbillno)) {
                dismissHttpPop()
                UIUtils.showToastDefault("请设置流程单号")
                return
            }
            if (UIUtils.isNull(gxfname)) {
                dismissHttpPop()
                UIUtils.showToastDefault("请设置工序代码或工序名称")
                return
            }
            val paramDefault: MutableMap<String, Any> = HashMap()
            paramDefault["fbillno"] = fbillno
            paramDefault["gxfname"] = gxfname
            RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql"))
                .addAll(paramDefault)
                .toFlow<String>()
                .onEach {
                    KLog.e(ProcessStartActivity::class.java, "exception", it)
                    // The loading popup closes before parsing, so a failure in succCurrent02 does
                    // not leave it open.
                    dismissHttpPop()
                    succCurrent02(it)
                }.catch {
                    KLog.e(this::class.java, "exception", it.message)
                    dismissHttpPop()
                    erroCurrent02(it)
                }.launchIn(lifecycleScope)
        }

        private fun erroCurrent02(throwable: Throwable) {
            UIUtils.showToastDefault(throwable.message)
        }

        private fun succCurrent02(s: String?) {
            val stringStringMap = LinkedHashMap<String, String>()
            // Parses "value" as "@"-separated "key#value" pairs: "A#1@B#2" gives {A=1, B=2}.
            // Pieces without "#" or empty are skipped, "A#1#x" keeps only A=1, and a repeated key
            // keeps the later value.
            val json = JSON.parseObject(s)
            val value = json["value"] as String?
            if (!UIUtils.isNull(value)) {
                val split = value!!.split("@".toRegex()).toTypedArray()
                if (split.isNotEmpty()) {
                    for (single in split) {
                        if (!UIUtils.isNull(single)) {
                            val split1 =
                                single.split("#".toRegex()).toTypedArray()
                            if (split1.size > 1) {
                                stringStringMap[split1[0]] = split1[1]
                            }
                        }
                    }
                }
            }
            if (stringStringMap.isEmpty()) {
                // With no pairs the server message is toasted, and since the rows were cleared on
                // click, the empty-rows toast below follows too.
                UIUtils.showToastDefault(json["message"] as String)
            } else {
                if (current01Result.isNotEmpty()) {
                    for (itemStr01 in current01Result) {
                        if (!UIUtils.isNull(itemStr01)) {
                            // "Temp/A" with the map above becomes a row ("Temp", "1", 11); a key
                            // missing from the map gives a null value, and entries without '/' or
                            // with an empty part give no row.
                            val split = itemStr01.split("/".toRegex()).toTypedArray()
                            if (!UIUtils.isNull(split[0]) && split.size > 1 && !UIUtils.isNull(
                                    split[1]
                                )
                            ) {
                                val result = stringStringMap[split[1]]
                                current03Result.add(Current03Bean(split[0], result, 11))
                            }
                        }
                    }
                }
            }
            if (current03Result.isNotEmpty()) {
                currentAdapter?.notifyDataSetChanged()
                showCurrentPop()
            } else {
                UIUtils.showToastDefault("异常")
            }
        }

        private fun showCurrentPop() {
            // Built once around currentInflate at full-window size; later calls reuse it.
            if (popCurrent == null) {
                popCurrent = PopupWindow(
                    currentInflate,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            }
            // Shown centred in the window that holds the back icon, and skipped when already
            // showing.
            if (popCurrent != null && !popCurrent!!.isShowing) {
                val iv = findViewById<ImageView>(R.id.iv_p31_back)
                popCurrent!!.showAtLocation(iv, Gravity.CENTER, 0, 0)
            }
        }

        private fun hintCurrentPop() {
            // Does nothing when the popup was never created or is already hidden.
            if (popCurrent != null && popCurrent!!.isShowing) {
                popCurrent!!.dismiss()
            }
        }

        override fun onDestroy() {
            // Closes the popup before the activity is torn down so it is not left attached to a
            // dead window.
            hintCurrentPop()
            super.onDestroy()
        }

        /**
         * The request codes are all distinct (8, 9, 10, 11, 15, 16, 17, 18, 19, 20), which
         * onActivityResult needs to pick a branch; the string constants are the extra keys each
         * result branch reads.
         */
        companion object {
            private const val PROCESS_NUM_REQUEST_CODE = 9 //流程单拍照
            private const val PROCESS_NUM_REQUEST_CODE_02 = 10 //工序单号拍照
            private const val PROCESS_NUM_REQUEST_CODE_03 = 11 //日流水号拌随
            private const val REQUEST_CODE_WORKER = 8 //增加员工
            private const val PROCESS_TOOL_REQUEST_CODE = 17 //刀具
            private const val PHOTO_IMG_SELECT_REQUEST_CODE = 0x10
            private const val PROCESS_NUM_REQUEST_CODE_15 = 0x0F
            private const val LX_NUM_REQUEST_CODE = 0x12
            private const val GX_NUM_REQUEST_CODE = 0x13
            private const val MACHINE_NUM_REQUEST_CODE = 0x14
            const val MACHINE_RESULT_DATA = "MACHINE_RESULT_DATA"
            const val GX_NUM_BEAN = "GX_NUM_BEAN"
            const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
            const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
            const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
            const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
            const val GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15"
            const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA"
            const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        }
    }
