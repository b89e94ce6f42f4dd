/*
 * Holds a purchase order detail as nested data classes: an outer object with code, message and
 * result, a result with a total and a list of line entries, and a date wrapper inside each entry.
 * Every property is nullable and mutable, so any value may be absent or reassigned after
 * construction. Every class implements Serializable, so the whole tree can be Java-serialized as
 * one object graph.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class PurchaseOrderDetailBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?
) : Serializable {
    /**
     * Both totalMoney and the entry list may be null, so callers must check before summing or
     * iterating.
     */
    data class ResultBean(
        var totalMoney: Double?,
        var entry: ArrayList<EntryBean>?
    ) : Serializable {
        /**
         * Only commitSelect ("1") and fCESS ("0") have defaults; every other argument must be
         * passed when constructing.
         */
        data class EntryBean(
            var commitSelect: String? = "1",
            var FInterID: Int?,
            var FEntryID: Int?,
            var FItemID: Int?,
            var fQty: String?,
            var fCommitQty: String?,
            var FPrice: String?,
            var FAmount: String?,
            var fTaxAmount: String?,
            var FNote: String?,
            var FUnitID: Int?,
            var FAuxCommitQty: String?,
            var FAuxPrice: String?,
            var fAuxQty: String?,
            var fCESS: String? = "0",
            var fAllAmount: String?,
            var FTaxAmt: String?,
            var fAuxTaxPrice: String?,
            var fCommitQtyUN: String?,
            var FInCommitQtyUn: String?,
            var FSecInCommitQtyUN: String?,
            var FInCommitQty: String?,
            var FSecInCommitQty: String?,
            var FSupplyID: Int?,
            var FEntryNum1: String?,
            var FDCStockID: Int?,
            var FAuxQtyMust: String?,
            var fbakqty: String?,
            var FUPC: String?,
            var fEntryText1: String?,
            var fEntryText2: String?,
            var fEntryText3: String?,
            var FSize: String?,
            var FStkQty: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fmodel: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var funitidname: String?,
            var fdcstockidname: String?,
            var fstatus: Int?,
            var FDate: FDateBean?,
            var fentryText4: String?,
            var fsupplyid: Int?
        ) : Serializable {
            // The date stays a raw String here, with no parsing or format check.
            data class FDateBean(
                var date: String?
            ) : Serializable
        }
    }
}
