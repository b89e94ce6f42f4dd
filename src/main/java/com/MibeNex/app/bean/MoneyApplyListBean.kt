/*
 * Nullable data classes model a response: status code, messages, and a result listing orders, each
 * nesting a date wrapper and temp entries.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property is a nullable var, so callers must null-check each one.
 */
data class MoneyApplyListBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var searchcode: Int?,
    var searchmsg: String?
) {
    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {
        /**
         * Serializable, as are ArrayList and both nested beans, so a whole order serializes; the
         * outer wrappers are not.
         */
        data class OrderBean(
            var rownumber: String?,
            var FBillNoGS: String?,
            var fBillNo: String?,
            var fDate: FDateBean?,
            var fStatus: Int?,
            var fBillID: Int?,
            var FStatusCS: Int?,
            var fAmountFor: String?,
            var fQty: String?,
            var fcustidname: String?,
            var fcustidnumber: String?,
            var temp: ArrayList<TempBean>?

        ) : Serializable {
            data class FDateBean(
                var date: String?
            ) : Serializable

            data class TempBean(
                var fRepCap: String?,
                var FRepFld: String?,
                var fRepHide: Int?,
                var fUnControl: Int?,
                var FRepMeg: Int?,
                var fvalue: String?
            ) : Serializable
        }
    }
}
