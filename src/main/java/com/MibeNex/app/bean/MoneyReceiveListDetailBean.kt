package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * result can be null as well as empty, so handle both.
 */
data class MoneyReceiveListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts and the rate are kept as String, so they must be parsed before any arithmetic. Every
     * field is nullable, so check each one before use.
     */
    data class ResultBean(
        var FBillID: Int?,
        var FIndex: Int?,
        var FEntryID: Int?,
        var FInterId: Int?,
        var FBillNo: String?,
        var FBillAmountFor: String?,
        var FBillAmount: String?,
        var FBillReceiveAmountFor: String?,
        var FBillReceiveAmount: String?,
        var FBillSettleAmountFor: String?,
        var FBillSettleAmount: String?,
        var FBillNote: String?,
        var FID_SRC: Int?,
        var FClassID_SRC: Int?,
        var FBillCurrencyID: Int?,
        var FBillUnReceiveAmountFor: String?,
        var FBillUnReceiveAmount: String?,
        var FEntryExchangeRate: String?,
        var FBillDate: FBillDateBean?,
        var fbillnoh: String?,
        var fbillnoe: String?,
        var FCustOrderNo: String?,
        var FBillNoDD: String?,
        var fbilltext1: String?,
        var fbilltext2: String?,
        var fbilltext3: String?,
        var FBillCurrencyIDName: String?,
        var FWJSAmount: String?,
        var fbilldatejs: FbilldatejsBean?,
        var FBillAmountForUn:String?,
        var ftaxrate:String?


    ) {
        /**
         * The bill date comes wrapped in an object, and its date text is left unparsed.
         */
        data class FBillDateBean(
            var date: String?
        )
        data class FbilldatejsBean(
            var date: String?
        )
    }
}
