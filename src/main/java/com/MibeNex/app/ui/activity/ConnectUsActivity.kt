/*
 * Shows the contact phone, QQ number and QQ group taken from the same serialized bean list used
 * for company info, and makes each row an action. initData fills the text views once. Each click
 * handler reads the view's current text at tap time, so a row whose key was missing acts on an
 * empty string.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ComponyBean.ResultBean
import kotlinx.android.synthetic.main.activity_connect_us.*

class ConnectUsActivity : BaseActivity() {
    private var resultLits: List<ResultBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_us)

        initView()
        initData()
        initListener()
    }

    private fun initView() {

    }

    private fun initData() {
        // Same extra key and unchecked cast as in ComponyInfoActivity; a missing extra leaves
        // every text view untouched.
        resultLits = intent.getSerializableExtra("COMPONY_INFO") as ArrayList<ResultBean>?
        setTextInfo(resultLits)

    }

    private fun initListener() {
        iv_connect_back.setOnClickListener {
            finish()
        }
        ll_connect_phone.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            baseStartActivity(
                    Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:${tv_connect_phone.text.toString().trim()}")
                    )
            )
        }
        ll_connect_qq.setOnClickListener {
            launchQQ(tv_connect_qq.text.toString().trim())
        }

        ll_connect_qq_group.setOnClickListener {
            launchQQ(tv_connect_qq_group.text.toString().trim())
        }

    }

    private fun setTextInfo(resultLits: List<ResultBean>?) {
        // The phone here comes from a different key than the phone field in ComponyInfoActivity,
        // so the two screens can show different numbers.
        if(resultLits !=null && !resultLits.isNullOrEmpty()){
            resultLits.forEach {
                when(it.fkey){
                    "FOnlineKFQQ" ->{//QQ号
                        tv_connect_qq.text = it.fvalue
                    }
                    "FOnlineAppComDH" ->{//电话
                        tv_connect_phone.text = it.fvalue
                    }
                    "FOnlineKFQQA" ->{//QQ群
                        tv_connect_qq_group.text = it.fvalue
                    }

                }
            }
        }

    }
}
