/*
 * Nested data classes hold a response: a top-level code and message, three amount totals kept as
 * strings, and a ResultBean wrapping a list of OrderBean rows, each with its own amounts,
 * identifiers and two date objects. Every property is a nullable var, so callers must null-check
 * before use.
 */
package com.MibeNex.app.bean

data class ShouldReceiveAccountListBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var fbillsumamount: String?,
    var fwjsamount: String?,
    var tkfamount: String?
) {

    /**
     * The order list may be null as well as empty, so both cases need handling.
     */
    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {

        /**
         * Amounts and rates are strings and need parsing before arithmetic, while day counts and
         * IDs are Ints.
         */
        data class OrderBean(
            var rownumber: String?,
            var fsalestylename: String?,
            var FJSRQ: String?,
            var fDate: FDateBean?,
            var fdatejs: FdatejsBean?,
            var FInterID: Int?,
            var Ftrantype: Int?,
            var FBillNo: String?,
            var fbillnogs: String?,
            var fTranNumber: String?,
            var fTranName: String?,
            var FJSTS: String?,
            var ftaxrateh: String?,
            var Fexplanation: String?,
            var fdeptname: String?,
            var fempname: String?,
            var fbillsumamount: String?,
            var fyjsamount: String?,
            var fwjsamount: String?,
            var fgqdaycnt2: Int?,
            var fqkdaycnt: Int?,
            var fsettleidname: String?,
            var fcurrencyidname: String?,
            var fexchangerate: String?,
            var FCreditDegree: Int?,
            var FDZR: Int?,
            var FSKPH: String?,
            var FQPRQ: String?,
            var FDZRQ: String?,
            var FPreAmount: String?,
            var FShortName: String?,
            var tkfamount: String?
        ) {

            /**
             * Holds a date as text plus a numeric timezone_type and a timezone name, with no
             * parsing here.
             */
            data class FDateBean(
                var date: String?,
                var timezone_type: Int?,
                var timezone: String?
            )

            /**
             * This has the same shape as FDateBean but is a distinct type, so one cannot be
             * assigned to the other.
             */
            data class FdatejsBean(
                var date: String?,
                var timezone_type: Int?,
                var timezone: String?
            )
        }
    }
}
