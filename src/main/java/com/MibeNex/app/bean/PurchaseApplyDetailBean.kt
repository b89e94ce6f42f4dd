/*
 * Holds a purchase-requisition detail response as plain data: a status code, a message, and an
 * optional list of line entries. Every property is a nullable var with no default, so each one
 * must be passed to the constructor, even if only as null, and callers must null-check before
 * reading. Being data classes, all of these types get equals, hashCode, copy and toString
 * generated from every constructor property.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * 申购单详情 模型
 */
data class PurchaseApplyDetailBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    /**
     * One requisition line. Quantities, prices, amounts and tax rates are held as String? rather
     * than numbers, so any arithmetic needs the caller to parse them and cope with null or
     * non-numeric text. Identifier fields such as FInterID and FEntryID are Int?. Because equality
     * covers every property, two lines with the same identifiers but any other differing value are
     * not equal.
     */
    data class ResultBean(
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,
        var FAuxPropID: Int?,
        var FSecQty: String?,
        var fAuxQty: String?,
        var FAuxCommitQty: String?,
        var FAuxPrice: String?,
        var FAmount: String?,
        var fNote: String?,
        var FdateJY: FdateJYBean?,
        var FdateDH: FdateDHBean?,
        var FSupplyID: Int?,
        var FBOSType: String?,
        var FUPC: String?,
        var FBOSQty: String?,
        var FReqQtyBZ: String?,
        var FReqQtySH: String?,
        var FTaxRate: String?,
        var FDiscountPrice: String?,
        var Fcess: String?,
        var FTaxAmount: String?,
        var Ftax: String?,
        var FAuxPriceDiscount: String?,
        var FAllAmount: String?,
        var FMRPBomInterID: Int?,
        var FMRPBomEntryID: Int?,
        var FMRPBomBillNo: String?,
        var FOrderInterID: Int?,
        var FOrderEntryID: Int?,
        var FOrderBillNo: String?,
        var FCustOrderNo: String?,
        var FAuxCommitQtyRK: String?,
        var FIsClosed: Int?,
        var FStatus: Int?,
        var FMultiCheckDate3: String?,
        var FAuxCommitQtyUn: String?,
        var FAuxCommitQtyRKUN: String?,
        var fItemIDNumber: String?,
        var fItemIDName: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var FSource: Int?,
        var FCPItemIDNumber: String?,
        var FCPItemIDName: String?,
        var FCPItemIDmodel: String?,
        var fCPitemidhelpcode: String?,
        var FUnitIDName: String?,
        var FSourceTranTypeName: String?,
        var FSupplyIDNumber: String?,
        var fSupplyIDName: String?,
        var FSupplyIDAddress: String?,
        var FSupplyIDContact: String?,
        var FSupplyIDPhone: String?,
        var FDeptIDName: String?,
        var FEmpIDName: String?,
        var FBillerIDName: String?,
        var FCheckerIdName: String?,
        var FDCStockIDName: String?,
        var fbosunitidname: String?,
        var FSourceName: String?,
        var FTranIDNumber: String?,
        var FTranIDName: String?,
        var FERPClsIDName: String?,
        var FParentIDName: String?,
        var FParentIDNumber: String?,
        var fentryText3: String?,
        var fEntryNum1: String?,
        var fEntryNum2: String?,
        var fztl: String?,
        var fstkqty: String?,
        var balfztl: String?,
        var fQtyKY: String?,
        var FEntryNum4: String?,
        var fEntryNum3: String?,
        var FEntryNum5: String?,
        var FEntryNum6: String?,
        var lirunPrice: String?,
        var beihuoFAmount: String?,
        var fQtyKYfmodel: String?,
        var balfztlfmodel: String?,
        var balfqtytruth: String?,
        var flirunlv: String?,
        var flirunlv2: String?,
        var fAuxTaxPrice: String?,
        var fAuxPriceRef: String?
    ) {
        // Wraps one raw date string without parsing it. It is a separate type from FdateDHBean, so
        // the two never compare equal, even when they hold the same text.
        data class FdateJYBean(var date: String?)
        // Same shape as FdateJYBean, but kept as its own type so the two date fields cannot be
        // swapped without a compile error.
        data class FdateDHBean(var date: String?)
    }
}
