package com.MibeNex.app.bean

/**
 * All fields are nullable, so readers must null-check each.
 */
data class WarningSellOutBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    data class ResultBean(
        var fsupplyidname: String?,
    )
}
