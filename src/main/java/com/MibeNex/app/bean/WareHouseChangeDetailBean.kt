/*
 * Holds a status code, a message and a list of line entries, where every property is nullable and
 * mutable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * The data-class copy is shallow, so a copy shares the same result list with the original.
 */
data class WareHouseChangeDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Identifiers are Int, but quantities, prices and amounts are String, so callers must parse
     * them, and handle null, before doing arithmetic.
     */
    data class ResultBean(
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,
        var FQtyMust: String?,
        var FQty: String?,
        var FPrice: String?,
        var fAmount: String?,
        var fAuxPrice: String?,
        var fAuxQty: String?,
        var FAuxQtyMust: String?,
        var FAmtRef: String?,
        var FAuxPriceRef: String?,
        var FAllHookQTY: String?,
        var FCurrentHookQTY: String?,
        var fCurrentHookAmount: String?,
        var FStdCurrentHookAmount: String?,
        var FSCStockID: Int?,
        var FDCStockID: Int?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var FParentIDName: String?,
        var fdcstockidnumber: String?,
        var fdcstockidname: String?,
        var fscstockidnumber: String?,
        var fscstockidname: String?
    )
}
