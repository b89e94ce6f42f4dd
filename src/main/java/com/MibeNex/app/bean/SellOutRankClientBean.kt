/*
 * Pairs a list of nested rows with a code, a message and two string totals, all nullable and
 * mutable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class SellOutRankClientBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?,
    var total: String?,
    var fAuxQty: String?
) {
    /**
     * Amounts and row numbers are kept as strings here.
     */
    data class ResultBean(
        var rownumber: String?,
        var fsupplyidname: String?,
        var fAuxQty: String?,
        var fEntryNum2: String?,
        var fConsignAmount: String?,
        var fsupplyid: Int?
    )
}
