package com.MibeNex.app.bean

import java.io.Serializable

/**
 * Totals and amounts are nullable strings, so any arithmetic or sorting must parse them and handle
 * null first.
 */
data class CurrentStockBean(
    var code: Int,
    var result: ResultBean,
    var message: String?,
    var totalPrice: String?,
    var totalNum: String?,
    var fOrderPriceFamount: String?,
    var fplanpriceFamount: String?,
) {
    data class ResultBean(
        var order: ArrayList<OrderBean>,
    ) {
        /**
         * Only this class is Serializable, so one row can go through serialization on its own;
         * every field is a String or Int, which need no extra work.
         */
        data class OrderBean(
            var rownumber: String?,
            var finterid: Int?,
            var fstockid: Int?,
            var fitemid: Int?,
            var fbatchno: String?,
            var fqty: String?,
            var fbal: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fmodel: String?,
            var fxsjhl: String?,
            var fqtyky: String?,
            var fztl: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var fsaleprice: String?,
            var fstockidname: String?,
            var fstockidnumber: String?,
            var FbalQtyKY: String?,
            var balfztl: String?,
            var FVersion: String?,
            var FOrderPrice: String?,
            var fplanprice: String?,
            var fOrderPriceFamount: String?,
            var fplanpriceFamount: String?,
            var file_path: String?,
            var file_src: String?,
            var FPlanAmount: String?,
            var FChartNumber: String?,
        ) : Serializable
    }
}
