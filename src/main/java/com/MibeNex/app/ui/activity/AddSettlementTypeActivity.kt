/*
 * Collects a settlement type's number, name, days and month type on a form and posts them as JSON
 * to the settleInsert endpoint. The month-type popup is inflated before listeners are wired, and
 * its two buttons set currentMonthType, which commitHttp sends as fmthtype. The request runs as a
 * flow in lifecycleScope, and any thrown error reaches erroHead as a toast.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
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

class AddSettlementTypeActivity : BaseActivity() {
    private var inflate: View? = null
    private var llPopRoot: LinearLayout? = null
    private var tvPopCancle: TextView? = null
    private var tvPopOk: TextView? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Month type picked in the popup: -1 until a choice is made, then 0 from tvPopCancle or 1 from
     * tvPopOk.
     */
    private var currentMonthType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_settlement_type)
        // initView must run before initListener, or tvPopCancle and tvPopOk are still null and
        // their safe-call listeners are silently skipped.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        // Inflated once with no parent, and the same view serves as popup content on every
        // showPop.
        inflate = View.inflate(this, R.layout.pop_month_type_layout, null)
        llPopRoot = inflate?.findViewById<View>(R.id.ll_pop_p163_root) as LinearLayout
        tvPopCancle = inflate?.findViewById<View>(R.id.tv_pop_p163_cancle) as TextView
        tvPopOk = inflate?.findViewById<View>(R.id.tv_pop_p163_ok) as TextView
    }

    private fun initData() {}
    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p162_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_p162_settle_month_type).setOnClickListener {
            showPop()
        }

        findViewById<TextView>(R.id.tv_p162_save).setOnClickListener {
            commitHttp()
        }

        // This button records a choice rather than only closing: it selects month type 0 and
        // updates the label.
        tvPopCancle?.setOnClickListener {
            currentMonthType = 0
            dismissPop()
            findViewById<TextView>(R.id.tv_p162_settle_month_type).setText("当月结算")
        }

        tvPopOk?.setOnClickListener {
            currentMonthType = 1
            dismissPop()
            findViewById<TextView>(R.id.tv_p162_settle_month_type).setText("次月结算")
        }
    }

    private fun commitHttp() {
        val settleNumStr =
            findViewById<EditText>(R.id.et_p162_settle_num).text.toString().trim()
        val settleNameStr =
            findViewById<EditText>(R.id.et_p162_settle_name).text.toString().trim()
        val settleDayStr =
            findViewById<EditText>(R.id.et_p162_settle_day).text.toString().trim()
        val dzrStr =
            findViewById<EditText>(R.id.et_p162_settle_day_check).text.toString().trim()
        val settleDayDelay =
            findViewById<EditText>(R.id.et_p162_settle_day_delay).text.toString().trim()

        // Only the number and name are required; the other fields may be sent empty.
        if (UIUtils.isNull(settleNumStr)) {
            UIUtils.showToastDefault("请输入结算编号")
            return
        }
        if (UIUtils.isNull(settleNameStr)) {
            UIUtils.showToastDefault("请输入结算名称")
            return
        }

        // An empty check day skips the range test and is sent as an empty string; for example 15
        // passes, while 0 or 32 shows a toast and stops the save.
        if (!UIUtils.isNull(dzrStr)) {
            if (dzrStr.toDouble() < 1 || dzrStr.toDouble() > 31) {
                UIUtils.showToastDefault("请修改对帐日期")
                return
            }
        }
        val urlStr = UIUtils.getHttpUrl("/api/base/settleInsert")
        val paramsMap = HashMap<String, String>()
        paramsMap["fname"] = settleNameStr
        paramsMap["fnumber"] = settleNumStr
        paramsMap["fdayjs"] = settleDayStr
        paramsMap["fdzr"] = dzrStr
        // -1 means no month type has been chosen yet
        paramsMap["fmthtype"] = if (-1 == currentMonthType) "" else currentMonthType.toString()
        paramsMap["fdaykx"] = "" + settleDayDelay

        // SimpleParser yields the raw response body as a String, which succHead parses itself.
        val parse = RxHttp.postJson(urlStr).addAll(paramsMap).toParser<String>(object : SimpleParser<String>() {})
        val flowHttp = flow {
            emit(parse.await())
        }

        flowHttp.onEach {
            KLog.e(javaClass, "exception", it)
            succHead(it)
        }.catch {
            KLog.e(javaClass, "exception", it.cause)
            erroHead(it)
        }.launchIn(lifecycleScope)
    }

    private fun erroHead(throws: Throwable) {
        UIUtils.showToastDefault(throws.message)
    }

    private fun succHead(dataStr: String) {
        val dataObj = JSON.parseObject(dataStr)
        val code = dataObj["code"]
        // Only a code of 200 closes the screen, but the server message is shown as a toast in
        // either case.
        if (code as Int == 200) {
            finish()
        }
        UIUtils.showToastDefault(dataObj["message"] as String?)
    }

    private fun showPop() {
        if (popupWindow == null) {
            // Created lazily on the first show and then kept; MATCH_PARENT in both dimensions
            // makes it cover the window.
            popupWindow = PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        popupWindow?.let {
            if (!it.isShowing) {
                // The back button only provides the window token the popup attaches to, and
                // Gravity.CENTER with zero offsets centres it.
                it.showAtLocation(findViewById<ImageView>(R.id.iv_p162_back), Gravity.CENTER, 0, 0)
            }
        }
    }

    private fun dismissPop() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps a popup that is still showing from outliving the activity's
        // window.
        dismissPop()
        super.onDestroy()
    }
}
