/*
 * One process-wide instance, created when the class loads, holds the activity stack. addActivity
 * prunes finishing or destroyed entries before pushing, and getAppManager, though typed nullable,
 * always returns that instance.
 */
package com.MibeNex.app.base

import android.app.Activity
import java.util.Stack

/**
 * 活动栈管理：BaseActivity 创建时入栈，需要时一次关闭全部
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    /**
     * 添加活动到栈
     */
    fun addActivity(activity: Activity) {
        activityStack.removeAll { it.isFinishing || it.isDestroyed }
        activityStack.add(activity)
    }

    /**
     * 结束栈中全部活动并清空
     */
    fun finishAllActivity() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getAppManager(): AppManager? = instance
    }
}
