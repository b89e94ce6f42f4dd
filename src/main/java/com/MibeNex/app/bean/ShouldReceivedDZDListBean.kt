/*
 * Holds a status code, a message, a nullable list of ResultBean rows and four amount totals kept
 * as strings; every property is a nullable var, so callers must handle null.
 */
package com.MibeNex.app.bean

data class ShouldReceivedDZDListBean(
    var code:Int?,
    var result:ArrayList<ResultBean>?,
    var message:String?,
    var fpreamount:String?,
    var fbillsumamount:String?,
    var fyjsamount:String?,
    var fwjsamount:String?
) {
    /**
     * Each row repeats the four amount fields as strings; only fsettleid and fgqdaycnt are Ints.
     */
    data class ResultBean(
        var rownumber:String?,
        var fempname:String?,
        var fTranNumber:String?,
        var fTranName:String?,
        var FDZBZ:String?,
        var fsettleidname:String?,
        var fdatejs:String?,
        var fpreamount:String?,
        var fbillsumamount:String?,
        var fyjsamount:String?,
        var fwjsamount:String?,
        var fsettleid:Int?,
        var fgqdaycnt:Int?
    )
}
