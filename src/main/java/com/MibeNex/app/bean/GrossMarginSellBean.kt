/*
 * Holds a response as nested data classes: a status code and message, summary totals kept as
 * strings, and a result wrapping a nullable list of order rows, each with a nested date. Every
 * property is nullable and mutable, and nothing here parses or computes values.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class GrossMarginSellBean(
    @JvmField var code: Int?,
    @JvmField var result: ResultBean?,
    @JvmField var message: String?,
    @JvmField var totalPrice: String?,
    var totalProfit: String?,
    var totalfmlv: String?,
    var totalChunProfit: String?,
    var totalfclv: String?,
    var totalfqty: String?
) {


    data class ResultBean(
        @JvmField var order: ArrayList<OrderBean>?
    ) {
        /**
         * Serializing a row with a non-null FDate works only because FDateBean is Serializable
         * too.
         */
        data class OrderBean(
            var rownumber: String?,
            @JvmField var fsupplyidname: String?,
            @JvmField var fempidname: String?,
            @JvmField var FDate: FDateBean?,
            @JvmField var FBillNo: String?,
            @JvmField var fitemidnumber: String?,
            @JvmField var fitemidname: String?,
            @JvmField var FModel: String?,
            @JvmField var FAuxQty: String?,
            @JvmField var FTaxRate: String?,
            @JvmField var FConsignPrice: String?,
            @JvmField var FConsignAmount: String?,
            @JvmField var FAuxPrice: String?,
            @JvmField var FAmount: String?,
            @JvmField var famountg: String?,
            @JvmField var fmlv: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var fversion: String?,
            var fOrderPrice: String?,
            var fplanprice: String?,
            var fstockname: String?,
            var famountC: String?,
            var fclv: String?
        ):java.io.Serializable {
            /**
             * These read-only properties return the capitalized fields' values under
             * lowercase-initial names and store nothing themselves.
             */
            val fDate: FDateBean? get() = FDate
            val fBillNo: String? get() = FBillNo
            val fModel: String? get() = FModel
            val fAuxQty: String? get() = FAuxQty
            val fConsignPrice: String? get() = FConsignPrice
            val fConsignAmount: String? get() = FConsignAmount
            val fAmount: String? get() = FAmount
            data class FDateBean(
                @JvmField var date: String?,
                var timezone_type: Int?,
                var timezone: String?
            ):java.io.Serializable
        }
    }
}
