/*
 * Holds a status code, a message and a list of rows, each with an id, number and name.
 */
package com.MibeNex.app.bean

data class GoodsClassBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {

    data class ResultBean(
        var fitemid: Int?,
        var fnumber: String?,
        var fname: String?
    )
}
