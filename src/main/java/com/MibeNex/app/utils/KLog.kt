package com.MibeNex.app.utils

import android.util.Log

/**
 * 日志工具
 * 第一个参数给出日志所属的类（其简名作为 tag），其余参数依次拼接为一条 error 级日志，
 * 例如 KLog.e(javaClass, "exception", "code=", 200) 输出 "exception code= 200"。
 * Throwable 输出完整堆栈，数组输出其内容。也可写明参数类型，如 KLog.e<String>(javaClass, "exception", it.message)。
 */
object KLog {

    @JvmStatic
    fun <T> e(cls: Class<*>, vararg msg: T?) {
        val text = msg.joinToString(" ") {
            when (it) {
                is Throwable -> Log.getStackTraceString(it)
                is Array<*> -> it.contentDeepToString()
                else -> it.toString()
            }
        }
        Log.e(cls.simpleName, text)
    }
}
