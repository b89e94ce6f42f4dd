/*
 * Holds a response as plain nullable data: an integer code, a message and a list of result rows.
 * Each row carries ids, status flags, names and quantities, with its date wrapped in a nested
 * one-field object.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property is nullable and mutable, so callers must null-check code, message and result
 * before use.
 */
data class PurductBeiLiaoListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Quantities such as fAuxQty and fBOMQtyXQ are held as strings, so any arithmetic on them
     * needs explicit parsing first. Rows are Serializable, which works only because the nested
     * FDateBean is Serializable too.
     */
    data class ResultBean(
        var rownumber: String?,
        var fInterID: Int?,
        var fBillNo: String?,
        var fDate: FDateBean?,
        var FClosed: Int?,
        var fStatus: Int?,
        var FCancellation: Int?,
        var fExplanation: String?,
        var FNumber1: String?,
        var FBillNoGS: String?,
        var FTime: String?,
        var FStatusCS: Int?,
        var FCloseType: Int?,
        var FBillTypeID: Int?,
        var FSourceTranTypeName: String?,
        var FSupplyIDNumber: String?,
        var FSupplyIDName: String?,
        var fDeptIDName: String?,
        var FEmpIDName: String?,
        var fBillerIDName: String?,
        var ftranidnumber: String?,
        var ftranidname: String?,
        var fmrpinteridno: String?,
        var fsctypename: String?,
        var fbilltypeidname: String?,
        var fAuxQty: String?,
        var fBOMQtyXQ: String?,
        var fAuxCommitQty: String?,
        var FAuxCommitQtyUn: String?,
        var FBCommitQty: String?,
        var fBCommitQtyUn: String?,
        var fQtyZZ : String?,
        var fYcommitqtyun : String?,

        ):Serializable {
        /**
         * Keeps the date as a string inside its own object, so reading it takes fDate?.date.
         */
        data class FDateBean(
            var date: String?
        ) : Serializable
    }
}
