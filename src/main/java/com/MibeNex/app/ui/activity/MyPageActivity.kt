/*
 * Shows the logged-in user's name and employee code, and a QR code built from the user record. The
 * whole user bean is serialized to JSON, passed through UIUtils.encodeToString, and rendered by
 * HMSCode.creatQRCode.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.HMSCode
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON

class MyPageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_page_layout)
        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    /**
     * The user bean is fetched separately for each field and for the QR code.
     */
    private fun initData() {
        (findViewById(R.id.tv_name_p526) as TextView).setText(UIUtils.getUserBean().fname)
        (findViewById(R.id.tv_number_p526) as TextView).setText(UIUtils.getUserBean().fempcode)
        val nid = UIUtils.getUserBean()
        // The QR content covers every field the JSON serializer writes from the user bean, not
        // only the name and code shown.
        val s = JSON.toJSONString(nid)
        (findViewById(R.id.iv_scan_code_p526) as ImageView).setImageBitmap(
            HMSCode.creatQRCode(
                UIUtils.encodeToString(
                    s.toString()
                )
            )
        )
    }

    private fun initListener() {
        (findViewById(R.id.iv_back_p526) as ImageView).setOnClickListener {
            finish()
        }
    }
}
