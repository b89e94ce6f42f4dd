/*
 * Pairs a nullable status code and message with an optional list of ResultBean rows; every
 * property is nullable and mutable.
 */
package com.MibeNex.app.bean

data class MoneyApplyListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * fBillAmountFor, fQty, fPrice and fEntryExchangeRate are typed String?, so any arithmetic on
     * them needs parsing first.
     */
    data class ResultBean(
        var FBillNo: String?,
        var FEntryID: Int?,
        var fBillAmountFor: String?,
        var fBillNote: String?,
        var fCurrencyIDName: String?,
        var fEntryExchangeRate: String?,
        var fQty: String?,
        var fPrice: String?,
        var FSourceBillNo: String?,
        var fsupplyidname: String?,
        var fdepartmentidname: String?,
        var femployeeidname: String?,
        var fbilleridname: String?
    )
}
