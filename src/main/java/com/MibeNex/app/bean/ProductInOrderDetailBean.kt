/*
 * Holds a nested data shape: an outer bean with a code, message and ResultBean, which carries
 * totalMoney and a list of EntryBean rows; every property is a nullable var, so any can be absent
 * or changed after construction.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * As data classes, equality, hashCode and copy use these three properties; copy is shallow, so a
 * copy shares the same ResultBean.
 */
data class ProductInOrderDetailBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?
) {
    /**
     * entry may be null or empty, so callers must check both before reading rows.
     */
    data class ResultBean(
        var totalMoney: Int?,
        var entry: ArrayList<EntryBean>?
    ) {
        /**
         * The ID-suffixed fields and fstatus are Int?, but quantities and amounts are String?, so
         * arithmetic on them needs parsing first.
         */
        data class EntryBean(
            var fInterID: Int?,
            var FEntryID: Int?,
            var FItemID: Int?,
            var FQty: String?,
            var FAmount: String?,
            var FNote: String?,
            var FAuxQty: String?,
            var FAuxQtyMust: String?,
            var FCommitQty: String?,
            var FAuxCommitQty: String?,
            var FTaxAmount: String?,
            var FDCStockID: Int?,
            var FAuxTaxPrice: String?,
            var FMOBillNo: String?,
            var FXLH: String?,
            var FUPC: String?,
            var FEntryText1: String?,
            var FEntryText2: String?,
            var FEntryText3: String?,
            var FBOSCoe: String?,
            var FBOSPrice: String?,
            var FStkQty: String?,
            var fstatus: Int?,
            var fsupplyidnumber: String?,
            var fsupplyidname: String?,
            var fdcstockidnumber: String?,
            var fdcstockidname: String?,
            var fitemidname: String?,
            var fmodel: String?,
            var fitemidhelpcode: String?,
            var fdeptidnumber: String?,
            var fitemidnumber: String?,
            var fdeptidname: String?,
            var fbilleridname: String?,
            var fcheckeridname: String?,
            var fposteridname: String?,
            var ftranidnumber: String?,
            var ftranidname: String?,
            var fscstockidnumber: String?,
            var fscstockidname: String?,
            var fBomqty: String?,
            var FBOSQty2: String?
        )
    }
}
