package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every field is nullable, so callers must handle null for any value.
 */
data class ClientBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Only this nested class is Serializable; it holds no reference to the outer ClientBean, so a
     * single entry can be serialized on its own while the wrapper cannot.
     */
    data class ResultBean(
        var rownumber: String?,
        var fsetidname: String?,
        var FRegionIDName: String?,
        var FNote: String?,
        var fsetid: Int?,
        var customerid: Int?,
        var supperid: Int?,
        var FStatus: Int?,
        var FName: String?,
        var FNumber: String?,
        var FPhone: String?,
        var FContact: String?,
        var FShortName: String?,
        var FAddress: String?,
        var FFax: String?,
        var FEmail: String?,
        var FValueAddRate: String?,
        var fhelpcode: String?,
        var femployee: Int?,
        var femployeeName: String?,
        var ftypeidname: String?,
        var FTradeName: String?,
        var FminReserverate: Int?,
        var FJSKXTS: Int?,
        var FJSTS: String?,
        var FDZR: Int?,
        var FCreditDegree: Double?
    ): Serializable

}
