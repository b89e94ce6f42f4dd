/*
 * Nested data holders model one reply: a code and message around a result, which holds a total and
 * a list of entries, each with a nested date object. Every property is a nullable var, so each
 * level needs a null check.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class GoodsWaitCheckListDetailBean(var code: Int?, var result: ResultBean?, var message: String?) {
    /**
     * entry is a mutable java.util.ArrayList, so a null list and an empty list are separate
     * states.
     */
    data class ResultBean(var totalMoney: Int?, var entry: ArrayList<EntryBean>?) {
        /**
         * Most fields, including those with Qty in their names, are Strings, so arithmetic needs
         * parsing first.
         */
        data class EntryBean(
            var FInterID: Int?, var FEntryID: Int?, var FItemID: Int?, var FEntryType: String?,
            var FBatchNo: String?, var FAuxQty: String?, var FAuxCommitQty: String?, var FNote: String?,
            var FNoteEx: String?, var FAuxQtyMust: String?, var FOrderBillNo: String?, var FSourceBillNo: String?,
            var FOrderBillNoGS: String?, var FSourceBillNoGS: String?, var fconsignamount: String?,
            var FMOBillNo: String?, var FTaxRate: String?, var FTaxAmount: String?, var FAuxTaxPrice: String?,
            var FResult: String?, var FBillNo: String?, var FCheckDate: String?, var FStatus: Int?,
            var FTime: String?, var FDateDJ: FDateDJBean?, var fauxcommitqtyun: String?,
            var FBillerIDname: String?, var fsupplyidnumber: String?, var fsupplyidname: String?,
            var FItemIDNumber: String?, var FItemIDName: String?, var FItemIDmodel: String?,
            var fitemidhelpcode: String?, var fitemidnote: String?, var FUnitIDname: String?,
            var fstockidoknumber: String?, var fstockidokname: String?, var fstockidngnumber: String?,
            var fstockidngname: String?, var fdcstockidnumber: String?, var fdcstockidname: String?,
            var fysqty: String?, var fwsqty: String?, var FCheckerIDName: String?
        ) {
            /**
             * Reading the date takes two null checks: FDateDJ, then date.
             */
            data class FDateDJBean(var date: String?)
        }
    }
}
