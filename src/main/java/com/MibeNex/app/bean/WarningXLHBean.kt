/*
 * Holds a response with a status code, a message and a result list, where both the list and each
 * row in it may be null; every row field is a nullable string or integer.
 */
package com.MibeNex.app.bean

data class WarningXLHBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean?>?
) {
    data class ResultBean(
        var FTime: String?,
        var FXLH: String?,
        var FQty: String?,
        var FTXT1: String?,
        var FUserName: String?,
        var FTXT3: String?,
        var fitemidname: String?,
        var fitemidfnumber: String?,
        var fmodel: String?,
        var FID: Int?,
        var FTranType: Int?,
        var FStockID: Int?,
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,
    )
}
