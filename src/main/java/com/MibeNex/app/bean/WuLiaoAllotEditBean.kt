/*
 * Models a response with a numeric code, a message, a nullable list of result rows and a count
 * held as text.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class WuLiaoAllotEditBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?,
    @JvmField var count: String?
) {
    fun getCount() = count
    data class ResultBean(
        var fBillNo: String?,
        var fqty: String?,
        var fQtyX: String?,
        var fitemidfnumber: String?,
        var fitemidname: String?,
        var fTxt4: String?,
        var fTxt2: String?,
        var ftime: String?,
        var fempname: String?,
        var fInterID: Int?,
        var ftrantype: Int?,
        var fentryid: Int?,
        var fitemid: Int?,
        var fid: Int?
    ): Serializable
}
