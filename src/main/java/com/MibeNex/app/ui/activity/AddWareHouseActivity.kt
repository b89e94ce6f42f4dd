/*
 * Creates a warehouse record on the server. On start it requests a generated code and writes it
 * into the code field. The commit button checks both fields and posts them. Each request runs as a
 * flow launched in lifecycleScope, so it stops when the activity is destroyed. Responses arrive as
 * raw JSON strings, parsed with fastjson, where code 200 means success.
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

/**
 * 新增仓库
 */
class AddWareHouseActivity : BaseActivity() {

    /**
     * The layout must be set first, because the code response and the listeners both find their
     * views by id in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_ware_house)
        initView()
        initData()
        initListener()
    }

    /**
     * A new code is requested on every onCreate, including when the activity is recreated.
     */
    private fun initData() {
        sellOrderID()
    }

    private fun initView() {

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p100_back).setOnClickListener { finish() }
        // Both fields are read when the button is clicked, so the code sent is whatever text the
        // field holds at that moment.
        findViewById<TextView>(R.id.tv_p100_commit).setOnClickListener {
            val numdStr = findViewById<TextView>(R.id.tv_p100_num).text.toString().trim()
            val clientStr = findViewById<EditText>(R.id.tv_p100_client).text.toString().trim()
            // If the code request has not filled the field, this check stops the submit and
            // nothing is sent.
            if (UIUtils.isNull(numdStr)) {
                UIUtils.showToastDefault("请重新设置代码")
                return@setOnClickListener
            }
            if (UIUtils.isNull(clientStr)) {
                UIUtils.showToastDefault("请填写仓库名车给")
                return@setOnClickListener
            }
            addWareHouseHttp(numdStr, clientStr)
        }

    }

    /**
     * The request body is JSON with fnumber and stockname. The request runs when await() is called
     * inside the flow.
     */
    private fun addWareHouseHttp(numdStr: String, clientStr: String) {
        val map = HashMap<String, Any>()
        map["fnumber"] = numdStr
        map["stockname"] = clientStr
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/stockIns"))
            .addAll(map)
            .toParser<String>(AddWareHouseHttpParser())
        flow { emit(await.await()) }
            .onEach { KLog.e(this.javaClass, "exception", it) }
            .onEach {
                succCommit(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroCommit(it)
            }
            .launchIn(lifecycleScope)
    }

    /**
     * For a body like {"code":200,"message":"ok"} the activity finishes and "ok" is shown. With
     * any other code the screen stays open, and the server message is still shown.
     */
    private fun succCommit(data: String?) {
        if (data == null || data.isEmpty()) {
            UIUtils.showToastDefault("添加仓库  返回异常")
            return
        }
        val jsonObject = JSON.parseObject(data)
        if ((jsonObject["code"] as Int) == 200) {
            finish()
        }
        UIUtils.showToastDefault(jsonObject["message"] as String?)

    }

    private fun erroCommit(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    /**
     * ftypeid is sent as the fixed string "4". The returned result becomes the warehouse code
     * shown in tv_p100_num.
     */
    private fun sellOrderID() {
        val map = HashMap<String, Any>()
        map["ftypeid"] = "4"
        val await = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createcustomerNo"))
            .addAll(map)
            .toParser<String>(SellOrderIdParser())
        flow { emit(await.await()) }
            .onEach { KLog.e(this.javaClass, "exception", it) }
            .onEach {
                succSellOrder(it)
            }
            .catch {
                KLog.e(this.javaClass, "exception", it.message)
                erroSellOrder(it)
            }
            .launchIn(lifecycleScope)
    }

    private fun erroSellOrder(it: Throwable) {
        UIUtils.showToastDefault(it.message)
    }

    private fun succSellOrder(data: String?) {
        if (data == null || data.isEmpty()) {
            UIUtils.showToastDefault("null of responses")
            return
        }
        val jsonObject = JSON.parseObject(data)
        // Only on code 200 is the field overwritten. Otherwise the previous text stays and the
        // server message is shown.
        if ((jsonObject["code"] as Int) == 200) {
            val result = jsonObject["result"] as String?
            findViewById<TextView>(R.id.tv_p100_num).text = result
        } else {
            UIUtils.showToastDefault(jsonObject["message"] as String?)
        }
    }
}
