/*
 * Adjusts an Activity window's status bar through three independent calls: a transparent bar with
 * content laid out beneath it, a solid color, and a light or dark icon style. Each call does
 * nothing below its API level check.
 */
package com.MibeNex.app.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏设置（API 21 及以上生效）
 */
object StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下面
     */
    @JvmStatic
    fun transparencyBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // statusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set or
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is missing, so both flags are adjusted before the
            // color is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // This assignment replaces all earlier visibility flags, including a light status bar
            // set before this call.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * 纯色状态栏
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * 状态栏文字图标颜色（API 23 及以上）
     * @param dark true 深色文字图标，false 浅色
     * @param keepFlags true 保留已设置的 systemUiVisibility（如 transparencyBar 的全屏布局），false 只留本项
     */
    @JvmStatic
    fun setLightStatusBar(activity: Activity, dark: Boolean, keepFlags: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity.window.decorView
            var flags = if (keepFlags) decorView.systemUiVisibility else 0
            flags = if (dark) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clearing only the light bit leaves the other flags intact when keepFlags is
                // true.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decorView.systemUiVisibility = flags
        }
    }
}
