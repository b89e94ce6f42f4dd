/*
 * Shows a settings layout whose only behaviour is the back icon, which finishes the activity;
 * onCreate calls initView and initData, both empty, before initListener.
 */
package com.MibeNex.app.ui.activity

import android.os.Bundle
import android.widget.ImageView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity

class Setting02Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_02_setting)

        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    private fun initData() {

    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back_p318).setOnClickListener {
            finish()
        }
    }
}
