/*
 * Shows an edit form for one sales order entry at shipping time and sends the edits to the server.
 * initData takes the order and entry IDs from the intent. A save click then reads the four text
 * fields and posts them as JSON, together with those IDs and the logged-in user name. The reply is
 * handled in a flow launched in lifecycleScope. The screen closes when the reply's code is 200,
 * and the server message is shown as a toast in either case.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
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
 *销售订单 发货时的编辑
 **/
class EditSellOutInfoActivity:BaseActivity() {
    /**
     * Holds element 0 of the FROM_BEAN list; it stays an empty string when the extra is absent or
     * empty and is still sent in the request.
     */
    private var fromFInterID: String = ""
    private var fromFEntryID: String = ""

    companion object {
        const val FROM_BEAN = "FROM_BEAN"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_sell_out_info_layout)
        initView()
        initData()
        initListener()
    }

    /**
     * The list is read by position: index 0 is the interior ID and index 1 is the entry ID.
     */
    private fun initData() {
        val bean = intent.getStringArrayListExtra(FROM_BEAN)
        if (bean?.isNotEmpty() == true) {
            fromFInterID = bean[0]
            fromFEntryID = bean[1]
        }

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p607_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.iv_p607_save).setOnClickListener {
            commitHttp()
        }
    }

    /**
     * The fields are read at click time, so each save sends the current trimmed text; blank fields
     * go out as empty strings.
     */
    private fun commitHttp() {
        val txt01 = findViewById<EditText>(R.id.et_p607_txt01).text.toString().trim()
        val txt02 = findViewById<EditText>(R.id.et_p607_txt02).text.toString().trim()
        val txt03 = findViewById<EditText>(R.id.et_p607_txt03).text.toString().trim()
        val txt04 = findViewById<EditText>(R.id.et_p607_txt04).text.toString().trim()

        val map = mapOf(
          "finterid" to fromFInterID,
          "fentryid" to fromFEntryID,
            "txt01" to txt01,
            "txt02" to txt02,
            "txt03" to txt03,
            "txt04" to txt04,
            "loginname" to UIUtils.getUserBean().strUser
        )

        // Only builds the request; nothing is sent until the flow below is collected and await is
        // called inside it.
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/Twenty/editSellOutInfo")).addAll(map)
            .toParser(object : SimpleParser<String>() {})
        // The flow emits a single response. catch sits downstream of onEach, so it receives
        // failures from the network call and also exceptions thrown while handling the reply in
        // succSellOrder.
        flow {
            emit(await.await())
        }.onEach {
            KLog.e(this.javaClass, "exception", it)
            succSellOrder(it)
        }.catch {
            KLog.e(this.javaClass, "exception", it.message)
            erroSellOrder(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * Example: {"code":200,"message":"ok"} finishes the activity and still toasts "ok", while
     * {"code":500,...} keeps the form open. A code that is not an integer makes the cast throw,
     * and the flow's catch turns that into a toast.
     */
    private fun succSellOrder(it: String) {
        JSON.parseObject(it).let { json ->
            val code = json["code"] as Int?
            val message = json["message"] as String?
            if (code == 200) {
                finish()
            }
            UIUtils.showToastDefault(message)
        }
    }

    private fun initView() {

    }


}
