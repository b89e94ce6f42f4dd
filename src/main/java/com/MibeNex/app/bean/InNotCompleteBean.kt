/*
 * Holds a nullable code, message and rows of quantity, user, source bill number and time.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

class InNotCompleteBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var FQty: String?,
        var FUserName: String?,
        @JvmField var FSourceBillNo: String?,
        var FTime: String?
    ) {
        val fSourceBillNo: String? get() = FSourceBillNo
    }
}
