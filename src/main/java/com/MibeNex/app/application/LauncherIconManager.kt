/*
 * Chooses one alias among the given tasks and makes it the only enabled one. The entry matching
 * the company number is tried first, then the -1 entry; if neither exists, the method returns
 * before touching any component. Each state write is preceded by a KLog entry naming the alias and
 * its new state.
 */
package com.MibeNex.app.application

import android.content.ComponentName
import android.content.pm.PackageManager
import com.MibeNex.app.bean.SwitchIconTaskBean
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils

/**
 * 切换桌面图标
 * 每个任务是一个 activity-alias（to），其 appIconId 为对应公司编号（同 UIUtils.getCompanyShortName()），
 * -1 为普通图标。当前账套的编号对应的别名启用，其余别名停用；只在状态不同时才改，且不结束进程。
 */
object LauncherIconManager {

    @JvmStatic
    fun addNewTask(tasks: Array<SwitchIconTaskBean>) {
        val context = UIUtils.getContext()
        val packageManager = context.packageManager
        val companyNumber = UIUtils.getCompanyShortName()
        // 没有哪个别名对应当前公司时启用普通图标
        val target = tasks.firstOrNull { it.appIconId == companyNumber }
            ?: tasks.firstOrNull { it.appIconId == -1 }
            ?: return
        for (task in tasks) {
            val component = ComponentName(context, task.to)
            // Compared by identity, so when several tasks carry the matching appIconId, only the
            // first one found is enabled and the rest are disabled.
            val state = if (task === target) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }
            if (packageManager.getComponentEnabledSetting(component) != state) {
                KLog.e(LauncherIconManager::class.java, "exception", task.to, state)
                packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP)
            }
        }
    }
}
