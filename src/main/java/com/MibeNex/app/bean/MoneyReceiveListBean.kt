/*
 * Models a list response: a code, message and total, plus a list of result rows that each carry a
 * nested date object, with every field nullable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only the nested row and date types implement Serializable; this outer type does not.
 */
data class MoneyReceiveListBean(
    var code: Int?,
    var message: String?,
    var total: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts and the row number are held as strings, so any arithmetic must parse them first.
     */
    data class ResultBean(
        var rownumber: String?,
        var fBillID: Int?,
        var fStatus: Int?,
        var fBillNo: String?,
        var fDate: FDateBean?,
        var freceivetypeidname: String?,
        var fROB: String?,
        var fcustomeridNumber: String?,
        var fcustomeridName: String?,
        var facctidnumber: String?,
        var facctidname: String?,
        var fempidname: String?,
        var fcurrencyidname: String?,
        var fAmountFor: String?,
        var fWJSAmount: String?,
        var fcustomeridshortname: String?,


        ) : Serializable {

        /**
         * Holds the row's date as a single string field.
         */
        data class FDateBean(
            var date: String?
        ) : Serializable
    }
}
