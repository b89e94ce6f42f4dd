/*
 * Records a finished repair for a process step: the user supplies a flow order number, a process
 * code, a tool number, replaced-part notes and photos, and the form is posted to
 * /api/inside/works/add. Values arrive by typing, from picker activities, or from scanner
 * activities, and onActivityResult routes each one by request code. Text watchers and scan results
 * start lookups that fill in the process name and the sell-order list. A separate two-request
 * chain fetches parameter titles and then their values, and shows the pairs in a full-screen
 * popup. mPhotoUrl is filled by the photo picker and must be non-empty before a submission is
 * sent.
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

import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.addComplete
import com.MibeNex.app.utils.UIUtils.Companion.clickForbidDouble
import com.MibeNex.app.utils.UIUtils.Companion.getHttpUrl
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.MibeNex.app.utils.UIUtils.Companion.showToastDefault
import com.MibeNex.app.utils.UIUtils.Companion.showToastLong
import com.MibeNex.app.utils.UIUtils.Companion.userBean
import com.alibaba.fastjson.JSON

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

class AddProcessRepairCompleteActivity : BaseActivity() {

    /**
     * Request codes pick the branch in onActivityResult, and the string keys are the extras the
     * returning scanner and picker activities put their results under.
     */
    companion object {
        const val LX_NUM_REQUEST_CODE = 20
        const val GX_NUM_REQUEST_CODE = 21
        const val PROCESS_NUM_REQUEST_CODE = 9
        const val PROCESS_NUM_REQUEST_CODE_02 = 10
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03" //流水单号
        const val PROCESS_NUM_REQUEST_CODE_03 = 13
        const val PHOTO_IMG_SELECT_REQUEST_CODE = 16
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val GX_NUM_BEAN = "GX_NUM_BEAN"
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
    }

    /**
     * Replaced wholesale by succSellOrder3 whenever the sell-order lookup answers with code 200.
     */
    private val process03: MutableList<ProcessSellOrderBean.ResultBean?> = ArrayList()
    /**
     * Backing list of currentAdapter, so it is mutated in place and never reassigned. The detail
     * button clears it, and succCurrent02 only appends to it.
     */
    private val current03Result: MutableList<Current03Bean> = ArrayList()

    /**
     * Inflated once in initView and reused as the popup content each time the popup is shown.
     */
    private var currentInflate: View? = null
    private var flP73Root: FrameLayout? = null
    private var rvP73Current: RecyclerView? = null
    private var currentAdapter: CurrentAdapter? = null

    private var popCurrent: PopupWindow? = null

    /**
     * Holds the parameter titles from the first detail request until the second response is
     * matched against them in succCurrent02.
     */
    private val current01Result: MutableList<String> = ArrayList()
    /**
     * Photo URLs returned by SelectedPhotoActivity. The submission joins them with commas and
     * refuses to post while the list is empty.
     */
    private val mPhotoUrl: MutableList<String> = ArrayList()

    /**
     * Last process code and flow number taken from a text watcher or a scan. The delayed lookups
     * read these fields when they run, not when they are scheduled.
     */
    private var processGXNum: String? = ""
    private var processNum: String? = ""

    /**
     * initView must run before initListener, because flP73Root is only assigned there and the safe
     * call on it would otherwise attach no dismiss listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_process_repair_complete_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated without a parent; the PopupWindow created in showCurrentPop supplies the window
        // and the MATCH_PARENT size.
        currentInflate = View.inflate(this, R.layout.current_pop_layout, null)
        flP73Root = currentInflate?.findViewById(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById(R.id.rv_p73_current)
        rvP73Current?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter keeps a reference to current03Result itself, so later clear and add calls
        // plus notifyDataSetChanged are enough to refresh the list.
        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p39_back).setOnClickListener {
            finish()
        }

        // Tapping the popup's root layout closes the parameter popup.
        flP73Root?.setOnClickListener {
            hintCurrentPop()
        }
        //流程单号
        findViewById<TextView>(R.id.tv_p39_lx_num).setOnClickListener {
            val numLXIntent = Intent(this, NumLXActivity::class.java)
            numLXIntent.putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_ADD_COMPLETE_FROM)
            baseStartActivityForResult(numLXIntent, LX_NUM_REQUEST_CODE)
        }
        //工序代码
        findViewById<TextView>(R.id.tv_p39_gx_num).setOnClickListener {
            // trim with it <= ' ' strips spaces and control characters at both ends. A blank flow
            // number blocks opening the process-code picker, which receives the flow number as
            // FROM_BEAN.
            val lxNum = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim { it <= ' ' }
            if (isNull(lxNum)) {
                showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val numGXIntent = Intent(this, NumGXActivity::class.java)
            numGXIntent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_ADD_COMPLETE_FROM)
            numGXIntent.putExtra("FROM_BEAN", lxNum)
            baseStartActivityForResult(numGXIntent, GX_NUM_REQUEST_CODE)
        }
        //提交维修完成数据
        findViewById<TextView>(R.id.tv_p39_complete_work).setOnClickListener {
            // The submission continues only when clickForbidDouble() returns true; otherwise the
            // tap is ignored.
            if (!clickForbidDouble()) {
                return@setOnClickListener
            }
            // Index 1 means validate the process code and then submit through startTypeHttp.
            checkGXNumExit(1)
        }
        //流程单扫码
        findViewById<ImageView>(R.id.iv_p39_camera).setOnClickListener {
            val cIntent = Intent(this, ScanCodeHMSActivity::class.java)
            cIntent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_CODE)
            baseStartActivityForResult(cIntent, PROCESS_NUM_REQUEST_CODE)
        }
        //工序代码扫码
        findViewById<ImageView>(R.id.iv_p39_camera_02).setOnClickListener {
            val cIntent = Intent(this, ScanCodeHMSActivity::class.java)
            cIntent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_COMPLETE_START_02_CODE)
            baseStartActivityForResult(cIntent, PROCESS_NUM_REQUEST_CODE_02)
        }
        //流水单扫码
        findViewById<ImageView>(R.id.iv_p39_cameras_03).setOnClickListener {
            val cIntent = Intent(this, ScanCodeHMSActivity::class.java)
            cIntent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_06_CODE)
            baseStartActivityForResult(cIntent, PROCESS_NUM_REQUEST_CODE_03)
        }
        //上传图片
        findViewById<LinearLayout>(R.id.ll_p39_photo).setOnClickListener {
            // Stored in the numLC field rather than a local, because checkGXNumExit(3) reads that
            // field to pass the flow number to the photo picker.
            numLC = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim { it <= ' ' }
            if (isNull(numLC)) {
                showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }
        //获取工序流程详情信息
        findViewById<TextView>(R.id.tv_p39_current_info).setOnClickListener {
            // Clearing here lets the rows from a previous lookup disappear, since succCurrent02
            // only appends.
            current03Result.clear()
            val gxName = findViewById<EditText>(R.id.et_p39_gx_name).text.toString().trim { it <= ' ' }
            val fbillnoLX = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim { it <= ' ' }
            val lsOrderNum = findViewById<EditText>(R.id.et_p39_ls_num).text.toString().trim { it <= ' ' }
            if (isNull(fbillnoLX)) {
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (isNull(gxName)) {
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The loading popup is dismissed on every exit of the getCurrentInfo01 → succCurrent01
            // → currentInfo02 chain: empty or failed responses, failed validation, the second
            // response, or an error.
            showHttpPop()
            getCurrentInfo01(gxName)
        }
        // Each non-empty edit schedules workProcess01 500 ms later, and nothing cancels earlier
        // posts. Typing "AB" queues two calls, and both send whatever processNum holds when they
        // fire.
        findViewById<EditText>(R.id.et_p39_lx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val lxNum: String = s.toString()
                if (!isNull(lxNum)) {
                    processNum = lxNum
                    findViewById<EditText>(R.id.et_p39_lx_num).postDelayed({ workProcess01() }, 500)
                }
            }
        })
        // Same delayed pattern for the process code. getGXNameHttp receives processGXNum as it is
        // at run time, so quick edits send the latest code once per scheduled post.
        findViewById<EditText>(R.id.et_p39_gx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val gxNum: String = s.toString()
                if (!isNull(gxNum)) {
                    processGXNum = gxNum
                    findViewById<EditText>(R.id.et_p39_gx_num).postDelayed({ getGXNameHttp(processGXNum) }, 500)
                }
            }
        })
    }

    /**
     * Both callers need a non-blank process code. Index 3 opens the photo picker with the flow and
     * process numbers; any other index goes straight to the server submission.
     */
    private fun checkGXNumExit(index: Int) {
        val gxNum = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim { it <= ' ' }
        if (isNull(gxNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (index == 3) {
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
     * Set by the photo button; startTypeHttp declares a local of the same name that shadows this
     * field.
     */
    private var numLC: String? = "" //流程编号
    private fun startTypeHttp() {
        val numLC = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim { it <= ' ' }
        val numGX = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim { it <= ' ' }
        // The tool number is sent as typed and, unlike the other fields, is not required.
        val coorNum = findViewById<EditText>(R.id.et_p39_error_other).text.toString().trim { it <= ' ' }
        val remark = findViewById<EditText>(R.id.et_p39_change_tools).text.toString().trim { it <= ' ' }
        if (isNull(numLC)) {
            showToastDefault("请设置流程单号")
            return
        }
        if (isNull(numGX)) {
            showToastDefault("请设置工序代码")
            return
        }
        if (isNull(remark)) {
            showToastDefault("请设置换件信息")
            return
        }
        // Joins the photo URLs with commas and no trailing separator, e.g. ["a","b","c"] gives
        // "a,b,c". An empty list leaves the builder empty and stops the submission.
        val sBuffer = java.lang.StringBuilder()
        if (mPhotoUrl.isNotEmpty()) {
            for (i in mPhotoUrl.indices) {
                if (i == mPhotoUrl.size - 1) {
                    sBuffer.append(mPhotoUrl[i])
                } else {
                    sBuffer.append(mPhotoUrl[i]).append(",")
                }
            }
        }
        if (sBuffer.isEmpty()) {
            showToastDefault("请添加图片")
            return
        }
        val params = HashMap<String, Any?>()
        params["fbillno"] = numLC
        params["fnumber"] = numGX
        params["ftoolnum"] = coorNum
        params["ycremark"] = remark
        params["fphotopath"] = sBuffer.toString()
        params["userid"] = userBean.fempcode
        params["fname"] = userBean.strUser
        params["addcomplete"] = addComplete
        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before the response arrives.
        RxHttp.postJson(getHttpUrl("/api/inside/works/add"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succStartCheck(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroStartCheck(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    private fun erroStartCheck(error: Throwable) {
        dismissHttpPop()
        showToastLong(error.message)
    }

    /**
     * Finishes the screen only on code 200, but shows the server message in every case. The code
     * field is cast straight to Int.
     */
    private fun succStartCheck(success: String) {
        val outerJB = JSON.parseObject(success)
        val code = outerJB["code"] as Int
        if (code == 200) {
            finish()
        }
        val message: String? = outerJB["message"] as String?
        showToastLong(message)
    }


    /**
     * Asks the server for sell-order data tied to the current processNum; the result only updates
     * process03.
     */
    private fun workProcess01() {
        val params = HashMap<String, Any?>()
        params["GXFBillNo"] = processNum
        RxHttp.postJson(getHttpUrl("/api/inside/getSorderMsg"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succSellOrder3(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroSellOrder3(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    /**
     * On any code other than 200, process03 keeps its previous contents and no message is shown.
     */
    private fun succSellOrder3(success: String) {
        val sBean: ProcessSellOrderBean = JSON.parseObject(success, ProcessSellOrderBean::class.java)
        val code = sBean.code
        if (code == 200) {
            process03.clear()
            process03.addAll(sBean.result)
        }
    }

    private fun erroSellOrder3(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * Returns whenever data is null; resultCode is not checked, so any result that carries an
     * Intent is processed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            PROCESS_NUM_REQUEST_CODE -> {
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (isNull(processNum)) {
                    return
                }
                // setText also fires the flow-number watcher, which schedules its own delayed
                // workProcess01 in addition to the direct call below.
                findViewById<EditText>(R.id.et_p39_lx_num).setText(processNum)
                workProcess01()
                // The flow-order lookup with typeno 1 runs only when UIUtils.isShengBaiChuan()
                // returns false.
                if (!UIUtils.isShengBaiChuan()) {
                    getFlowOrderInfo(processNum, 1)
                }
            }
            PROCESS_NUM_REQUEST_CODE_02 -> {
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (isNull(processGXNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_gx_num).setText(processGXNum)
                getGXNameHttp(processGXNum) //根据工序代码获取工序名
            }
            PROCESS_NUM_REQUEST_CODE_03 -> {
                val lsNum: String? = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                // A scanned serial number is shown and looked up; an empty or missing one is
                // ignored without a message.
                if (lsNum != null && lsNum.isNotEmpty()) {
                    findViewById<EditText>(R.id.et_p39_ls_num).setText(lsNum)
                    getFlowOrderInfo(lsNum)
                }
            }
            LX_NUM_REQUEST_CODE -> {
                val bean: String? = data.getStringExtra(SELL_PERSON_REQUEST_BEAN)
                if (isNull(bean)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_lx_num).setText(bean)
                workProcess01()
            }
            GX_NUM_REQUEST_CODE -> {
                val bean: String? = data.getStringExtra(GX_NUM_BEAN)
                if (isNull(bean)) {
                    return
                }
                findViewById<EditText>(R.id.et_p39_gx_num).setText(bean)
                getGXNameHttp(bean)
            }
            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // The list is replaced, not appended, so the count reflects only the latest picker
                // result. Three URLs show "共上传 3 张图".
                mPhotoUrl.clear()
                val photoUrls = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                if (!photoUrls.isNullOrEmpty()) mPhotoUrl.addAll(photoUrls)
                val showImgT = String.format("共上传 %s 张图", mPhotoUrl.size)
                findViewById<TextView>(R.id.tv_p39_photo).text = showImgT
            }
        }
    }

    /*-----------------------------------------------获取流水号----------------------------------------------------------*/
    private fun getFlowOrderInfo(xtNum: String?, typeno: Int) {
        // Looks up the flow order by flow number and sends typeno; the overload below hits the
        // same endpoint with only the serial number. Both responses go to succFlow.
        val params = HashMap<String, Any?>()
        params["typeno"] = typeno
        params["orderno"] = xtNum
        RxHttp.postJson(getHttpUrl("/api/inside/getOrderno"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succFlow(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroFlow(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    /**
     * 流水单号
     */
    private fun getFlowOrderInfo(flowNum: String) {//根据流水单号
        // Serial-number overload: no typeno is sent, and the response is handled by the same
        // succFlow.
        val params = HashMap<String, Any?>()
        params["orderno"] = flowNum
        RxHttp.postJson(getHttpUrl("/api/inside/getOrderno"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succFlow(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroFlow(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    private fun erroFlow(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * On code 200 with a result, the response fills the form and then tries to submit it; a null
     * code, any other code, or a null result only shows a toast.
     */
    private fun succFlow(success: String) {//流程单号
        val flowBean: FlowNumBean = JSON.parseObject(success, FlowNumBean::class.java)
        val code: Int? = flowBean.code
        if (code == null || code != 200) {
            showToastDefault(flowBean.message)
        } else {
            val flowResult: FlowNumBean.ResultBean? = flowBean.result
            if (flowResult == null) {
                showToastDefault("②流水号查询结果为空")
                return
            }
            // Setting the flow number fires its watcher, which queues a sell-order lookup 500 ms
            // later.
            findViewById<EditText>(R.id.et_p39_lx_num).setText(nullClear(flowResult.fBillNo))
            val gxNumT = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim { it <= ' ' }
            // A process code the user already entered is kept; the code and name from the lookup
            // are used only when the field is blank.
            if (isNull(gxNumT)) {
                findViewById<EditText>(R.id.et_p39_gx_num).setText(nullClear(flowResult.fItemIDNumber))
                findViewById<EditText>(R.id.et_p39_gx_name).setText(nullClear(flowResult.fItemIDName))
            }
            // After a successful lookup the form is submitted automatically through
            // checkGXNumExit(1); startTypeHttp's checks stop it if the replaced-part notes or
            // photos are still missing.
            checkGXNumExit(1)
        }
    }


    /*------------------------------------------------------------根据工序代码获取工序名---------------------------------------------------------*/
    private fun getGXNameHttp(gxcode: String?) {
        val params = HashMap<String, Any?>()
        params["gxcode"] = gxcode
        RxHttp.postJson(getHttpUrl("/api/inside/gxFname"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succGXName(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroGXName(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    private fun erroGXName(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * Only the first result's fName is used, and the name field is left unchanged when the list is
     * empty or the name is blank.
     */
    private fun succGXName(success: String) {
        val gxNameBean: GXNameQueryBean = JSON.parseObject(success, GXNameQueryBean::class.java)
        val code: Int? = gxNameBean.code
        if (code == null || code != 200) {
            showToastDefault(gxNameBean.message)
        } else {
            val gxNameResult: List<GXNameQueryBean.ResultBean>? = gxNameBean.result
            if (gxNameResult == null || gxNameResult.isEmpty()) {
                return
            }
            val gxName: String? = gxNameResult[0].fName
            if (!isNull(gxName)) {
                findViewById<EditText>(R.id.et_p39_gx_name).setText(gxName)
            }
        }

    }


    /*------------------------------------------------------------获取参数信息---------------------------------------------------------*/
    private fun getCurrentInfo01(nameGX: String) {
        // First step of the parameter chain: it fetches the title list for a process name, and
        // succCurrent01 then starts the value request.
        val params = HashMap<String, Any?>()
        params["gxfname"] = nameGX
        RxHttp.postJson(getHttpUrl("/api/FAppMrpInfoTitle"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    succCurrent01(it)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    erroCurrent01(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    private fun erroCurrent01(error: Throwable) {
        dismissHttpPop()
        showToastDefault(error.message)
    }

    /**
     * Stores the titles and starts currentInfo02 only on code 200 with a non-empty list; every
     * other path dismisses the loading popup here.
     */
    private fun succCurrent01(success: String) {
        if (isNull(success)) {
            dismissHttpPop()
            showToastDefault("返回数据异常")
            return
        }
        val currentTitle: CurrentBean = JSON.parseObject(success, CurrentBean::class.java)
        val code = currentTitle.code
        if (code == 200) {
            val current01Result: List<String>? = currentTitle.result
            if (current01Result == null || current01Result.isEmpty()) {
                dismissHttpPop()
                return
            }
            // this. is needed because the local variable above shadows the field with the same
            // name.
            this.current01Result.clear()
            this.current01Result.addAll(current01Result)
            currentInfo02()
        } else {
            dismissHttpPop()
            showToastDefault(currentTitle.message)
        }
    }

    /**
     * Reads the fields again, because they may have changed while the first request was in flight.
     * Missing values end the chain with the loading popup dismissed.
     */
    private fun currentInfo02() {
        val fBillno: String? = findViewById<EditText>(R.id.et_p39_lx_num).text.toString().trim { it <= ' ' }
        val gxfname: String? = findViewById<EditText>(R.id.et_p39_gx_name).text.toString().trim { it <= ' ' }
        val gxNum: String? = findViewById<EditText>(R.id.et_p39_gx_num).text.toString().trim { it <= ' ' }
        if (isNull(fBillno)) {
            dismissHttpPop()
            showToastDefault("请设置流程单号")
            return
        }
        if (isNull(gxfname) || isNull(gxNum)) {
            dismissHttpPop()
            showToastDefault("请设置工序代码或工序名称")
            return
        }
        val params = HashMap<String, Any?>()
        params["fbillno"] = fBillno
        params["gxfname"] = gxfname
        RxHttp.postJson(getHttpUrl("/api/FAppMrpInfoSql"))
                .addAll(params)
                .toFlow<String>()
                .onEach {
                    KLog.e(this.javaClass, "exception", it)
                    // Dismissed before the handler runs, so an exception in succCurrent02 still
                    // leaves the loading popup closed.
                    dismissHttpPop()
                    succCurrent02(it, gxNum)
                }
                .catch {
                    KLog.e(this.javaClass, "exception", it.message)
                    dismissHttpPop()
                    erroCurrent02(it)
                }
                .launchIn(this@AddProcessRepairCompleteActivity.lifecycleScope)
    }

    private fun erroCurrent02(error: Throwable) {
        showToastDefault(error.message)
    }

    /**
     * value holds "key#val" pairs separated by "@". Each title in current01Result has the form
     * "label/key" and becomes a row showing the label with currentMap[key].
     */
    private fun succCurrent02(success: String, numGX: String?) {
        val currentMap: MutableMap<String, String> = LinkedHashMap()

        val jsonB = JSON.parseObject(success)
        val value: String? = jsonB["value"] as String?
        if (!isNull(value)) {
            // "a#1@b#2@c" gives {a=1, b=2}: segments without "#" are skipped, and only the first
            // two parts of a segment are used.
            val strings = value!!.split("@".toRegex()).toTypedArray()
            for (str in strings) {
                if (isNull(str)) {
                    continue
                }
                val result = str.split("#".toRegex()).toTypedArray()
                if (result.size > 1) {
                    currentMap[result[0]] = result[1]
                }
            }
        }
        if (currentMap.isEmpty()) {
            // An empty map, whether from a missing value or from no valid pairs, shows the server
            // message and adds no rows.
            val message: String = jsonB["message"] as String
            showToastDefault(message)
        } else {
            if (current01Result.isNotEmpty()) {
                for (value01 in current01Result) {
                    if (isNull(value01)) {
                        continue
                    }
                    val results01: List<String> = value01.split("/")

                    // Titles without "/" or with a blank label or key are skipped.
                    if (isNull(results01[0]) || results01.size <= 1 || isNull(results01[1])) {
                        continue
                    }
                    // The pending-quantity title ignores its own key and reads a column chosen by
                    // process code, e.g. numGX "GX.0002" reads currentMap["fqtydbd"]. Any other
                    // code looks up " ", which gives a null value unless the server sent that key.
                    if ("待完成数量" == results01[0]) {
                        var valueG = ""
                        when (numGX) {
                            "GX.0001"
                            -> valueG = "fqtydsc"
                            "GX.0002"
                            -> valueG = "fqtydbd"
                            "GX.0003"
                            -> valueG = "fqtydjy"
                            "GX.0004"
                            -> valueG = "fqtydbz"
                            else -> valueG = " "
                        }
                        current03Result.add(Current03Bean(results01[0], currentMap[valueG], 11))
                    } else {
                        // Any other title uses its own key, e.g. "A/k1" with value "k1#5" gives
                        // the row (A, 5). A key the server did not send gives a null value.
                        current03Result.add(Current03Bean(results01[0], currentMap[results01[1]], 11))
                    }
                }
            }
        }

        // Rows are shown only when at least one was added; otherwise only a toast appears.
        if (current03Result == null || current03Result.isEmpty()) {
            UIUtils.showToastDefault("异常")
        } else {
            currentAdapter?.notifyDataSetChanged()
            showCurrentPop()
        }
    }

    private fun showCurrentPop() {
        if (popCurrent == null) {
            // Created once and reused; the same inflated view remains its content for the life of
            // the activity.
            popCurrent = PopupWindow(currentInflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent != null && !popCurrent!!.isShowing) {
            // The back icon only supplies a window token for showAtLocation; the popup is centred
            // and fills the screen.
            val mRootView = findViewById<ImageView>(R.id.iv_p39_back)
            popCurrent?.showAtLocation(mRootView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Dismisses only a popup that exists and is showing, so it is a no-op before the first
     * display.
     */
    private fun hintCurrentPop() {
        if (popCurrent != null && popCurrent!!.isShowing) {
            popCurrent?.dismiss()
        }
    }

    /**
     * The popup is dismissed before super.onDestroy so that its window is not left attached to a
     * destroyed activity.
     */
    override fun onDestroy() {
        hintCurrentPop()
        super.onDestroy()
    }

    private fun initData() {

    }
}
