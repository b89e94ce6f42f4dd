/*
 * Models a stock list reply with totals and item rows; the top-level fields are nullable, but each
 * row's fields are declared non-null.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class StockWaitTimeListBean(
    var code: Int?,
    var message: String?,
    var totalPrice: String?,
    var totalNum: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Every row value is text except waitTime, which is an Int.
     */
    data class ResultBean(
        val fstockidname: String,
        val fitemidnumber: String,
        val fitemidname: String,
        val fmodel: String,
        val fitemidhelpcode: String,
        val fitemidnote: String,
        val funitidname: String,
        val fqty: String,
        val fbal: String,
        val FAmount2 : String,
        val waitTime : Int
    )
}
