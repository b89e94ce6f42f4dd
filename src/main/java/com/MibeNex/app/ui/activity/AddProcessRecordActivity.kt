/*
 * Edits one process record: it loads the record by fid into the edit fields, then posts the form
 * back. onCreate reads the intent extras before refreshData queries processRecordList. If that
 * query returns at least one row, isSingleShow is set, so saveRelationHttp adds "fid" to the body
 * it posts to processRecordIns. Both requests run as one-shot flows in lifecycleScope. Their
 * results and exceptions are reported through toasts.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ClientRelationDetailBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_add_process_record.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toParser
import rxhttp.wrapper.parse.SimpleParser

/**
 * 新增流程记录
 *
 */

class AddProcessRecordActivity : BaseActivity() {
    /**
     * Value of the FROM_BEAN extra, sent as FInterID on every save.
     */
    private var fromFInterID: String? = ""
    /**
     * Value of the FROM_DETAIL_FID extra; when UIUtils.isNull reports it empty, refreshData makes
     * no query.
     */
    private var fromFID: String? = ""
    /**
     * Becomes true only after the detail query returns a non-empty result, and never goes back to
     * false.
     */
    private var isSingleShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_process_record)
        initView()
        // initView must run first, because refreshData reads fromFID.
        initData()
        initListener()
    }

    private fun initView() {
        fromFInterID = intent.getStringExtra(FROM_BEAN)
        fromFID = intent.getStringExtra(FROM_DETAIL_FID)
    }

    private fun initData() {
        refreshData()
    }

    private fun initListener() {
        //返回
        iv_p328_back.setOnClickListener {
            this@AddProcessRecordActivity.finish()
        }
        //保存
        tv_p328_save.setOnClickListener {
            UIUtils.hideInput(iv_p328_back)
            saveRelationHttp()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 网络请求 - 保存流程记录
     */

    private fun saveRelationHttp() {
        val fType = et_p328_type.text.toString().trim()
        val fTxt1 = et_p328_sketch.text.toString().trim()
        val fTxt2 = et_p328_question.text.toString().trim()
        val fTxt3 = et_p328_my_plan.text.toString().trim()
        val fTxt4 = et_p328_suppert.text.toString().trim()
        val fTxt5 = et_p328_product_type.text.toString().trim()
        val fTxt6 = et_p328_other.text.toString().trim()

        val bodyMap = HashMap<String, Any?>()
        // "fid" depends on the loaded row, not on fromFID alone. For example, with fid "12" and an
        // empty list response, isSingleShow stays false and the body has no fid.
        if (isSingleShow){
            bodyMap["fid"] = fromFID
        }
        //添加参数
        bodyMap["FType"] = fType
        bodyMap["FTxt1"] = fTxt1
        bodyMap["FTxt2"] = fTxt2
        bodyMap["FTxt3"] = fTxt3
        bodyMap["FTxt4"] = fTxt4
        bodyMap["FTxt5"] = fTxt5
        bodyMap["FTxt6"] = fTxt6
        bodyMap["FInterID"] = fromFInterID
        bodyMap["FBillerIDName"] = UIUtils.getUserBean().fname


        // The request is only built here; it is sent when await() runs inside the flow below.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/processRecordIns"))
            .addAll(bodyMap)
            .toParser(object : SimpleParser<String>() {})

        // The flow emits the single response string. Because catch sits after onEach, an exception
        // thrown while handling the response also ends in erroAddContact.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass,"exception",it)
            succAddContact(it)
        }.catch {
            KLog.e(javaClass,"exception",it.message)
            erroAddContact(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroAddContact(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }
    private fun succAddContact(responses: String?) {
        if (UIUtils.isNull(responses)){
            UIUtils.showToastDefault("新增客户关系返回数据为空")
            return
        }
        val jsonObject = JSON.parseObject(responses)
        // The code value is cast straight to Int, so a missing or non-integer code throws, and
        // catch reports it.
        val code = jsonObject["code"] as Int
        // A 200 code closes the screen, and the server message is still shown as a toast; any
        // other code only shows the toast.
        if (code == 200) {
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }


    /**
     * 网络请求 - 查询详情
     */
    private fun refreshData() {
        if (UIUtils.isNull(fromFID)) {
            return
        }

        val map = HashMap<String, Any?>()
        map["fid"] = fromFID

        // Same request pattern as the save, but sent to the list endpoint with only fid.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/processRecordList"))
            .addAll(map)
            .toParser(object : SimpleParser<String>() {})

        flow {
            emit(await.await())
        }.onEach {
            KLog.e(javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(error: Throwable?) {
        UIUtils.showToastDefault(error?.message)
    }

    private fun succSellOrder(responses: String?) {
        // A null or malformed response makes this parse or the bean access throw, which ends in
        // erroSellOrder.
        val bean = JSON.parseObject(responses, ClientRelationDetailBean::class.java)
        when (bean.code) {
            200 -> {
                val result = bean.result
                if (!result.isNullOrEmpty()) {
                    isSingleShow = true
                    // Only the first row fills the form; any other rows are ignored.
                    val resultSingle = result[0]
                    // Each field goes through nullClear before setText.
                    et_p328_type.setText(UIUtils.nullClear(resultSingle.fType))
                    et_p328_sketch.setText(UIUtils.nullClear(resultSingle.fTxt1))
                    et_p328_question.setText(UIUtils.nullClear(resultSingle.fTxt2))
                    et_p328_my_plan.setText(UIUtils.nullClear(resultSingle.fTxt3))
                    et_p328_suppert.setText(UIUtils.nullClear(resultSingle.fTxt4))
                    et_p328_product_type.setText(UIUtils.nullClear(resultSingle.fTxt5))
                    et_p328_other.setText(UIUtils.nullClear(resultSingle.fTxt6))
                }
            }
            else->{
                UIUtils.showToastDefault(bean.message)
            }
        }
    }

    companion object {
        /**
         * Intent extra keys read in initView.
         */
        const val FROM_BEAN = "FROM_BEAN"
        const val FROM_DETAIL_FID = "FROM_DETAIL_FID"
    }
}
