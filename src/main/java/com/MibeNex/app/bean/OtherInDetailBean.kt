/*
 * Holds a response with a status code, a message and a list of detail rows made of nullable string
 * fields.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * All properties are nullable vars, so any of them may be missing or reassigned after
 * construction.
 */
data class OtherInDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Quantities, prices and amounts are kept as String, so callers must parse them and handle
     * null or non-numeric text.
     */
    data class ResultBean(
        var rownumber: String?,
        var fupc: String?,
        var FBatchNo: String?,
        var fauxqty: String?,
        var fauxprice: String?,
        var famount: String?,
        var fitemidhelpcode: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fdcstockidname: String?,
        var fitemidnumber: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var fnote: String?,
        var fdcstockidnumber: String?,
        var fscstockidnumber: String?,
        var fscstockidname: String?,
        var fbosunitidname: String?,
        var FAuxPropIDname: String?,
        var funitgroupidname: String?,
        var FDCSPIDNumber: String?,
        var fbomnumber: String?,
        var fBomqty: String?,
        var shelfFnumber: String?,
        var shelfFqty: String?
    )
}
