// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (not served): the activity
// WeChat would call back into. No WeChat here, so there is never a callback to handle and it just closes.
package com.umeng.socialize.weixin.view

import android.app.Activity
import android.os.Bundle

open class WXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
