package com.MibeNex.app.bean

import java.io.Serializable

/**
 * All fields are nullable, so absent values stay null; count is held as text, not a number.
 */
data class WuLiaoAllotEditBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?,
    var count: String?
) {
    /**
     * Only this row type implements Serializable; the enclosing bean does not.
     */
    data class ResultBean(
        var FBillNo: String?,
        var fqty: String?,
        var FQtyX: String?,
        var fitemidfnumber: String?,
        var fitemidname: String?,
        var FTxt4: String?,
        var FTxt2: String?,
        var ftime: String?,
        var fempname: String?,
        var FInterID: Int?,
        var ftrantype: Int?,
        var fentryid: Int?,
        var fitemid: Int?,
        var fid: Int?
    ): Serializable
}
