/*
 * Models a response that carries a numeric code, a message and a list of item rows, each with
 * numbering, hierarchy and naming fields.
 */
package com.MibeNex.app.bean

data class ClientTypeBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
    ) {
    /**
     * Every row field is a nullable var, so any field may be absent or changed after construction.
     */
    data class ResultBean(
        var rownumber: String?,
        var fItemID: Int?,
        var FItemClassID: Int?,
        var fNumber: String?,
        var FParentID: Int?,
        var FLevel: Int?,
        var FDetail: Int?,
        var fName: String?,
        var FFullNumber: String?,
        var FDeleted: Int?,
        var FShortNumber: String?,
        var FFullName: String?,
        var FRightUserID: String?
    )
}
