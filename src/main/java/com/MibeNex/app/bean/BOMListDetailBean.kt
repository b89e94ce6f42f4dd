/*
 * Holds a response made of a numeric code, a message and a list of row records. Each row carries
 * integer identifiers and flags alongside quantities, prices and names held as strings. Every
 * property is a nullable var, so callers must null-check each field.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Generated equals and copy cover code, result and message, comparing rows through ResultBean's
 * own equals.
 */
data class BOMListDetailBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    /**
     * Amounts such as FQty and fAmount are strings, so arithmetic needs parsing first.
     */
    data class ResultBean(
        var FEntryID: Int?,
        var FInterID: Int?,
        var FItemID: Int?,
        var FMaterielType: Int?,
        var FMarshalType: Int?,
        var FBackFlush: Int?,
        var FSCStockID: Int?,
        var FBomInterID: Int?,
        var FFixLeadTime: Int?,
        var FIsKeyItem: Int?,
        var fAuxQty: String?,
        var FQty: String?,
        var fAuxPrice: String?,
        var fAmount: String?,
        var FMaterialCost: String?,
        var FAuxTaxPrice: String?,
        var FAllamount: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var FAlias: String?,
        var funitidname: String?,
        var fbosunitidname: String?,
        var funitgroupidname: String?,
        var fbomnumber: String?,
        var fitemidtdnumber: String?,
        var fSourcename: String?,
        var fscstockidname: String?,
        var fdeptidnumber: String?,
        var fdeptidname: String?,
        var fParentIDName: String?,
        var fErpClsIDName: String?,
        var FStandardManHour:String?
    )
}
