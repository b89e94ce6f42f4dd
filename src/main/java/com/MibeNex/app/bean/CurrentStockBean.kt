/*
 * Holds a stock-query reply: a status code and message, summary totals as strings, and a result
 * wrapping a list of per-item rows. Fields marked @JvmField appear to Java as plain public fields,
 * while the rest get generated getters and setters.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class CurrentStockBean(
    @JvmField var code: Int,
    @JvmField var result: ResultBean,
    @JvmField var message: String?,
    @JvmField var totalPrice: String?,
    var totalNum: String?,
    var FOrderPriceFamount: String?,
    var fplanpriceFamount: String?,
) {
    /**
     * Wraps the row list; order is non-null, so every instance needs a list, even an empty one.
     */
    data class ResultBean(
        @JvmField var order: ArrayList<OrderBean>,
    ) {
        /**
         * One stock row, with quantities and prices held as nullable strings that must be parsed
         * before arithmetic. Only this nested class implements Serializable; the enclosing beans
         * do not.
         */
        data class OrderBean(
            var rownumber: String?,
            var finterid: Int?,
            var fstockid: Int?,
            var fitemid: Int?,
            var fbatchno: String?,
            @JvmField var fqty: String?,
            @JvmField var Fbal: String?,
            @JvmField var fitemidnumber: String?,
            @JvmField var fitemidname: String?,
            @JvmField var FModel: String?,
            var fxsjhl: String?,
            var fqtyky: String?,
            var fztl: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var fsaleprice: String?,
            @JvmField var fstockidname: String?,
            var fstockidnumber: String?,
            var fbalQtyKY: String?,
            var balfztl: String?,
            var FVersion: String?,
            var FOrderPrice: String?,
            var fplanprice: String?,
            var FOrderPriceFamount: String?,
            var fplanpriceFamount: String?,
            var file_path: String?,
            var file_src: String?,
            var FPlanAmount: String?,
            var FChartNumber: String?,
        ) : Serializable {
            /**
             * Read-only lowercase alias of Fbal, giving Java a getFbal() getter beside the raw
             * public field.
             */
            val fbal: String? get() = Fbal
            /**
             * Same aliasing for FModel, exposed to Java as getFmodel().
             */
            val fmodel: String? get() = FModel
        }
    }
}
