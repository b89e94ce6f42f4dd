/*
 * Installs one uncaught-exception handler that logs the crash with the thread name, reports it
 * through Bugly's CrashReport, and then passes it to whichever handler was the default before
 * init.
 */
package com.MibeNex.app.utils

import android.app.Application
import com.tencent.bugly.crashreport.CrashReport

/**
 * 全局未捕获异常处理
 * 记录日志并上报 Bugly，之后交回系统原有的处理器（结束进程）。
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    /** 系统默认的异常处理器 */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    companion object {
        private val INSTANCE = CrashHandler()

        @JvmStatic
        fun getInstance(): CrashHandler = INSTANCE
    }

    /**
     * 注册为默认处理器。重复调用（每次 Application 创建）只注册一次，原处理器不会被自己替换。
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(application: Application) {
        // If another handler replaced this one after an earlier init, that handler becomes the
        // delegate and this one is installed again.
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            mDefaultHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        KLog.e(javaClass, "exception", "thread:" + thread.name, ex)
        CrashReport.postCatchedException(ex)
        mDefaultHandler?.uncaughtException(thread, ex)
    }
}
