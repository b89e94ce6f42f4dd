/*
 * Holds a status code, a message and a list of nested rows; every field is nullable and mutable,
 * so readers must handle null.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ReasonBadListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * One row; data-class equality and copy cover all seventeen fields.
     */
    data class ResultBean(
        var rownumber: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var FItemIDWB: Int?,
        var FNumberWB: String?,
        var fID: Int?,
        var FItemClassID: Int?,
        var FItemID: Int?,
        var FNumber: String?,
        var fName: String?,
        var fQtyBLP: String?,
        var FShortName: String?,
        var FNameWB: String?,
        var FShortNameWB: String?,
        var FStatus: Int?,
        var FEntryID: Int?,
        var FAuxQty: String?
    )
}
