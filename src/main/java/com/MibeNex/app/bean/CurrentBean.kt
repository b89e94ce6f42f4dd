package com.MibeNex.app.bean

/**
 * 点检项列表：result 中每项为 "名称/键"
 */
data class CurrentBean(
    var code: Int?,
    var message: String?,
    var result: MutableList<String>?
)
