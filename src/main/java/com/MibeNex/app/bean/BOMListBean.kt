/*
 * Holds a response envelope made of a numeric code, a message and an optional list of row records.
 * Each row carries text fields and integer values. Every property is nullable and mutable, so any
 * of them may be absent or changed after the object is filled.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * Only the nested row type implements Serializable; this outer class does not.
 */
data class BOMListBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
){
    /**
     * Data-class equals, hashCode and copy cover every constructor property, so two rows are equal
     * only when all fields match. FQty and fTTCost are typed String, while fInterID, FParentID and
     * fStatus are Int.
     */
    data class ResultBean(
        var rownumber:String?,
        var fBOMNumber: String?,
        var FQty: String?,
        var FYield: String?,
        var FAUXQTY: String?,
        var fTTCost:String?,
        var fDate: String?,
        var FQtyDD:String?,
        var FFeeCL:String?,
        var FFeeCLTax:String?,
        var FBillSource:String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var fparentidname: String?,
        var fcustidname: String?,
        var FOrderBillNoS: String?,
        var fbilleridname: String?,
        var fdeptidnumber: String?,
        var fdeptidname: String?,
        var FEquipmentNum:String?,
        var FAlias: String?,
        var fChartNumber:String?,
        var fitemidVersion: String?,
        var FApproveNo:String?,
        var fbomtypename: String?,
        var fInterID: Int?,
        var FParentID: Int?,
        var flevel: Int?,
        var FItemID: Int?,
        var fStatus: Int?,
        var FStatusCS: Int?
    ): Serializable
}
