/*
 * Describes a serializable purchase-inbound response: top-level status, search fields and totals
 * wrap a result holding a list of orders, and each order holds its own list of temp entries. Every
 * property is a nullable var, so any value may be absent, and every nested class is Serializable
 * so the whole tree serializes together.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 采购入库
 */
data class PurchaseInListBean(
        var code: Int?,
        var result: ResultBean?,
        var message: String?,
        var searchcode: Int?,
        var searchmsg: String?,
        var total: String?,
        var qty: String?
) : Serializable {
    /**
     * The order list is nullable, so callers must null-check it before iterating.
     */
    data class ResultBean(
            var order: java.util.ArrayList<OrderBean>?
    ) : Serializable {
        data class OrderBean(
                var rownumber: String?,
                var fBillNoGS: String?,
                var FBillNoGSName: String?,
                @JvmField var FTime: String?,
                @JvmField var FBillNo: String?,
                var FDate: String?,
                var FData: String?,
                var FAuxQty: String?,
                var FAmount: String?,
                var FBillSumAmount: String?,
                var fcustidname: String?,
                @JvmField var Fsupplyidname: String?,
                var fsupplyidnumber: String?,
                var fcustidnumber: String?,
                var fitemidhelpcode: String?,
                var FItemIDmodel: String?,
                var fempidnumber: String?,
                var fempidname: String?,
                var fUPC: String?,
                var FItemID: Int?,
                var fSupplyID: Int?,
                var fROB: Int?,
                var FDCStockID: Int?,
                @JvmField var FStatus: Int?,
                var fStatusCS: Int?,
                var fInterID: Int?,
                var temp: java.util.ArrayList<TempBean>?
        ) : Serializable {
            val fTime: String? get() = FTime
            val fBillNo: String? get() = FBillNo
            val fsupplyidname: String? get() = Fsupplyidname
            /**
             * Unlike the read-only aliases above, this one also writes through, so setting fStatus
             * changes FStatus.
             */
            var fStatus: Int? get() = FStatus; set(value) { FStatus = value }
            /**
             * Each order may carry its own list of these entries.
             */
            data class TempBean(
                    var fRepCap: String?,
                    var FRepFld: String?,
                    var FRepHide: Int?,
                    var fUnControl: Int?,
                    var FRepMeg: Int?,
                    var fvalue: String?
            ) : Serializable
        }
    }
}
