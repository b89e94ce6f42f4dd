/*
 * Models a response holding a code, a message and a nullable list of result rows; every field is
 * nullable, so readers must handle absent values.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class NumLXBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var fBillNo: String?,
        var fDate: FDateBean?,
        var FItemID: Int?,
        var fQtyTL: String?,
        var fCPName: String?,
        var FSeqNo: String?,
        var fitemidnumber: String?,
        var fInterID: Int?
    ) {
        /**
         * The date arrives wrapped in its own object holding a single string.
         */
        data class FDateBean(
            var date: String?
        )
    }

}
