/*
 * Models a response carrying a numeric code, a message and a list of nested result rows, with
 * every field nullable and mutable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class OtherInformationBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * No parameter has a default, so all ten values must be passed, even if only as null.
     */
    data class ResultBean(
        var rownumber: String?,
        var FID: String?,
        var fName: String?,
        var FAccountIDNumber: String?,
        var fspec: String?,
        var fInterID: Int?,
        var FTypeID: Int?,
        var FDetail: Int?,
        var FDeleted: Int?,
        var FSystemType: Int?
    )
}
