package com.MibeNex.app.bean

import java.io.Serializable

data class PurchaseOrder02Bean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var searchcode: Int?,
    var searchmsg: String?,
    var total: String?,
    var qty: String?
) {
    data class ResultBean(
        var order: ArrayList<OrderBean?>?
    ) {
        data class OrderBean(
            var rownumber: String?,
            var FSupplierName: String?,
            var FBillNoGS: String?,
            var fitemidhelpcode: String?,
            var FBillNo: String?,
            var fqty: String?,
            var FStatus: Int?,
            var FStatusCS: Int?,
            var FInterID: Int?,
            var FSupplyID: Int?,
            var FAllAmount: String?,
            var FEmpID: Int?,
            var FClosed: Int?,
            var FUPC: String?,
            var FBillerID: Int?,
            var xsStatus: Int?,
            var fempidnumber: String?,
            var fempidname: String?,
            var fbilleridname: String?,
            var Ftime: String?,
            var FDateDJ: String?,
            var FDate: String?,
            var FExplanation: String?,
            var fwjsamounth: String?,
            var temp: ArrayList<TempBean?>?
        ) : Serializable {
            // Orders are identified by their bill number only
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is OrderBean) return false
                // Replaces data-class equality: all other fields, temp included, are ignored, so
                // orders sharing an FBillNo are equal even with different amounts or status, and
                // two null bill numbers also match.
                return FBillNo == other.FBillNo
            }

            override fun hashCode(): Int {
                // A null FBillNo hashes to 0, keeping hashCode consistent with equals.
                return FBillNo.hashCode()
            }

            /**
             * Serializing an order fails if any fvalue holds a non-serializable object.
             */
            data class TempBean(
                var FRepCap: String?,
                var FRepFld: String?,
                var FRepHide: Int?,
                var FUnControl: Int?,
                var FRepMeg: Int?,
                var fvalue: Any?
            ) : Serializable
        }
    }
}
