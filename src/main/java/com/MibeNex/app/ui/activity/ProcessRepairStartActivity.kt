/*
 * Runs the screen where a worker starts a repair on a process step. It collects a flow sheet
 * number, a step code, a repair reason and uploaded photo paths, then posts them to the workstart
 * endpoint. Values arrive by typing, by scanning in ScanCodeHMSActivity, or by picking in
 * NumLXActivity or NumGXActivity; picked and scanned values come back through onActivityResult,
 * which writes them into the fields and starts lookups. Every request has the same shape: an
 * RxHttp JSON post wrapped in a cold flow, launched in lifecycleScope, with a succ/erro handler
 * pair. The current-info button chains two queries and merges their results into rows shown in a
 * full-screen popup.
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
import com.MibeNex.app.R
import com.MibeNex.app.adapter.CurrentAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.Current03Bean
import com.MibeNex.app.bean.CurrentBean
import com.MibeNex.app.bean.FlowNumBean
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.WorkerGXBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import rxhttp.RxHttp
import rxhttp.toParser
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Form values are mostly read from the views at the moment they are needed. The exceptions are
 * processNum and processGXNum, which the watchers and scan results set and the lookups read.
 */
class ProcessRepairStartActivity : BaseActivity() {
    /**
     * Popup that shows the merged current-info rows. It is created lazily on first show and then
     * reused, so currentInflate is attached to a window only once.
     */
    private var popCurrent: PopupWindow? = null
    /**
     * View tree inflated once in initView for the popup. Its recycler and root are looked up
     * before the popup itself exists.
     */
    private var currentInflate: View? = null
    private var flP73Root: FrameLayout? = null
    private var rvP73Current: RecyclerView? = null

    private var processNum: String? = null//流程单号
    internal var processGXNum: String? = null//工序代码

    private var currentAdapter: CurrentAdapter? = null

    /**
     * Sell-order rows from the last getSorderMsg lookup. The whole list is replaced only when the
     * code is 200; other codes and failures leave it unchanged.
     */
    private var process03 = ArrayList<ProcessSellOrderBean.ResultBean>()

    //当前信息 查询
    private val current03Result = ArrayList<Current03Bean>()
    /**
     * Title entries from FAppMrpInfoTitle, each read as "label/key". succCurrent02 resolves every
     * key against the map built from the second query.
     */
    private val current01Result = ArrayList<String>()

    //图片路径
    private val mPhotoUrl = ArrayList<String>()

    /**
     * Flow sheet number captured when the photo row is tapped. checkGXNumExit puts it into the
     * photo intent, so it must be set before that call.
     */
    private var numLC = ""

    /**
     * The layout must be set before initView and initListener, since both look up views in it.
     * initView must run first because the popup root listener is attached through flP73Root, which
     * stays null until initView sets it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_repair_start_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * The adapter wraps current03Result itself, so later changes to that list show after
     * notifyDataSetChanged without building a new adapter.
     */
    private fun initView() {
        currentInflate = View.inflate(this, R.layout.current_pop_layout, null)

        flP73Root = currentInflate?.findViewById(R.id.fl_p73_root)
        rvP73Current = currentInflate?.findViewById(R.id.rv_p73_current)
        rvP73Current?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        currentAdapter = CurrentAdapter(R.layout.current_item_layout, current03Result)
        rvP73Current?.adapter = currentAdapter
    }

    private fun initData() {}
    private fun initListener() {
        // Each picker and scanner is started with its own request code, so onActivityResult can
        // tell which field the returned value fills.
        findViewById<TextView>(R.id.tv_p612_lx_num).setOnClickListener {
            val intent = Intent(this, NumLXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumLXActivity.FILT_CONDITION_FROM)
            baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE)
        }

        // The step picker is given the flow sheet number as FROM_BEAN. An empty field therefore
        // stops here with a prompt instead of opening the picker.
        findViewById<TextView>(R.id.tv_p612_gx_num).setOnClickListener {
            val numFlow = findViewById<EditText>(R.id.et_p612_lx_num).text.toString().trim()
            if (UIUtils.isNull(numFlow)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FILT_CONDITION_FROM)
            intent.putExtra("FROM_BEAN", numFlow)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }

        // checkGXNumExit sends any value other than 3 to the submit branch, so 1 starts the
        // workstart request.
        findViewById<TextView>(R.id.tv_p612_start_default).setOnClickListener {
            checkGXNumExit(1)
        }

