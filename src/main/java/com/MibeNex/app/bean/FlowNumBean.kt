/*
 * Holds a response made of a status code, a message and one nested result record, with every field
 * nullable and mutable.
 */
package com.MibeNex.app.bean

data class FlowNumBean(
    var code: Int?,
    var message: String?,
    var result: ResultBean?
) {
    data class ResultBean(
        var FSeqNo: String?,
        var FInterID: Int?,
        @JvmField var FBillNo: String?,
        var fText1: String?,
        var fQtyJH: String?,
        var Fqtylp: String?,
        var Fqtyblp: String?,
        var FQtydsc: String?,
        @JvmField var FItemIDNumber: String?,
        var fItemIDName: String?,
        var extend: String?,
        var totalseofqtybak: String?,
        var mxFQtyLP: Int?,
        var mxFQtyBLP: Int?,
        var mxfqtybak: Int?,
        var fyyqtybak: Int?
    ) {
        val fBillNo: String? get() = FBillNo
        val fItemIDNumber: String? get() = FItemIDNumber
    }
}
