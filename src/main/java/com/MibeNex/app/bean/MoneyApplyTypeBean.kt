/*
 * Carries code, message, paging counts (total, size, last_page) and optional ResultBean rows, each
 * holding a String rownumber, an Int fInterID and fname.
 */
package com.MibeNex.app.bean

data class MoneyApplyTypeBean(
    var code: Int?,
    var message: String?,
    var total: Int?,
    var size: Int?,
    var last_page: Int?,
    var result: ArrayList<ResultBean>?
) {

    data class ResultBean(
        var rownumber: String?,
        var fInterID: Int?,
        var fname: String?
    )
}
