/*
 * Holds a status code, a message and a list of rows, each with a row number, number, name and id.
 */
package com.MibeNex.app.bean

data class GoodsTypeBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){

    data class ResultBean(
        var rownumber: String?,
        var fNumber: String?,
        var fname: String?,
        var FItemID: Int?
    )

}
