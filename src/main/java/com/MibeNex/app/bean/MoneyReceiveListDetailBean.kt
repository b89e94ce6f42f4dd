/*
 * Holds a response made of a status code, a message and a list of bill rows; each row carries IDs
 * as integers, amounts and rates as strings, and dates wrapped in small objects.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every property is nullable and mutable, so callers must null-check code, message and result
 * before using them.
 */
data class MoneyReceiveListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var FBillID: Int?,
        var FIndex: Int?,
        var FEntryID: Int?,
        var FInterId: Int?,
        var fBillNo: String?,
        var fBillAmountFor: String?,
        var FBillAmount: String?,
        var FBillReceiveAmountFor: String?,
        var FBillReceiveAmount: String?,
        var fBillSettleAmountFor: String?,
        var fBillSettleAmount: String?,
        var FBillNote: String?,
        var FID_SRC: Int?,
        var fClassID_SRC: Int?,
        var FBillCurrencyID: Int?,
        var FBillUnReceiveAmountFor: String?,
        var FBillUnReceiveAmount: String?,
        var fEntryExchangeRate: String?,
        var fBillDate: FBillDateBean?,
        var fbillnoh: String?,
        var fbillnoe: String?,
        var FCustOrderNo: String?,
        var fBillNoDD: String?,
        var fbilltext1: String?,
        var fbilltext2: String?,
        var fbilltext3: String?,
        var fBillCurrencyIDName: String?,
        var FWJSAmount: String?,
        var fbilldatejs: FbilldatejsBean?,
        var fBillAmountForUn:String?,
        var ftaxrate:String?


    ) {
        /**
         * Both date wrappers share one shape, so each date arrives as an object with a single date
         * string rather than a bare string.
         */
        data class FBillDateBean(
            var date: String?
        )
        data class FbilldatejsBean(
            var date: String?
        )
    }
}
