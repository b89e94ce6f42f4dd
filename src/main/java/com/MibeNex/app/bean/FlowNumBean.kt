package com.MibeNex.app.bean

/**
 * Every field is nullable, so an object still builds when a key is absent; check each field for
 * null before use.
 */
data class FlowNumBean(
    var code: Int?,
    var message: String?,
    var result: ResultBean?
) {
    /**
     * Some quantities are typed String and others Int, so convert before comparing them.
     */
    data class ResultBean(
        var FSeqNo: String?,
        var FInterID: Int?,
        var FBillNo: String?,
        var FText1: String?,
        var FQtyJH: String?,
        var Fqtylp: String?,
        var Fqtyblp: String?,
        var FQtydsc: String?,
        var FItemIDNumber: String?,
        var FItemIDName: String?,
        var extend: String?,
        var totalseofqtybak: String?,
        var mxFQtyLP: Int?,
        var mxFQtyBLP: Int?,
        var mxfqtybak: Int?,
        var fyyqtybak: Int?
    )
}
