/*
 * Holds one purchase order summary response: a status code and message, overall amount and
 * quantity totals, and a nested result whose order list carries one row per order entry. Every
 * property is a nullable var, so an absent value stays null instead of failing construction. Only
 * the row class and its two date classes implement Serializable; the outer bean and ResultBean do
 * not.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 *  采购订单汇总列表数据Bean
 */
data class PurchaseOrderSummaryListBean(var code: Int?,
                                        var result: ResultBean?,
                                        var message: String?,
                                        var totalFAmount: String?,
                                        var totalFQty: String?,
                                        var fcommitqtyun: String?,
                                        var fcommitqty: String?,
                                        var fAmountUnCommit: String?,
                                        var fAmountCommit: String?)

{
    /**
     * Wraps the order rows; the list may itself be null, so callers must check it as well as each
     * row.
     */
    data class ResultBean(var order: ArrayList<OrderBean>?) {
        /**
         * Amounts, prices and quantities are kept as strings, while the internal, supplier, entry,
         * item and employee IDs are Int?. Serializable works for the whole row because every
         * property is a String, an Int or one of the two Serializable date beans.
         */
        data class OrderBean(var rownumber: String?,
                             var fBillNo: String?,
                             var fQty: String?,
                             var fPrice: String?,
                             var FAmount: String?,
                             var FTaxAmount: String?,
                             var fAllAmount: String?,
                             var FAmountNoTaxNoDis: String?,
                             var fcommitqtyun: String?,
                             var fcommitqty: String?,
                             var fauxcommitqtyun: String?,
                             var fbosqtycommitun: String?,
                             var FSourceTranTypeName: String?,
                             var FSecCommitQtyun: String?,
                             var fdeptidname: String?,
                             var FAmountWS: String?,
                             var fbillsumamounth: String?,
                             var fyjsamounth: String?,
                             var fwjsamounth: String?,
                             var fsupplyidnumber: String?,
                             var fsupplyidname: String?,
                             var fitemidnote: String?,
                             @JvmField var fItemIDNumber: String?,
                             var fItemIDName: String?,
                             var fItemIDmodel: String?,
                             var fitemidhelpcode: String?,
                             var ftranidname: String?,
                             var fdcstockidname: String?,
                             var ftranidnumber: String?,
                             var FAllAmountUn: String?,
                             var fversion: String?,
                             var fAmountUnCommit: String?,
                             var FAuxTaxPrice: String?,
                             var fempidname: String?,
                             var FInterID: Int?,
                             var FSupplyID: Int?,
                             var FEntryID: Int?,
                             var FItemID: Int?,
                             var FEmpID: Int?,
                             var fDate: FDateBean?,
                             var fDateHF: FDateHFBean?): Serializable {
            // Because fItemIDNumber is a JvmField, Kotlin generates no getter for it, so this
            // explicit getter can exist without a JVM signature clash; removing the annotation
            // would make the two collide.
            fun getFItemIDNumber() = fItemIDNumber
            // A date string paired with its timezone type and timezone name.
            data class FDateBean(var date: String?,
                                 var timezone_type: Int?,
                                 var timezone: String?): Serializable{
            }
            // Has the same three fields as FDateBean but is a separate type, so the two dates
            // cannot be swapped.
            data class FDateHFBean(var date: String?,
                                 var timezone_type: Int?,
                                 var timezone: String?): Serializable{
            }
        }
    }

}
