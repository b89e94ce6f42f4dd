/*
 * Holds a status code, message and a nullable list of result rows, each mixing text fields,
 * integer ids and a nested date.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class WuLiaoFindFSourceFBillnoEditBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var fBillNo: String?,
        var fName: String?,
        var fxlh: String?,
        var fqty: String?,
        var fModel: String?,
        var fInterID: Int?,
        var fEntryID: Int?,
        var ftrantype: Int?,
        var FDate: FDateBean?
    ) {
        /**
         * The date is wrapped in an object with one string, so readers reach it through
         * FDate.date.
         */
        data class FDateBean(
            var date: String?,
        )
    }
}
