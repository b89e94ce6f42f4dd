/*
 * Holds a status code, a message and a list of group rows, with every property nullable and
 * mutable.
 */
package com.MibeNex.app.bean

data class ClientGroupBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * The rownumber and fNumber fields stay strings, not numbers.
     */
    data class ResultBean(
        var rownumber : String?,
        var fNumber : String?,
        var fItemID: Int?,
        var FItemClassID : Int?,
        var fName : String?,
        var FDeleted : Int?
    )
}
