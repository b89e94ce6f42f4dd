/*
 * Holds a status code, message, total price and a result wrapping a list of order rows; every
 * field is nullable and mutable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class WuLiaoBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var totalPrice: String?,
) {
    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {
        /**
         * Quantities and prices such as fqty, Fbal and FSalePrice are strings, so callers must
         * convert them before arithmetic.
         */
        data class OrderBean(
            var rownumber: String?,
            var fstockidname: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fitemidHelpCode: String?,
            var fModel: String?,
            var fqty: String?,
            var Fbal: String?,
            var FSalePrice: String?,
            var funitidname: String?,
        )
    }
}
