/*
 * Screen for entering a process machine repair record, optionally prefilled from a list item
 * passed in as a serializable extra. The process code and photos are picked on other screens, and
 * their results return through onActivityResult into processGXNum and mPhotoUrl. The start and
 * submit buttons both pass through checkGXNumExit and then startTypeHttp, which validates the
 * fields, joins the photo URLs, and posts them as JSON. The screen closes only when the response
 * code is 200. The process id that is sent is kept apart from the code-and-name text shown in the
 * field.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ProcessDebugMachineListBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 添加工序维修机台
 */
class AddProcessDebugMachineActivity : BaseActivity() {

    /**
     * The request codes must match the branches in onActivityResult, while the public keys are
     * shared with the screens that return data.
     */
    companion object {
        private const val PHOTO_IMG_SELECT_REQUEST_CODE = 16//选择图片
        private const val GX_NUM_REQUEST_CODE = 19//选择工序
        const val UPLOAD_PHOTO_URL = "UPLOAD_PHOTO_URL"//图片url List参数
        const val GOODS_LIST_SCANER_RESULT_DATA_02 = "GOODS_LIST_SCANER_RESULT_DATA_02"
        const val GOODS_LIST_SCANER_RESULT_DATA_03 = "GOODS_LIST_SCANER_RESULT_DATA_03"
        const val GOODS_LIST_SCANER_RESULT_DATA = "GOODS_LIST_SCANER_RESULT_DATA"
        const val SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN"
        const val GX_NUM_BEAN = "GX_NUM_BEAN"//工序号参数
    }

    //列表进入的需要传递bean
    private var fromBean: ProcessDebugMachineListBean.ResultBean? = null

    /**
     * Photo URLs returned by the photo picker, replaced as a whole on each return and joined with
     * commas when sending.
     */
    private val mPhotoUrl: MutableList<String> = arrayListOf()
    /**
     * Sent as fgxcode, while the edit field shows the code plus name, so typing in that field does
     * not change this id.
     */
    private var processGXNum = "" //选择的工序号id

