/*
 * Fetches a new staff number from the server when the screen opens and shows it in a text view,
 * then lets the user submit that number with a typed name. Both requests post a JSON map and
 * collect the String response as a flow in lifecycleScope, so they stop when the activity is
 * destroyed. The submit step reads the number back from the text view that the first request
 * filled. A code of 200 shows the number or closes the screen, and any other code or error shows a
 * toast.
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
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rxhttp.RxHttp
import rxhttp.toFlow

class AddWorkerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the init calls, because they all look up views with findViewById.
        setContentView(R.layout.activity_add_worker)
        initView()
        initData()
        initListener()
    }

    private fun initData() {
        workerNumber()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p160_add_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_p160_add_save).setOnClickListener { addWorkerHttp() }
    }

    //获取员工编号
    private fun workerNumber() {
        val map = hashMapOf<String,Any>()
        map["ftypeid"] = "5"

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createcustomerNo")).addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succWorkerNumber(it)
            }
            .catch {
                // javaClass here is the collector's class (catch receiver)
                KLog.e(javaClass, "exception", it.message)
                erroWorkerNumber(it)
            }.launchIn(lifecycleScope)
    }

    private fun erroWorkerNumber(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun succWorkerNumber(responses: String) {
        // A null or blank response stops here with a toast, before any JSON parsing is tried.
        if (UIUtils.isNull(responses)) {
            UIUtils.showToastDefault("获取编号失败")
            return
        }

        val jsonObject = JSON.parseObject(responses)

        // This code runs inside onEach, which sits upstream of catch. So anything it throws, such
        // as a failed cast of "code", ends in erroWorkerNumber.
        if (jsonObject["code"] as Int == 200) {
            findViewById<TextView>(R.id.tv_p160_worker_num).text = jsonObject["result"] as String?
        } else {
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }

    //新增员工
    private fun addWorkerHttp(){
        // If the number fetch failed, this text view still holds its layout text. With an empty
        // value, the check below blocks the submit.
        val number = findViewById<TextView>(R.id.tv_p160_worker_num).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_p160_worker_name).text.toString().trim()

        if (UIUtils.isNull(number) || UIUtils.isNull(name)) {
            UIUtils.showToastDefault("请补全相关内容")
            return
        }

        val map = hashMapOf<String,Any>()
        map["zhiyuanname"] = name
        map["fnumber"] = number

        RxHttp.postJson(UIUtils.getHttpUrl("/api/base/zhiyuanInsert")).addAll(map)
            .toFlow<String>()
            .onEach {
                KLog.e(javaClass, "exception", it)
                succCommit(it)
            }
            .catch {
                // javaClass here is the collector's class (catch receiver)
                KLog.e(javaClass, "exception", it.message)
                erroCommit(it)
            }.launchIn(lifecycleScope)
    }

    private fun succCommit(responses: String) {
        val jsonObject = JSON.parseObject(responses)

        // The toast below runs in both cases. On 200, the server's message is still shown while
        // the activity finishes.
        if (jsonObject["code"] as Int == 200) {
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)
    }

    private fun erroCommit(error: Throwable) {
        UIUtils.showToastDefault(error.message)
    }

    private fun initView() {
    }
}
