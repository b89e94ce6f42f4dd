/*
 * Detail screen that sets RESULT_OK with an empty Intent as soon as it is created, so the caller
 * gets that result however the screen is left, by the back icon or by system back.
 */
package com.MibeNex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity

/**
 * 消息详情：打开即表示已读，返回时带回 Intent，列表把该条标为已读
 */
class MessageReciveDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_recive_detail)
        setResult(Activity.RESULT_OK, Intent())
        findViewById<ImageView>(R.id.iv_message_detail_back).setOnClickListener { finish() }
    }
}
