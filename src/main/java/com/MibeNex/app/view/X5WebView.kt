package com.MibeNex.app.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * 腾讯 X5 内核的 WebView，设置与回调由使用者配置；X5 内核不可用时使用系统 WebView
 */
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
