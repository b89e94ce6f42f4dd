/*
 * Models a stock-taking summary reply: a code, a message and a list of item rows, all nullable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class StockTakingSummaryBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?


) {
    /**
     * One item row; the quantity is kept as text, not as a number.
     */
    data class ResultBean(
        var rownumber: String?,

        var fitemid: Int?,

        var FQty: String?,

        var fitemidnumber: String?,
        //名称
        var fitemidname: String?,

        var fmodel: String?,

        var fitemidhelpcode: String?,

        var fitemidnote: String?

    )
}
