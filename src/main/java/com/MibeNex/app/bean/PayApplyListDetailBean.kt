/*
 * Holds a response made of a status code, a message and a list of detail rows, each row carrying
 * bill, item, amount and date values, all nullable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every property is a nullable var, so an absent value stays null instead of failing, and callers
 * must null-check result before iterating it.
 */
data class PayApplyListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts, rates, prices and quantities are kept as strings, so arithmetic needs parsing
     * first; only the four ID fields are Int.
     */
    data class ResultBean(
        var FBillID: Int?,
        var FEntryID: Int?,
        var FInterId: Int?,
        var FBillNoGS: String?,
        var FBillNoGSDD: String?,
        var fBillNodd: String?,
        var fBillDate: FBillDateBean?,
        var FBillAmountFor: String?,
        var FEntryIDSrc: Int?,
        var FPreBL: String?,
        var fBillSettleAmountFor: String?,
        var fBillSettleAmount: String?,
        var fEntryExchangeRate: String?,
        var fBillNote: String?,
        var FSKPH: String?,
        var fbillcurrencyidname: String?,
        var FBillDateJS: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var funitidname: String?,
        var ftaxrate: String?,
        var FTaxAmount: String?,
        var fAmountNoTax: String?,
        var fqty: String?,
        var fprice: String?,
        var FAllAmount: String?,
        var FGrossRateYG: String?
    ) {
        /**
         * Wraps the bill date as one nullable string, so no date format is checked here.
         */
        data class FBillDateBean(
            var date: String?
        )
    }
}
