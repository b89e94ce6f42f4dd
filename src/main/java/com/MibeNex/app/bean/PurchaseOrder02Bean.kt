/*
 * Nested data classes model a purchase-order response: a status code, message and totals at the
 * top, a result holding a list of orders, and each order carrying its fields plus a list of extra
 * entries. @JvmField exposes some properties as public Java fields, and uppercase-named fields get
 * lowercase Kotlin accessors over them. Orders and their entries are Serializable; the outer
 * wrappers are not.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class PurchaseOrder02Bean(
    @JvmField var code: Int?,
    @JvmField var result: ResultBean?,
    @JvmField var message: String?,
    var searchcode: Int?,
    var searchmsg: String?,
    var total: String?,
    var qty: String?
) {
    data class ResultBean(
        @JvmField var order: ArrayList<OrderBean>?
    ) {
        data class OrderBean(
            var rownumber: String?,
            var fSupplierName: String?,
            var fBillNoGS: String?,
            var fitemidhelpcode: String?,
            var fBillNo: String?,
            var fqty: String?,
            @JvmField var FStatus: Int?,
            var fStatusCS: Int?,
            @JvmField var FInterID: Int?,
            var fSupplyID: Int?,
            @JvmField var FAllAmount: String?,
            var FEmpID: Int?,
            var fClosed: Int?,
            var fupc: String?,
            var FBillerID: Int?,
            var xsStatus: Int?,
            var fempidnumber: String?,
            var fempidname: String?,
            var fbilleridname: String?,
            var ftime: String?,
            var FDateDJ: String?,
            var FDate: String?,
            var fExplanation: String?,
            var fwjsamounth: String?,
            var temp: ArrayList<TempBean>?
        ) : Serializable {
            /**
             * fStatus reads and writes FStatus, so a change through either name shows in both;
             * fInterID and fAllAmount are read-only views.
             */
            var fStatus: Int? get() = FStatus; set(value) { FStatus = value }
            val fInterID: Int? get() = FInterID
            val fAllAmount: String? get() = FAllAmount
            // Orders are identified by their bill number only
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is OrderBean) return false
                // This replaces the data-class equality, so two orders with the same fBillNo,
                // including two with null, are equal however their other fields differ.
                return fBillNo == other.fBillNo
            }

            override fun hashCode(): Int {
                // This hashes only fBillNo to stay consistent with equals, with null giving 0;
                // changing fBillNo on an order already used as a hash key leaves it under the old
                // hash.
                return fBillNo.hashCode()
            }

            /**
             * fvalue is typed Any?, so serializing an order succeeds only if each entry's fvalue
             * is itself serializable or null.
             */
            data class TempBean(
                var fRepCap: String?,
                var FRepFld: String?,
                var fRepHide: Int?,
                var fUnControl: Int?,
                var FRepMeg: Int?,
                var fvalue: Any?
            ) : Serializable
        }
    }
}
