/*
 * Shows a splash screen that either sends the user straight to a login screen or first shows a
 * privacy notice. Two flags are read from UIUtils when the activity is built, and they decide what
 * happens. If the notice is not needed, onCreate routes the user right away. Otherwise the notice
 * is shown with two clickable titles. Accepting records the first login and then routes the user,
 * while declining ends the process.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.ThreadUtil
import com.MibeNex.app.utils.UIUtils

    /**
     * 闪屏页：需要判断用户是否同意隐私权限，判断是否是第一次登陆或者使用游客登陆，动作
     * 登陆、游客登陆、隐私政策弹框
     */
    class SplashActivity : BaseActivity() {
        /**
         * This is read once, when the activity is built, so later calls to UIUtils.setFirstLogin
         * do not change it for this instance.
         */
        private var firstLogin = UIUtils.isFirstLogin()
        private val showPrivacy: Boolean = UIUtils.isShowPrivacy()

        override fun onCreate(savedInstanceState: Bundle?) {
            // Routing happens before super.onCreate when the notice is not needed, and the rest of
            // onCreate still runs afterwards.
            if (!showPrivacy) {
                isLogin()
            }
            super.onCreate(savedInstanceState)
            setContentView(R.layout.splash_user_privacy_layout)
            initView()
            initData()
            initListener()
        }

        /**
         * Chooses LoginActivity when firstLogin is true and GestLoginActivity otherwise, then
         * finishes the splash so back does not return to it.
         */
        private fun isLogin() {
            val intent: Intent
            if (firstLogin)
            //是第一次登陆
                intent = Intent(this, LoginActivity::class.java)
            else {
                //不是第一次登陆应跳转到游客登陆
                intent = Intent(this, GestLoginActivity::class.java)
            }
            baseStartActivity(intent)
            finish()
        }

        private fun initView() {
            setBlueColor()

        }

        private fun initListener() {
            val mNegativeBtn = findViewById<TextView>(R.id.tv_privacy_no)
            // Declining the notice terminates the whole process rather than just closing this
            // activity.
            mNegativeBtn?.setOnClickListener { System.exit(0) }
            val mPositiveBtn = findViewById<TextView>(R.id.tv_privacy_ok)
            mPositiveBtn?.setOnClickListener {
                // isLogin below still branches on the firstLogin value captured at construction.
                UIUtils.setFirstLogin()
                isLogin()

            }
        }

        /**
         * 给隐私说明中的《服务协议》和《隐私政策》设置可点击的高亮样式
         */
        private fun setBlueColor() {
            val user_privacy: CharSequence = UIUtils.getString(R.string.user_privacy)

            // Each title is six characters including its brackets, which is why each span runs
            // from the index to index + 6. Both titles must appear in the string resource.
            val index = user_privacy.indexOf("《服务协议》",0,false)
            val index2 = user_privacy.indexOf("《隐私政策》",0,false)
            val spannable = SpannableString(user_privacy)

            spannable.setSpan(oneClickableSpan, index, index + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.setSpan(twoClickableSpan, index2, index2 + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val mDel = findViewById<TextView>(R.id.tv_privacy_info)
            mDel?.setText(spannable)
            //必须添加这行代码，否则点击事件没有响应
            mDel?.setMovementMethod(LinkMovementMethod.getInstance())
        }

        private fun token() {
            ThreadUtil.runOnSubThread {
            }
        }
        private fun sendRegTokenToServer(token: String) {
            KLog.e(javaClass, "exception", "sending token to server. token:" + token)
        }

        private fun initData() {}


        /**
         * Opens WebPagerActivity with the privicy_agreement string passed under the KEY_URL extra.
         */
        var oneClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@SplashActivity, WebPagerActivity::class.java)
                intent.putExtra("KEY_URL", getString(R.string.privicy_agreement))
                baseStartActivity(intent)
            }

            // Replaces the default link style with the color_DD1822 colour and no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = UIUtils.getColor(R.color.color_DD1822)
                ds.isUnderlineText = false
            }
        }
        /**
         * Behaves the same as oneClickableSpan, with the same target, extra and styling.
         */
        var twoClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@SplashActivity, WebPagerActivity::class.java)
                intent.putExtra("KEY_URL", getString(R.string.privicy_agreement))
                baseStartActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = UIUtils.getColor(R.color.color_DD1822)
                ds.isUnderlineText = false
            }
        }
    }
