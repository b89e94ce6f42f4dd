/*
 * Holds a code, a message and a nullable list of rows.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class PurchaseApplyOutTimeListBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    /**
     * FDate is kept as an unparsed String.
     */
    data class ResultBean(
        var FDate: String?,
        var FBillNo: String?,
        var FStatus: Int?
    )
}
