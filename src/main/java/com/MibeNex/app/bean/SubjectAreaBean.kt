/*
 * Holds a coded response with a message and account rows, each exposing its uppercase fields
 * through lowercase-initial read-only properties.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class SubjectAreaBean(

    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){
        data class ResultBean(
            var rownumber: String?,
            var fAcctID: Int?,
            @JvmField var FAcctIDNumber: String?,
            var FCurrencyID: Int?,
            @JvmField var FAcctIDName: String?
        ) {
            val fAcctIDNumber: String? get() = FAcctIDNumber
            val fAcctIDName: String? get() = FAcctIDName
        }
}