    /**
     * setContentView must run before initData, because setGXInfo looks up views in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_debug_machine_layout)
        initView()
        initData()
        initListener()
    }

    //初始化数据
    private fun initData() {
        // A missing extra leaves the form blank for a new record, and a present one is cast to the
        // list item type.
        val fromData = intent.getSerializableExtra(GX_NUM_BEAN)
        fromData?.let {
            fromBean = it as ProcessDebugMachineListBean.ResultBean
            setGXInfo()
        }
    }

    //设置工序信息
    private fun setGXInfo() {
        //工序号
        processGXNum = UIUtils.nullClear(fromBean?.fgxcode)
        // The field shows the display name while the id goes into processGXNum, keeping the two
        // separate.
        findViewById<EditText>(R.id.et_p620_gx_num).setText(UIUtils.nullClear(fromBean?.fgxcodeName))

        //维修原因
        findViewById<EditText>(R.id.et_p620_reason).setText(UIUtils.nullClear(fromBean?.fpauseyy))

        //机台号
        findViewById<EditText>(R.id.et_p620_machine_num).setText(UIUtils.nullClear(fromBean?.fjth))
    }

    private fun initListener() {
        //选择工序号
        findViewById<TextView>(R.id.tv_p620_gx_num).setOnClickListener {
            val intent = Intent(this, NumGXActivity::class.java)
            intent.putExtra("SELL_PERSON_FROM_INDEX", NumGXActivity.FROM_DEBUG_GXCODE)
            baseStartActivityForResult(intent, GX_NUM_REQUEST_CODE)
        }

        //提交
        findViewById<TextView>(R.id.tv_p620_complete).setOnClickListener {
            // Action 2 is submit, sent as FAction.
            checkGXNumExit(2)
        }

        //开始
        findViewById<TextView>(R.id.tv_p620_start_default).setOnClickListener {
            // Action 1 is start.
            checkGXNumExit(1)
        }

        //返回
        findViewById<ImageView>(R.id.iv_p620_back).setOnClickListener {
            finish()
        }
        //选择图片
        findViewById<LinearLayout>(R.id.ll_p620_photo).setOnClickListener {
            // Photo selection also needs a process code first, because that code is passed to the
            // photo screen.
            checkGXNumExit(3)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns that carry no data are ignored, and resultCode is not checked.
        if (data == null) return
        when (requestCode) {
            //相册带回来的数据
            PHOTO_IMG_SELECT_REQUEST_CODE -> {
                //清空数据
                mPhotoUrl.clear()
                //设置数据
                val resultData = data!!.getStringArrayListExtra(
                    UPLOAD_PHOTO_URL
                )

                // A null or empty result leaves the list empty, so the label reads 0 images.
                if (!resultData.isNullOrEmpty()) mPhotoUrl.addAll(resultData)
                findViewById<TextView>(R.id.tv_p620_photo).text = "共上传 ${mPhotoUrl.size} 张图"

            }

            GX_NUM_REQUEST_CODE -> {
                //选择工序号
                val resultData = data!!.getStringArrayListExtra(GX_NUM_BEAN)

                // The result is expected to hold at least two entries, with the id first and the
                // display text second.
                if (resultData.isNullOrEmpty()) return
                //工序号id
                processGXNum = resultData[0]
                //工序号+名称 第二个
                val gxNumInfo = resultData[1]
                findViewById<EditText>(R.id.et_p620_gx_num).setText(gxNumInfo)
            }
        }
    }

    /**
     * fromIndex 1 starts, 2 submits and 3 opens photo selection, and only the displayed process
     * field is checked here.
     */
    private fun checkGXNumExit(fromIndex: Int) {
        val numGX = findViewById<EditText>(R.id.et_p620_gx_num)
        val numGxStr = numGX.text.toString().trim()

        if (UIUtils.isNull(numGxStr)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (fromIndex == 3) {
            //选择图片
            val intent = Intent(this, SelectedPhotoActivity::class.java)
            intent.putExtra("FROM_INDEX", SelectedPhotoActivity.FROM_DEBUG_GXCODE)
            intent.putExtra("FROM_PARAM_NUM_LC", "onlyphoto")
            intent.putExtra("FROM_PARAM_NUM_GX", numGxStr)
            baseStartActivityForResult(intent, PHOTO_IMG_SELECT_REQUEST_CODE)
        } else {
            //开始
            startTypeHttp(fromIndex)
        }
    }

    /**
     * Each check stops at the first empty field and shows its toast, so only one message appears
     * per tap.
     */
    private fun startTypeHttp(fromIndex: Int) {
        val numProcess = findViewById<EditText>(R.id.et_p620_gx_num).text.toString().trim()
        val numReason = findViewById<EditText>(R.id.et_p620_reason).text.toString().trim()
        val numMachine = findViewById<EditText>(R.id.et_p620_machine_num).text.toString().trim()

        if (UIUtils.isNull(numProcess)) {
            UIUtils.showToastDefault("请设置工序代码")
            return
        }
        if (UIUtils.isNull(numReason)) {
            UIUtils.showToastDefault("请设置维修原因")
            return
        }
        if (UIUtils.isNull(numMachine)) {
            UIUtils.showToastDefault("请设置机台号")
            return
        }

        //图片地址以逗号拼接
        val photoBuilder = StringBuilder()
        // For ["a.jpg","b.jpg"] the loop builds "a.jpg,b.jpg", with no trailing comma.
        if (mPhotoUrl.isNotEmpty()) {
            for (i in 0 until mPhotoUrl.size) {
                if (i == mPhotoUrl.size - 1) {
                    photoBuilder.append(mPhotoUrl[i])
                } else {
                    photoBuilder.append(mPhotoUrl[i]).append(",")
                }
            }
        }

        // At least one photo is required for both start and submit.
        if (photoBuilder.isEmpty()) {
            UIUtils.showToastDefault("请添加图片")
            return
        }

        val bodyParame = HashMap<String, Any>()
        bodyParame["fjth"] = numMachine//机台编号
        bodyParame["FAction"] = fromIndex//操作模式 开始=1,提交=2
        bodyParame["fpauseyy"] = numReason//维修原因
        bodyParame["fgxcode"] = processGXNum//工序号id
        bodyParame["fphotopath"] = photoBuilder.toString()//图片地址

        val jsonRequest =
            RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/machineDebugGXTime")).addAll(bodyParame)
        // The response is read as a raw string and parsed later in succStartCheck.
        val jsonParser = jsonRequest.toParser(object : SimpleParser<String>() {})
        // The flow runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        // Failures from await and from succStartCheck inside onEach both reach catch.
        flow { emit(jsonParser.await()) }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succStartCheck(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroStartCheck(it)
        }.launchIn(lifecycleScope)

    }

    private fun erroStartCheck(error: Throwable) {
        UIUtils.showToastLong(error.message)
    }

    private fun succStartCheck(responses: String?) {
        val resultData: Map<String, Any> = JSON.parseObject(responses)
        // Only code 200 closes the screen, and the server message is shown as a toast in either
        // case.
        if ((resultData["code"] as Int) == 200) {
            finish()
        }
        UIUtils.showToastLong(resultData["message"] as String?)
    }

    private fun initView() {

    }

}
