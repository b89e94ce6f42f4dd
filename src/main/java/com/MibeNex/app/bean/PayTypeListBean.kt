/*
 * Response holding a status code, a message and a list of ID-and-name entries.
 */
package com.MibeNex.app.bean

data class PayTypeListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var fItemID: Int?,
        var fName: String?
    )
}
