/*
 * Sends each Runnable either to the main Looper, through a new Handler per call, or to one shared
 * cached thread pool, which reuses idle threads and otherwise creates new ones without a limit.
 */
package com.MibeNex.app.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 线程切换工具
 */
object ThreadUtil {

    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * 放到主线程执行；在主线程调用时也会排到消息队列之后再执行
     */
    @JvmStatic
    fun runOnUIThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * 放到子线程执行
     */
    @JvmStatic
    fun runOnSubThread(runnable: Runnable) {
        executor.execute(runnable)
    }
}
