package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * total and FAuxQty are strings and need parsing before any sum or comparison.
 */
data class SellOutRankClientBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?,
    var total: String?,
    var FAuxQty: String?
) {
    data class ResultBean(
        var rownumber: String?,
        var fsupplyidname: String?,
        var FAuxQty: String?,
        var FEntryNum2: String?,
        var FConsignAmount: String?,
        var fsupplyid: Int?
    )
}
