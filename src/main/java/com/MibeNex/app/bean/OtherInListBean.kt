/*
 * Nested data classes hold a reply: a code, a message and a result whose order list holds rows,
 * each with a temp list; every property is a nullable var, so readers null-check each level.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class OtherInListBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?
) {
    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {
        /**
         * Only this and TempBean are Serializable, so an order can be serialized alone, without
         * its enclosing beans.
         */
        data class OrderBean(
            var rownumber: String?,
            var fBillNoGS: String?,
            var fTime: String?,
            var FDate: String?,
            var fBillNo: String?,
            var finterid: Int?,
            var fStatus: Int?,
            var fauxqty: String?,
            var fupc: String?,
            var fhelpcode: String?,
            var FBillSumAmount: String?,
            var fsupplyidname: String?,
            var fsupplyidnumber: String?,
            var temp: ArrayList<TempBean>?
        ) :Serializable {
            /**
             * Serializing an OrderBean also writes each TempBean in temp, so this must stay
             * Serializable.
             */
            data class TempBean(
                var fRepCap: String?,
                var FRepFld: String?,
                var fRepHide: Int?,
                var fUnControl: Int?,
                var FRepMeg: Int?,
                var fvalue: String?
            ):Serializable
        }
    }
}
