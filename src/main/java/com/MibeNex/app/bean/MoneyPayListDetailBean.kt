/*
 * Holds a response as nested data classes: a status code and message plus a list of entry records,
 * each with two dates wrapped in their own types. Every property is a nullable var, so any field
 * may be null.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class MoneyPayListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts, rates and bill numbers are typed as strings, not numbers, so callers must parse
     * them before doing arithmetic.
     */
    data class ResultBean(
        var FEntryID: Int?,
        var FInterId: Int?,
        var fBillNo: String?,
        var fBillAmountFor: String?,
        var FBillAmount: String?,
        var fBillSettleAmountFor: String?,
        var fBillSettleAmount: String?,
        var fBillNote: String?,
        var FID_SRC: Int?,
        var FClassID_SRC: Int?,
        var FBillCurrencyID: Int?,
        var FBillUnPayAmountFor: String?,
        var fEntryExchangeRate: String?,
        var FIndex: Int?,
        var FBillPayAmountFor: String?,
        var FBillPayAmount: String?,
        var FBillUnPayAmount: String?,
        var fBillDate: FBillDateBean?,
        var FEntryIDSrc: Int?,
        var fbillnoe: String?,
        var fBillNoDD: String?,
        var fBillCurrencyIDName: String?,
        var FBillNoGS: String?,
        var FBillNoGSdd: String?,
        var fsettleidname:String?,
        var FCustOrderNo: String?,
        var FAuxName1: String?,
        var FSKPH: String?,
        var fbilldatejs: FbilldatejsBean?,
        var fBillAmountForUn: String?,
        var ftaxrate: String?

    ) {
        /**
         * Each date wrapper keeps the date only as an unparsed string.
         */
        data class FbilldatejsBean(var date: String?)
        data class FBillDateBean(var date: String?)
    }
}
