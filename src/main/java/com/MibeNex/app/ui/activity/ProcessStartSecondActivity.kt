/*
 * Runs a screen for starting a secondary process: the operator fills a flow sheet number, process
 * code, machine, employee and time by typing, scanning or picking them on child screens, then
 * submits a start record. Each picker is opened with baseStartActivityForResult, and
 * onActivityResult routes its reply by request code into the matching field. Edits to the flow
 * sheet and process code fields trigger delayed server queries that fill the machine and process
 * name fields. Linked rows come back from the edit screen into mPerson, which SecondGXAdapter
 * displays. The start request sends those rows, the photo paths and the form values; every request
 * runs as a flow bound to lifecycleScope.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.MibeNex.app.R
import com.MibeNex.app.adapter.SecondGXAdapter
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.GXNameQueryBean
import com.MibeNex.app.bean.ProcessSellOrderBean
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.Random

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toFlow

/**
 * 二次工序---开工单
 */
class ProcessStartSecondActivity : BaseActivity() {

    /**
     * Built in initView; initListener must run after it, because it attaches the row delete
     * listener through this reference.
     */
    private var adapter: SecondGXAdapter? = null
    private var juZhongYeJin: Boolean = false        // 业务标记
    private var processNum: String? = null            // 流程单号
    private var processGXNum: String? = null          // 工序代码
    /**
     * Filled only by a successful flow sheet query; setStartText reads just its first entry.
     */
    private var process03 = arrayListOf<ProcessSellOrderBean.ResultBean>()//流程单号对应的--信息
    /**
     * Backs the adapter directly, so changes to this list show once the adapter is notified; its
     * rows are serialized into actionlists when starting.
     */
    private val mPerson = arrayListOf<ProcessStartSecondEditBean>()
    /**
     * Joined into a comma separated string for fphotopath in startTypeHttp.
     */
    private val mPhotoUrl = arrayListOf<String>()     //选中的照片集合
    /**
     * Taken from the flow sheet field each time the photo area is tapped and passed to the photo
     * picker as FROM_PARAM_NUM_LC.
     */
    private var numLC: String = ""
    /**
     * Clickable area inside the footer view; tapping it opens the edit screen that adds linked
     * rows.
     */
    private var llFootCurrent: LinearLayout? = null
    /**
     * When true, checkGXNumExit stops both the start action and the photo picker and only shows a
     * toast.
     */
    private var jumpGXStart: Boolean = false //跳过开工

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView runs before initListener because the adapter and footer it creates receive the
        // listeners that initListener attaches.
        setContentView(R.layout.activity_process_start_second_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated with no parent because the adapter attaches it as a footer below the rows.
        val footCurrent = View.inflate(this, R.layout.foot_second_gx_item_layout, null)
        llFootCurrent = footCurrent.findViewById(R.id.ll_p358_current_info)
        val rvStart = findViewById<RecyclerView>(R.id.rv_start_p358)
        rvStart.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = SecondGXAdapter(R.layout.select_order_item_layout, mPerson)
        adapter!!.addFooterView(footCurrent)
        // Registers the delete icon so taps on it reach the item child click listener set in
        // initListener.
        adapter?.addChildClickViewIds(R.id.iv_p362_delect)
        rvStart.adapter = adapter
    }

    private fun initData() {
        // Read once here; startTypeHttp uses it to decide whether every linked row must carry its
        // extra fields.
        juZhongYeJin = UIUtils.isJuZhongYeJin()

        val bean = UIUtils.getUserBean()
        // The default employee is shown only when the stored user has both a code and a name;
        // otherwise the fields keep their layout text.
        if(!UIUtils.isNull(bean.fempcode) && !UIUtils.isNull(bean.fempname)){
            findViewById<TextView>(R.id.tv_name_worker_p358).text = bean.fempname
            findViewById<TextView>(R.id.tv_number_worker_p358).text =  bean.fempcode
        }

        // The single formatted string splits at the slash into a date part and a time part, which
        // go to separate fields that the pickers can later change.
        val currentTime = UIUtils.getCurrentTime("yyyy-MM-dd/HH:mm:ss").split("/")
        if(currentTime.size >= 2){
            findViewById<TextView>(R.id.tv_date_p358).text =  currentTime[0]
            findViewById<TextView>(R.id.tv_time_p358).text =  currentTime[1]
        }
    }

