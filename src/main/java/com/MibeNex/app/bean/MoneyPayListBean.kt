/*
 * Holds a response with a code, message and total, plus a list of ResultBean rows that each carry
 * bill fields, amounts and a nested date. Every field is a nullable var, so any of them may be
 * missing.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class MoneyPayListBean(
    var code: Int?,
    var message: String?,
    var total: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Only the rows implement Serializable, not the outer response. FDateBean must be Serializable
     * too, or serializing a row whose fDate is set would throw.
     */
    data class ResultBean(
        var rownumber: String?,
        var fBillID: Int?,
        var fBillNo: String?,
        var fStatus: Int?,
        var fDate: FDateBean?,
        var freceivetypeidname: String?,
        var fROB: String?,
        var fsupplyidnumber: String?,
        var fsupplyidname: String?,
        var facctidnumber: String?,
        var facctidname: String?,
        var fbilleridname: String?,
        var fcurrencyidname: String?,
        var fAmountFor: String?,
        var FExplanation: String?,
        var FWJSAmount: String?
    ) : Serializable {
        data class FDateBean(
            var date: String?
        ) : Serializable
    }
}
