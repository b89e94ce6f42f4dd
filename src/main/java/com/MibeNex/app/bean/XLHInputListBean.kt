/*
 * Carries a code, a message and a nullable list of result rows; every field is nullable and has no
 * default.
 */
package com.MibeNex.app.bean

data class XLHInputListBean(var code:Int?,var message:String?,var result: ArrayList<ResultBean>?){
    /**
     * fQty is a String rather than a number, so it must be parsed before any arithmetic.
     */
    data class ResultBean(var fid: Int?,var FTranType: Int?,var FStockID: Int?,var FInterID: Int?,var FEntryID: Int?,var fItemID: Int?,var fTime: String?,var fXLH: String?,var fQty: String?,var fTXT1: String?,var FTXT3: String?,var fUserName: String?,var fitemidname: String?,var fitemidfnumber: String?,var fmodel: String?)
}