        findViewById<ImageView>(R.id.iv_p612_back).setOnClickListener { finish() }
        // The three scanner buttons differ only in FROM_INDEX_NAME and request code: 9 returns a
        // flow number, 10 a step code and 11 a serial number.
        findViewById<ImageView>(R.id.iv_p612_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }

        findViewById<ImageView>(R.id.iv_p612_camera_02).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_02_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }

        findViewById<ImageView>(R.id.iv_p612_cameras_03).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_03_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_03)
        }

        findViewById<LinearLayout>(R.id.ll_p612_photo).setOnClickListener {
            numLC = findViewById<EditText>(R.id.et_p612_lx_num).text.toString().trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            checkGXNumExit(3)
        }


        findViewById<TextView>(R.id.tv_p612_current_info).setOnClickListener {
            // Clearing first keeps rows from an earlier query out of the popup, because
            // succCurrent02 only appends.
            current03Result.clear()
            // The step name comes from the label that succGXName fills, not from the code field,
            // so it stays empty until a name lookup has succeeded.
            val nameGX = findViewById<TextView>(R.id.tv_p612_gx_name).text.toString().trim()
            val numFlow = findViewById<EditText>(R.id.et_p612_lx_num).text.toString().trim()
            if (UIUtils.isNull(numFlow)) {
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if (UIUtils.isNull(nameGX)) {
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }
            // The progress popup shown here is dismissed wherever the query chain ends, on its
            // success and its error paths.
            showHttpPop()
            getCurrentInfo01(nameGX)
        }

        flP73Root?.setOnClickListener {
            hintCurrentPop()
        }

        /**
         * 获取流程单信息
         */
        findViewById<EditText>(R.id.et_p612_lx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Every non-empty edit schedules workProcess01 500 ms later, and earlier posts are not
            // cancelled. workProcess01 reads processNum when it runs, so typing "ABC" quickly
            // queues three requests that all send "ABC". Clearing the field leaves processNum at
            // its last value.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (!UIUtils.isNull(text)) {
                    processNum = text
                    KLog.e(javaClass, "exception", processNum)
                    findViewById<EditText>(R.id.et_p612_lx_num).postDelayed(
                            {
                                workProcess01()
                            }, 500
                    )
                }
            }
        })
        /**
         * 获取工序名称
         */
        findViewById<EditText>(R.id.et_p612_gx_num).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Uses the same delayed pattern for the step code. The posted lambda reads
            // processGXNum when it runs, so all queued lookups send the latest code.
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (!UIUtils.isNull(text)) {
                    processGXNum = text
                    KLog.e(javaClass, "exception", processGXNum)

                    findViewById<EditText>(R.id.et_p612_gx_num).postDelayed(
                            {
                                getGXNameHttp(processGXNum)
                            }, 500

                    )
                }
            }
        })

    }

    /**
     * 跳转到相册 拍照
     */
    private fun checkGXNumExit(exitcode: Int) {
        // Both branches need a step code, so this check guards photo selection as well as
        // submission.
        val numGX = findViewById<EditText>(R.id.et_p612_gx_num).text.toString().trim()
        if (UIUtils.isNull(numGX)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        //exitcode 3拍照 其他提交开始请求
        if (exitcode == 3) {
            // The photo screen receives the flow and step numbers. Its result returns under
            // PHOTO_IMG_SELECT_REQUEST_CODE, with the paths in the UPLOAD_PHOTO_URL extra.
            val intent = Intent(this@ProcessRepairStartActivity, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_START)
            intent.putExtra("FROM_PARAM_NUM_LC", numLC)
            intent.putExtra("FROM_PARAM_NUM_GX", numGX)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp(exitcode)
        }
    }

    /**
     * 开始维修 提交流程单号、工序代码、维修原因和图片
     */
    private fun startTypeHttp(exitcode: Int) {
        // The values are read and checked again here, because the submit path reaches this method
        // without the flow-number check that the photo path makes.
        val numFlow = findViewById<EditText>(R.id.et_p612_lx_num).text.toString().trim()
        val numGX = findViewById<EditText>(R.id.et_p612_gx_num).text.toString().trim()
        val reasonRepair = findViewById<EditText>(R.id.et_p612_reason).text.toString().trim()
        if (UIUtils.isNull(numFlow)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(numGX)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(reasonRepair)) {
            UIUtils.showToastDefault("请设置维修原因")
            return
        }

        // Joins the uploaded paths with commas and no trailing separator, so ["a.jpg","b.jpg"]
        // gives "a.jpg,b.jpg". An empty list leaves tp empty, which blocks submission below.
        val tp = StringBuilder()
        if (!mPhotoUrl.isEmpty()) {
            for (i in 0 until mPhotoUrl.size) {
                if (i == mPhotoUrl.size - 1) {
                    tp.append(mPhotoUrl[i])
                } else {
                    tp.append(mPhotoUrl[i]).append(",")
                }
            }
        }
        if (tp.isEmpty()) {
            UIUtils.showToastDefault("请添加图片")
            return
        }

        // The worker list holds only the logged-in user. Serialising it and parsing it back puts a
        // fastjson JSONArray of plain objects into params instead of a list of beans.
        val workerGXBeans = ArrayList<WorkerGXBean>()
        workerGXBeans.add(
                WorkerGXBean(
                        UIUtils.getUserBean().fempcode,
                        UIUtils.getUserBean().fempname
                )
        )

        val userList = JSONArray.parseArray(JSON.toJSONString(workerGXBeans))

        val params = HashMap<String, Any?>()
        params["code"] = numGX
        params["fbillno"] = numFlow
        params["fphotopath"] = tp.toString()
        params["fpauseyy"] = reasonRepair
        params["userlists"] = userList
        params["Fname"] = UIUtils.getUserBean().strUser

        // Building the parser does not send anything; await runs only when launchIn collects the
        // flow. The collection is bound to lifecycleScope and is cancelled when the activity is
        // destroyed.
        val awaitResponse = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/process/workstart")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            // catch sits downstream of onEach, so an exception thrown inside succStartCheck also
            // ends up in erroStartCheck.
            succStartCheck(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroStartCheck(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroStartCheck(it: Throwable) {
        UIUtils.showToastLong(it.message)
    }

    /**
     * On code 200 the activity finishes and the server message is still shown. Other codes only
     * show the message and keep the form open for another try.
     */
    private fun succStartCheck(it: String) {
        val json = JSON.parseObject(it)
        val code = json["code"] as Int
        if (code == 200) {
            finish()
        }
        val message = json["message"] as String?
        UIUtils.showToastLong(message)
    }


    /**
     * Called from the delayed text watcher and directly after a scan or pick. It sends processNum,
     * not the current field text.
     */
    internal fun workProcess01() {
        val params = HashMap<String, Any?>()
        params["GXFBillNo"] = processNum

        val awaitResponse = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder3(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder3(it)
        }.launchIn(lifecycleScope)
    }

    /**
     * An empty body is ignored without a prompt. Non-200 codes also keep process03 as it was.
     */
    private fun succSellOrder3(it: String) {
        if (UIUtils.isNull(it)) {
            return
        }
        val sellOrderBean = JSON.parseObject(it, ProcessSellOrderBean::class.java)
        val code = sellOrderBean.code
        if (code == 200) {
            process03.clear()
            process03.addAll(sellOrderBean.result)
        }
    }

    private fun erroSellOrder3(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * 获取流程单号根据流水号
     */

    private fun getFlowOrderInfo(flowNum: String) {
        // Looks up an order by the scanned serial number. succFlow then fills both the flow and
        // step fields from the result.
        val params = HashMap<String, Any?>()
        params["orderno"] = flowNum
        val awaitResponse =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getOrderno")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succFlow(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroFlow(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroFlow(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * A null or non-200 code shows the server message. On success, a null result shows a prompt
     * and leaves both fields unchanged.
     */
    private fun succFlow(it: String) {
        val numBean = JSON.parseObject(it, FlowNumBean::class.java)
        val code = numBean.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(numBean.message)
        } else {
            val result = numBean.result
            if (result == null) {
                UIUtils.showToastDefault("②流水号查询结果为空")
                return
            }
            // Setting these texts fires both watchers, so one response also starts workProcess01
            // and getGXNameHttp after their 500 ms delays.
            findViewById<EditText>(R.id.et_p612_lx_num).setText(UIUtils.nullClear(result.FBillNo))
            findViewById<EditText>(R.id.et_p612_gx_num).setText(UIUtils.nullClear(result.FItemIDNumber))
        }
    }

    /**
     * Any result that carries an Intent is handled, whatever the resultCode. Only a null Intent
     * ends handling here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        when (requestCode) {
            PROCESS_NUM_REQUEST_CODE_03 -> {
                // The serial number goes into et_p612_ls_num, which this activity does not watch,
                // so the lookup is started explicitly.
                val numFlow = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_03)
                if (UIUtils.isNull(numFlow)) {
                    return
                }

                findViewById<EditText>(R.id.et_p612_ls_num).setText(numFlow)
                getFlowOrderInfo(numFlow!!)
            }

            PROCESS_NUM_REQUEST_CODE_02 -> {
                // processGXNum is assigned before the check, so a blank scan result still
                // overwrites it. A valid code is also looked up twice: once by the direct call and
                // once by the watcher that setText fires.
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (UIUtils.isNull(processGXNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p612_gx_num).setText(processGXNum)
                getGXNameHttp(processGXNum)
            }
            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // The previous selection is dropped whenever this result arrives. Only a non-empty
                // list replaces it and updates the count label.
                mPhotoUrl.clear()
                val stringArrayListExtra = data.getStringArrayListExtra(UPLOAD_PHOTO_URL)
                KLog.e(javaClass, "exception", stringArrayListExtra == null)
                if (stringArrayListExtra != null) {
                    if (!stringArrayListExtra.isEmpty()) {
                        KLog.e(javaClass, "exception", stringArrayListExtra.size)
                        mPhotoUrl.addAll(stringArrayListExtra)
                        findViewById<TextView>(R.id.tv_p612_photo)
                            .text = java.lang.String.format("共上传 %s 张图", mPhotoUrl.size)
                    }
                }
            }

            LX_NUM_REQUEST_CODE -> {
                val sellBeanStr = data.getStringExtra(SELL_PERSON_REQUEST_BEAN)
                if (UIUtils.isNull(sellBeanStr)) {
                    return
                }

                // setText runs the watcher synchronously, which sets processNum to this value
                // before workProcess01 reads it. It also queues one more delayed lookup.
                findViewById<EditText>(R.id.et_p612_lx_num).setText(sellBeanStr)
                workProcess01()
            }

            GX_NUM_REQUEST_CODE -> {
                val numGX = data.getStringExtra(GX_NUM_BEAN)
                if (UIUtils.isNull(numGX)) {
                    return
                }

                findViewById<EditText>(R.id.et_p612_gx_num).setText(numGX)
                getGXNameHttp(numGX)
            }
            PROCESS_NUM_REQUEST_CODE -> {
                // Here processNum is set from the scan before setText, and the watcher then sets
                // it again to the same text.
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processNum)) {
                    return
                }

                findViewById<EditText>(R.id.et_p612_lx_num).setText(processNum)
                workProcess01()
            }
        }
    }


    /**
     * 获取工序名称
     */
    internal fun getGXNameHttp(gxcode: String?) {
        // Step-code edits, scans and picks all end here. The name this lookup finds lands in
        // tv_p612_gx_name, which the current-info query depends on.
        val params = HashMap<String, Any?>()
        params["gxcode"] = gxcode
        val awaitResponse = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succGXName(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroGXName(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroGXName(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Only the FName of the first result row is used. A null or non-200 code shows the server
     * message, while an empty list or a blank name leaves the label unchanged.
     */
    private fun succGXName(it: String) {
        val gxNameQueryBean = JSON.parseObject(it, GXNameQueryBean::class.java)
        val code = gxNameQueryBean.code
        if (code == null || code != 200) {
            UIUtils.showToastDefault(gxNameQueryBean.message)
        } else {
            val result = gxNameQueryBean.result
            if (!result.isNullOrEmpty()) {
                val fName = result[0].FName
                if (!UIUtils.isNull(fName)) {
                    findViewById<TextView>(R.id.tv_p612_gx_name).text = fName
                }
            }
        }
    }

    /**
     * First query of the current-info chain. It posts only the step name; on success,
     * succCurrent01 starts currentInfo02.
     */
    private fun getCurrentInfo01(nameGX: String) {
        val params = HashMap<String, Any?>()
        params["gxfname"] = nameGX

        val awaitResponse =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoTitle")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succCurrent01(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroCurrent01(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCurrent01(it: Throwable) {
        dismissHttpPop()
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Every path that does not reach currentInfo02 dismisses the progress popup. A 200 response
     * with an empty result closes it without any prompt.
     */
    private fun succCurrent01(it: String) {
        if (UIUtils.isNull(it)) {
            dismissHttpPop()
            UIUtils.showToastDefault("返回数据异常")
            return
        }
        val currentBean = JSON.parseObject(it, CurrentBean::class.java)
        val code = currentBean.code
        if (code == 200) {
            val result = currentBean.result
            if (!result.isNullOrEmpty()) {
                current01Result.clear()
                current01Result.addAll(result)
                currentInfo02()
            } else {
                dismissHttpPop()
            }
        } else {
            dismissHttpPop()
            UIUtils.showToastDefault(currentBean.message)
        }
    }

    private fun currentInfo02() {

        // The fields are read again rather than passed in, so edits made while the first query was
        // running are used.
        val numFlow = findViewById<EditText>(R.id.et_p612_lx_num).text.toString().trim()
        val nameGX = findViewById<TextView>(R.id.tv_p612_gx_name).text.toString().trim()

        if (UIUtils.isNull(numFlow)) {
            dismissHttpPop()
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(nameGX)) {
            dismissHttpPop()
            UIUtils.showToastDefault("请设置工序代码或工序名称")
            return
        }

        val params = HashMap<String, Any?>()
        params["fbillno"] = numFlow
        params["gxfname"] = nameGX

        val awaitResponse =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/FAppMrpInfoSql")).addAll(params).toParser<String>()
        flow {
            emit(awaitResponse.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            dismissHttpPop()
            succCurrent02(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            dismissHttpPop()
            erroCurrent02(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroCurrent02(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succCurrent02(it: String) {
        // LinkedHashMap keeps the server's key order, and a later duplicate key overwrites the
        // earlier value.
        val hashMap = LinkedHashMap<String, String>()

        val sellBeanObj = JSON.parseObject(it)
        val value = sellBeanObj["value"] as String?

        // value 形如 key#val@key#val
        if (!UIUtils.isNull(value)) {
            // For example, "A#1@B#2#x@@C" maps A to 1 and B to 2. The empty item is skipped, "C"
            // has no '#' and is dropped, and parts after the second are ignored.
            val parseMess = value!!.split("@".toRegex()).toTypedArray()
            if (parseMess.isNotEmpty()) {
                for (item in parseMess) {
                    if (UIUtils.isNull(item)) {
                        continue
                    }
                    val parseSmall = item.split("#".toRegex()).toTypedArray()
                    if (parseSmall.isNotEmpty() && parseSmall.size > 1) {
                        hashMap[parseSmall[0]] = parseSmall[1]
                    }
                }
            }
        }

        if (hashMap.isEmpty()) {
            // An empty map, whether from a blank value or from no usable pairs, shows the server
            // message instead of rows.
            UIUtils.showToastDefault(sellBeanObj["message"] as String)
        } else {
            if (current01Result.isNotEmpty()) {
                for (item in current01Result) {
                    if (UIUtils.isNull(item)) {
                        continue
                    }

                    // Each title entry "label/key" becomes a row. For example, "Weight/B" with B
                    // mapped to 2 gives Current03Bean("Weight", "2", 11). A key missing from the
                    // map gives a null value, and entries without '/' or with a blank part are
                    // skipped.
                    val split = item.split("/".toRegex()).toTypedArray()
                    if (UIUtils.isNull(split[0])) {
                        continue
                    }

                    if (split.size > 1) {
                        if (!UIUtils.isNull(split[1])) {
                            current03Result.add(Current03Bean(split[0], hashMap[split[1]], 11))
                        }
                    }
                }
            }
        }

        // The popup opens only when at least one row was built. Otherwise a generic prompt is
        // shown.
        if (current03Result.isNotEmpty()) {
            currentAdapter?.notifyDataSetChanged()
            showCurrentPop()
        } else {
            UIUtils.showToastDefault("异常")
        }
    }

    /**
     * The popup is created once at MATCH_PARENT size. The back ImageView only supplies the window
     * token, since Gravity.CENTER with zero offsets centres the popup in the window.
     */
    private fun showCurrentPop() {
        if (popCurrent == null) {
            popCurrent = PopupWindow(currentInflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        if (popCurrent == null) {
            return
        }
        if (!popCurrent!!.isShowing) {
            popCurrent!!.showAtLocation(findViewById<ImageView>(R.id.iv_p612_back), Gravity.CENTER, 0, 0)
        }
    }

    private fun hintCurrentPop() {
        if (popCurrent == null) {
            return
        }
        if (popCurrent!!.isShowing) {
            popCurrent!!.dismiss()
        }
    }

    /**
     * Dismissing before super.onDestroy keeps a showing popup from outliving its window, which
     * Android reports as a leaked window.
     */
    override fun onDestroy() {
        hintCurrentPop()
        super.onDestroy()
    }

    /**
     * Request codes must stay distinct because onActivityResult dispatches on them alone. The
     * public string constants are the extra names that onActivityResult reads results under.
     */
    companion object {
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        private const val PROCESS_NUM_REQUEST_CODE = 9
        private const val PROCESS_NUM_REQUEST_CODE_02 = 10
        private const val LX_NUM_REQUEST_CODE = 18
        private const val GX_NUM_REQUEST_CODE = 19
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"

        const val GX_NUM_BEAN = "GX_NUM_BEAN"

        private const val PROCESS_NUM_REQUEST_CODE_03 = 11

        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16

    }
}
