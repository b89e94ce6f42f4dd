package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every property is nullable with no default, so readers must null-check each one.
 */
data class GrossMarginSellBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var totalPrice: String?,
    var totalProfit: String?,
    var totalfmlv: String?,
    var totalChunProfit: String?,
    var totalfclv: String?,
    var totalfqty: String?
) {


    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {
        /**
         * Serializable so one row can be serialized alone; the enclosing beans are not
         * Serializable, so the whole response cannot be.
         */
        data class OrderBean(
            var rownumber: String?,
            var fsupplyidname: String?,
            var fempidname: String?,
            var FDate: FDateBean?,
            var FBillNo: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var FModel: String?,
            var FAuxQty: String?,
            var FTaxRate: String?,
            var FConsignPrice: String?,
            var FConsignAmount: String?,
            var FAuxPrice: String?,
            var FAmount: String?,
            var famountg: String?,
            var fmlv: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var Fversion: String?,
            var FOrderPrice: String?,
            var fplanprice: String?,
            var fstockname: String?,
            var famountC: String?,
            var fclv: String?
        ):java.io.Serializable {
            /**
             * Must stay Serializable: OrderBean holds it in FDate, and serializing an order fails
             * if any non-null field is not Serializable.
             */
            data class FDateBean(
                var date: String?,
                var timezone_type: Int?,
                var timezone: String?
            ):java.io.Serializable
        }
    }
}