    private fun initListener() {
        // 选择员工
        findViewById<LinearLayout>(R.id.ll_worker_p358).setOnClickListener {
            val intent = Intent(
                this,
                WorkerListActivity::class.java
            )
            intent.putExtra("FROM_INDEX_WORKER", WorkerListActivity.SECOND_START_PROCESS)
            // The picker's answer arrives under WORKER_REQUEST_CODE as a string list, handled in
            // onActivityResult.
            baseStartActivityForResult(intent, ProcessStartSecondActivity.WORKER_REQUEST_CODE)
        }
        // 流程单
        findViewById<TextView>(R.id.tv_p358_lx_num).setOnClickListener {
            val intent = Intent(
                this,
                NumLXActivity::class.java
            )
            intent.putExtra(
                "SELL_PERSON_FROM_INDEX",
                NumLXActivity.FILT_CONDITION_SECOND_FROM
            )
            baseStartActivityForResult(intent, LX_NUM_REQUEST_CODE)
        }
        // 工序代码
        findViewById<TextView>(R.id.tv_p358_gx_num).setOnClickListener {
            // The process code picker filters by flow sheet, so it cannot be opened until a flow
            // sheet number is entered.
            val jzNumLC = findViewById<EditText>(R.id.et_p358_lx_num).text.toString().trim()
            if (UIUtils.isNull(jzNumLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            val intent = Intent(
                this,
                NumGXActivity::class.java
            )
            intent.putExtra(
                "SELL_PERSON_FROM_INDEX",
                NumGXActivity.FILT_CONDITION_SECOND_FROM
            )
            intent.putExtra("FROM_BEAN", jzNumLC)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }
        // 设备代码
        findViewById<TextView>(R.id.tv_p358_machine_num).setOnClickListener {
            val intent = Intent(
                this,
                MachinesListActivity::class.java
            )
            intent.putExtra("FROM_INDEX", MachinesListActivity.PROCESS_SECOND_START)
            baseStartActivityForResult(intent, MACHINE_NUM_REQUEST_CODE)
        }
        // 启动
        findViewById<TextView>(R.id.tv_p358_start_default).setOnClickListener { checkGXNumExit(1) }
        // 返回
        findViewById<ImageView>(R.id.iv_p358_back).setOnClickListener { finish() }
        // 日期 D
        findViewById<TextView>(R.id.tv_date_p358).setOnClickListener {
            // The picker writes the chosen date straight into the same TextView, which
            // startTypeHttp later reads.
            UIUtils.showDatePickerDialog(
                this,
                0,
                findViewById(R.id.tv_date_p358)
            )
        }
        // 时间 s
        findViewById<TextView>(R.id.tv_time_p358).setOnClickListener {
            UIUtils.showTimePickerDialog(this, findViewById(R.id.tv_time_p358))
        }

        // 相机 流程单 Scaner
        findViewById<ImageView>(R.id.iv_p358_camera).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_SECOND_CODE)
            // Both scan buttons open the same scanner, and only the index extra and the request
            // code tell the two results apart.
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE)
        }
        // 相机 工序代码 Scaner
        findViewById<ImageView>(R.id.iv_p358_camera_02).setOnClickListener {
            val intent = Intent(this, ScanCodeHMSActivity::class.java)
            intent.putExtra("FROM_INDEX_NAME", ScanCodeHMSActivity.FROM_PROCESS_START_SECOND_02_CODE)
            baseStartActivityForResult(intent, PROCESS_NUM_REQUEST_CODE_02)
        }
        /**
         * 删除
         */
        adapter?.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            if (view.id == R.id.iv_p362_delect) {
                // Remove from the backing list first, then notify, so the adapter sees the new
                // size.
                mPerson.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Rebinds the rows that moved up; with 5 rows and position 1 deleted, 4 remain and
                // rows 1 to 3 (count 4 - 1 = 3) are refreshed.
                adapter.notifyItemRangeChanged(position, mPerson.size - position)
            }
        }
        // 添加图片照片
        findViewById<LinearLayout>(R.id.ll_p358_photo).setOnClickListener {
            // Stored in the field so checkGXNumExit can pass the same number to the photo picker.
            numLC = findViewById<EditText>(R.id.et_p358_lx_num).text.toString().trim()
            if (UIUtils.isNull(numLC)) {
                UIUtils.showToastDefault("请设置流程单号")
                return@setOnClickListener
            }
            // Value 3 makes checkGXNumExit check the process code and then open the photo picker
            // instead of starting.
            checkGXNumExit(3)
        }
        // 工序信息
        llFootCurrent?.setOnClickListener {
            val jzGXNum = findViewById<EditText>(R.id.et_p358_gx_num).text.toString().trim()
            val jzNumLC = findViewById<EditText>(R.id.et_p358_lx_num).text.toString().trim()

            if(UIUtils.isNull(jzNumLC)){
                UIUtils.showToastDefault("请先设置流程单号")
                return@setOnClickListener
            }
            if(UIUtils.isNull(jzGXNum)){
                UIUtils.showToastDefault("请先设置工序名称")
                return@setOnClickListener
            }

            // The edit screen receives the flow sheet number at index 0 and the process code at
            // index 1.
            val list = mutableListOf<String>()
            list.add(jzNumLC)
            list.add(jzGXNum)

            val intent = Intent(this, ProcessStartSecondEditActivity::class.java)
            intent.putExtra("FROM_INDEX", ProcessStartSecondEditActivity.FROM_SECOND_START)
            intent.putExtra("FROM_BEAN", list as ArrayList<String>)
            baseStartActivityForResult(intent, REQUEST_CODE_SECOND_EDIT)
        }
        //流程单监听
        findViewById<EditText>(R.id.et_p358_lx_num).addTextChangedListener(
            object : TextWatcher {
                // Runs on each non empty change, typing or setText, so every keystroke posts its
                // own query.
                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    if (!UIUtils.isNull(text)) {
                        processNum = text
                        KLog.e(javaClass, "exception", processNum)
                        // The posted task calls workProcess01, which reads processNum only when it
                        // runs, so each delayed query uses the latest text.
                        findViewById<EditText>(R.id.et_p358_lx_num).postDelayed(
                            {
                                workProcess01()
                            },
                            500L
                        )
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )
        //监听
        findViewById<EditText>(R.id.et_p358_gx_num).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    val text = s.toString()
                    if (!UIUtils.isNull(text)) {
                        // A blank field does not overwrite processGXNum, so it keeps the last non
                        // empty code.
                        processGXNum = text
                        KLog.e(javaClass, "exception", processGXNum)
                        // The lambda reads processGXNum only after the 500 ms delay, so queued
                        // tasks all use the latest code.
                        findViewById<EditText>(R.id.et_p358_gx_num).postDelayed(
                            { getGXNameHttp(processGXNum) },
                            500
                        )
                    }
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every branch reads from the result intent, so a reply with no data, such as a cancel,
        // changes nothing.
        if (null == data) {
            return
        }
        when (requestCode) {
            LX_NUM_REQUEST_CODE -> {
                val bean = data.getStringExtra("SELL_PERSON_REQUEST_BEAN")
                if (UIUtils.isNull(bean)) {
                    return
                }
                // setText fires the flow sheet watcher synchronously, which sets processNum before
                // the direct query below and also posts another query 500 ms later.
                findViewById<EditText>(R.id.et_p358_lx_num).setText(bean)
                workProcess01()
            }
            GX_NUM_REQUEST_CODE -> {
                val bean = data.getStringExtra("GX_NUM_BEAN")
                if (UIUtils.isNull(bean)) {
                    return
                }
                findViewById<EditText>(R.id.et_p358_gx_num).setText(bean)
                getGXNameHttp(bean)
            }
            MACHINE_NUM_REQUEST_CODE -> {
                val bean = data.getStringExtra("MACHINE_RESULT_DATA")
                if (UIUtils.isNull(bean)) {
                    return
                }
                findViewById<EditText>(R.id.et_p358_machine_num).setText(bean)
            }
            PROCESS_NUM_REQUEST_CODE -> {
                // Writes processNum before the empty check, so an empty scan result still replaces
                // the stored number.
                processNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA)
                if (UIUtils.isNull(processNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p358_lx_num).setText(processNum)
                workProcess01()
            }
            PROCESS_NUM_REQUEST_CODE_02 -> {
                processGXNum = data.getStringExtra(GOODS_LIST_SCANER_RESULT_DATA_02)
                if (UIUtils.isNull(processGXNum)) {
                    return
                }
                findViewById<EditText>(R.id.et_p358_gx_num).setText(processGXNum)
                getGXNameHttp(processGXNum)
            }
            WORKER_REQUEST_CODE -> {
                // Uses the list in position order: index 0 fills the employee name and index 2
                // fills the employee number.
                val beans = data.getStringArrayListExtra("MACHINE_RESULT_DATA")
                if (beans == null || beans.isEmpty()) {
                    return
                }
                    findViewById<TextView>(R.id.tv_name_worker_p358).text = beans[0]
                    findViewById<TextView>(R.id.tv_number_worker_p358).text = beans[2]
            }
            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                // Cleared before the check, so a returned list replaces the earlier selection, and
                // an empty list leaves no photos while the count label keeps its old text.
                mPhotoUrl.clear()
                val urlS = data.getStringArrayListExtra("UPLOAD_PHOTO_URL")
                if (urlS == null || urlS.isEmpty()) {
                    return
                }
                mPhotoUrl.addAll(urlS)
                findViewById<TextView>(R.id.tv_p358_photo).text = String.format("共上传 %s 张图", mPhotoUrl.size)
            }
            REQUEST_CODE_SECOND_EDIT -> {
                val sellPersonRequestBean = data.getSerializableExtra(
                    MACHINE_RESULT_DATA) as ArrayList<ProcessStartSecondEditBean>

                if (sellPersonRequestBean.isEmpty()) {
                    return
                }
                // Appends to the rows already present, so each return from the edit screen adds
                // more linked rows.
                mPerson.addAll(sellPersonRequestBean)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 检查工序代码后开工或选择照片
     */
    private fun checkGXNumExit(fromIndex: Int) {
        // Checked before the process code, so the toast shows even when the code field is empty.
        if (jumpGXStart) { //表示可以直接完工
            UIUtils.showToastLong("当前工序请直接完工")
            return
        }
        val jzGXNum = findViewById<EditText>(R.id.et_p358_gx_num).text.toString().trim()
        if (UIUtils.isNull(jzGXNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        // Value 3 comes from the photo area; every other value goes to the start request, which
        // repeats the field checks itself.
        if (3 == fromIndex) {
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.INDEX_ADD_START_SECOND)
            // numLC is set only by the photo click handler, which always runs just before this
            // branch.
            intent.putExtra("FROM_PARAM_NUM_LC", numLC)
            intent.putExtra("FROM_PARAM_NUM_GX", jzGXNum)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            startTypeHttp(fromIndex)
        }
    }

    /**
     *  流程单信息查询
     */
    private fun workProcess01() {
        val paramsMap = hashMapOf<String?, Any?>()
        // The query sends the processNum field as it is when this runs, not a value passed in.
        paramsMap["GXFBillNo"] = processNum
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/getSorderMsg"))
            .addAll(paramsMap)
            .toFlow<String>()
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succSellOrder3(s)

            }
            .catch { error ->
                KLog.e(javaClass, "exception", error.message)
                erroSellOrder3(error)
            }
            .launchIn(lifecycleScope)
    }

    private fun succSellOrder3(string: String) {
        val processSellOrderBean = JSON.parseObject(string, ProcessSellOrderBean::class.java)
        // Replaces the cached entries only on code 200; any other code leaves the cache and the
        // machine field unchanged without a message.
        if (processSellOrderBean.code == 200) {
            process03.clear()
            process03.addAll(processSellOrderBean.result)
            setStartText()
        }
    }

    private fun erroSellOrder3(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    private fun setStartText() {
        // An empty result leaves the machine field as the user set it.
        if (process03.isEmpty()) {
            return
        }
        val startBean = process03[0]
        // The first entry's FEntryText1 fills the machine field through nullClear, overwriting any
        // earlier choice.
        findViewById<EditText>(R.id.et_p358_machine_num).setText(UIUtils.nullClear(startBean.FEntryText1))
    }


    private fun getGXNameHttp(gxcode: String?) {
        val paramsMap = hashMapOf<String, Any?>()
        paramsMap["gxcode"] = gxcode
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/gxFname"))
            .addAll(paramsMap)
            .toFlow<String>()
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succGXName(s)
            }
            .catch { error ->
                KLog.e(javaClass, "exception", error.message)
                erroGXName(error)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroGXName(throwable: Throwable) {
        UIUtils.showToastDefault(throwable.message)
    }

    private fun succGXName(response: String?) {
        KLog.e(javaClass, "exception", response)
        val responseBean = JSON.parseObject(response, GXNameQueryBean::class.java)
        val code = responseBean.code
        // A missing or non 200 code shows the server message and leaves the name field unchanged.
        if (code == null || code != 200) {
            UIUtils.showToastDefault(responseBean.message)
            return
        }
        KLog.e(javaClass, "exception", response)
        val result = responseBean.result
        // An empty result or a blank name also leaves the field untouched, so an old name can stay
        // next to a new code.
        if (null == result || result.isEmpty()) {
            return
        }
        val gXFName = result[0].fName
        if (UIUtils.isNull(gXFName)) {
            return
        }
        findViewById<EditText>(R.id.et_p358_gx_name).setText(gXFName)

    }

    private fun startTypeHttp(fromIndex: Int) {
        val jzNumLC = findViewById<EditText>(R.id.et_p358_lx_num).text.toString().trim()
        val jzGXNum = findViewById<EditText>(R.id.et_p358_gx_num).text.toString().trim()
        val jzMachineNum = findViewById<EditText>(R.id.et_p358_machine_num).text.toString().trim()
        val jzOther = findViewById<EditText>(R.id.et_p358_other).text.toString().trim()
        val userNumber = findViewById<TextView>(R.id.tv_number_worker_p358).text.toString().trim()
        // Date and time are joined with one space, for example a date part and "08:30:00" give
        // "<date> 08:30:00".
        val userDateTime = "${findViewById<TextView>(R.id.tv_date_p358).text.toString().trim()} ${findViewById<TextView>(R.id.tv_time_p358).text.toString().trim()}"
        if (UIUtils.isNull(jzNumLC)) {
            UIUtils.showToastDefault("请设置流程单号")
            return
        }
        if (UIUtils.isNull(jzGXNum)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(userDateTime)) {
            UIUtils.showToastDefault("请设置操作时间")
            return
        }
        // With the flag on, codes that sort at or after "GX.002" need both extra fields on every
        // row; the comparison is character by character, so "GX.010" passes this test and "GX.001"
        // does not.
        if (juZhongYeJin) {
            if (jzGXNum.compareTo("GX.002") >= 0) {
                for (aMPerson in mPerson) {
                    if (UIUtils.isNull(aMPerson.fSubGroup) || UIUtils.isNull(aMPerson.fEntryText3)) {
                        UIUtils.showToastDefault("请补充 转移单号,舟号 信息")
                        return
                    }
                }
            }
        }
        if (UIUtils.isNull(userNumber)) {
            UIUtils.showToastDefault("请设置员工")
            return
        }
        // Joins the paths with commas and none after the last, so ["a", "b", "c"] becomes "a,b,c";
        // no photos give an empty string.
        val stringBuilder = StringBuilder()
        if (mPhotoUrl.isNotEmpty()) {
            val urlSize = mPhotoUrl.size
            for (i in 0 until urlSize) {
                if (i == mPhotoUrl.size - 1) {
                    stringBuilder.append(mPhotoUrl[i])
                    continue
                }
                stringBuilder.append(mPhotoUrl[i]).append(",")
            }
        }
        // Checked after the photo join, so validation stops here when no linked rows were added.
        if (mPerson.isEmpty()) {
            UIUtils.showToastDefault("请补充工序启动关联信息")
            return
        }
        // Serializing the rows to a JSON string and parsing it back gives a JSONArray that goes
        // into the body as actionlists.
        val actions = JSONArray.parseArray(JSON.toJSONString(mPerson))
        val paramsMap = hashMapOf<String, Any?>()
        // type 1 is sent for every start from this screen.
        paramsMap["type"] = 1
        paramsMap["fbillno"] = jzNumLC
        paramsMap["fnote"] = jzOther
        paramsMap["gxcode"] = jzGXNum
        paramsMap["FEmpCode"] = userNumber
        paramsMap["FEntryDate1"] = userDateTime
        paramsMap["actionlists"] = actions
        // The machine value may have been filled automatically from the flow sheet query in
        // setStartText.
        paramsMap["FEntryText1"] = jzMachineNum //设备id
        paramsMap["fphotopath"] = stringBuilder.toString()
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/addProcessStart"))
            .addAll(paramsMap)
            .toFlow<String>()
            .onEach { s ->
                KLog.e(javaClass, "exception", s)
                succStartCheck(s)
            }
            .catch { error ->
                KLog.e(javaClass, "exception", error.message)
                erroStartCheck(error)
            }
            .launchIn(lifecycleScope)

    }

    private fun erroStartCheck(throwable: Throwable) {
        UIUtils.showToastLong(throwable.message)
    }

    private fun succStartCheck(response: String?) {
        // The reply is read as an untyped map, so only the code and message keys are used.
        val map: Map<String, Any> = JSON.parseObject(response)
        val code = map["code"] as Int
        // Code 200 closes the screen; the server message is shown as a toast whether or not the
        // start succeeded.
        if (code == 200) {
            finish()
        }
        UIUtils.showToastLong(map["message"] as String?)
    }

    fun clickRandom(view: View) {
        val random = Random()
        // nextInt(99999) returns 0 to 99998, so the logged value ranges from 100000 to 199998.
        KLog.e(javaClass, "exception", (random.nextInt(99999) + 100000).toString())
    }

    companion object {
        /**
         * String keys for result intent extras; onActivityResult reads MACHINE_RESULT_DATA, the
         * two scanner keys and, as literals, several of the others.
         */
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val GX_NUM_BEAN = "GX_NUM_BEAN"
        const val MACHINE_RESULT_DATA = "MACHINE_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val TOOL_SCANER_RESULT_DATA = "TOOL_SCANER_RESULT_DATA"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
        const val GOODS_LIST_SCANER_RESULT_DATA_15 = "GOODS_LIST_SCANER_RESULT_DATA_15"

        /**
         * Request codes must stay distinct, because onActivityResult picks its branch by value
         * alone.
         */
        private const val LX_NUM_REQUEST_CODE = 18
        private const val GX_NUM_REQUEST_CODE = 19
        private const val MACHINE_NUM_REQUEST_CODE = 20
        private const val PROCESS_NUM_REQUEST_CODE = 9
        private const val PROCESS_NUM_REQUEST_CODE_02 = 10
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16

        private const val REQUEST_CODE_SECOND_EDIT = 21
        private const val WORKER_REQUEST_CODE = 22
    }
}
