package com.MibeNex.app.bean

/**
 * 功能：切换桌面图标的任务数据
 */
data class SwitchIconTaskBean(
    var from: String,  //入口类名
    var to: String,  //替代图标的别名类名
    var alias: String,  //别名对应的公司名称
    var appIconId: Int  //别名对应的公司编号（同 UIUtils.getCompanyShortName()），-1 为普通图标
)
