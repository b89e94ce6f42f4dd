/*
 * Holds a response with a status code, a message, a total and a list of row records, each a flat
 * set of nullable values.
 */
package com.MibeNex.app.bean

/**
 * Every property is nullable and mutable, so callers must null-check code and result before use.
 */
data class SellSettlementDetailBean(
    var code: Int?,
    var message: String?,
    var wjstotal: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts and dates are kept as strings and need parsing before arithmetic; only the last five
     * fields are Int.
     */
    data class ResultBean(
        var rownumber: String?,
        var fdate: String?,
        var fJSRQ: String?,
        var fBillNo: String?,
        var fbillnogs: String?,
        var fTranNumber: String?,
        var fTranName: String?,
        var fdatejs: String?,
        var fJSTS: String?,
        var ftaxrateh: String?,
        var Fexplanation: String?,
        var fvoucheridnumber: String?,
        var fdeptname: String?,
        var fempname: String?,
        var fbillsumamount: String?,
        var fsalestylename: String?,
        var fyjsamount: String?,
        var fwjsamount: String?,
        var fskph: String?,
        var fsettleidname: String?,
        var fcurrencyidname: String?,
        var fexchangerate: String?,
        var fOrderBillNo: String?,
        var FTxt1: String?,
        var Ftrantype: Int?,
        var FJSKXTS: Int?,
        var FInterID: Int?,
        var fgqdaycnt: Int?,
        var FCreditDegree: Int?
    )
}
