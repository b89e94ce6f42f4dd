package com.MibeNex.app.bean

/**
 * 功能：切换桌面图标的任务数据
 */
data class SwitchIconTaskBean(
    var launcherClassName: String,  //入口类名
    var aliasClassName: String,  //替代图标的别名类名
    var aliasCompanyName: String,
    var aliasCompanyNumber: Int
)
