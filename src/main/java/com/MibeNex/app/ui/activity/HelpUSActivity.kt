/*
 * Shows fixed help contacts (QQ, phone and email) and links each one to an action: open the
 * dialer, launch QQ, compose an email, or copy the address. initData reads a company-info list
 * from the launching Intent's "COMPONY_INFO" extra before setTextInfo fills the labels. The
 * launcher must therefore supply that extra as an ArrayList.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.bean.ComponyBean
import com.MibeNex.app.utils.UIUtils
import kotlinx.android.synthetic.main.activity_helper.*

class HelpUSActivity : BaseActivity() {


    private val strQQ: String = "10000000"
    private val strPhone: String = "0000-00000000"
    private val strEmail: String = "help@example.com"
    private lateinit var resultLits: List<ComponyBean.ResultBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_helper)


        //初始化UI
        initView()
        //初始化数据
        initData()
        //初始化监听
        initListener()


    }

    private fun initData() {
        //获取传入的公司信息
        resultLits = intent.getSerializableExtra("COMPONY_INFO") as ArrayList<ComponyBean.ResultBean>
        setTextInfo(resultLits)

    }

    private fun initListener() {
        this.iv_helper_back.setOnClickListener {
            finish()
        }
        tv_helper_phone.setOnClickListener {//打电话
            // ACTION_DIAL only opens the dialer with the number filled in, so no call starts
            // without the user.
            baseStartActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$strPhone")))
        }
        tv_helper_qq.setOnClickListener {//QQ
            launchQQ(strQQ)
        }
        tv_helper_email.setOnClickListener {//发邮件
            sendEmail(strEmail, "企业一号APP  使用帮助")
        }

        tv_helper_copy.setOnClickListener {
            //复制邮箱
            UIUtils.copyText(this.strEmail)
        }
    }

    /**
     * 设置邮箱、电话、QQ的显示文本
     */
    private fun setTextInfo(resultLits: List<ComponyBean.ResultBean>) {
        // The concatenation yields the format string "邮箱：  %s", and the address fills %s. The
        // phone and QQ lines work the same way.
        tv_helper_email.text = String.format("邮箱：  " + "%s", strEmail)
        tv_helper_phone.text = String.format("电话：  " + "%s", strPhone)
        tv_helper_qq.text = String.format("QQ：  " + "%s", strQQ)

    }

    private fun initView() {

    }
}
