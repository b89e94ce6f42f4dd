/*
 * Holds a response envelope made of a numeric code, a message and a list of purchase rows, each
 * row carrying bill, supplier, item, quantity, price and tax values plus a nested date object.
 * Every property is nullable and mutable, and only the row and date types implement Serializable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class PurchaseApplyListBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
)
{
    /**
     * Every constructor parameter is nullable and has no default, so building a row in Kotlin
     * needs all of them passed; equals and copy cover all of them.
     */
    data class ResultBean(
        var rownumber: String?,
        @JvmField var FBillNo: String?,
        var fDate: FDateBean?,
        var fStatus: Int?,
        var FClosed: Int?,
        var fInterID: Int?,
        var fsupplyid: Int?,
        var fauxqty: String?,
        var fempidnumber: String?,
        var fempidname: String?,
        var FBillNoGS: String?,
        var fdeptidnumber: String?,
        var fdeptidname: String?,
        var fbilleridname: String?,
        var fcheckeridname: String?,
        var ftranidnumber: String?,
        var ftranidname: String?,
        var FStatusCS: Int?,
        var fentryText3: String?,
        var FEntryID: Int?,
        var FItemID: Int?,
        var FAuxPropID: Int?,
        var FSecQty: String?,
        var FAuxCommitQty: String?,
        var FAuxPrice: String?,
        var FAmount: String?,
        var FNote: String?,
        var FTaxRate: String?,
        var FDiscountPrice: String?,
        var Fcess: String?,
        var FTaxAmount: String?,
        var FAuxTaxPrice: String?,
        var Ftax: String?,
        var FAuxPriceDiscount: String?,
        var FAllAmount: String?,
        var FOrderInterID: Int?,
        var FOrderEntryID: Int?,
        var FOrderBillNo: String?,
        var FCustOrderNo: String?,
        var FAuxCommitQtyRK: String?,
        var FIsClosed: Int?,
        var FMultiCheckDate3: String?,
        var FAuxCommitQtyUn: String?,
        var FAuxCommitQtyRKUN: String?,
        var FItemIDNumber: String?,
        var FItemIDName: String?,
        var Fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var FSource: Int?,
        var FUnitIDName: String?,
        var FSourceTranTypeName: String?,
        var FDCStockIDName: String?,
        var FERPClsIDName: String?,
        var FParentIDName: String?,
        var fSourceInterId: Int?,
        var FSourceBillNo: String?,
        var beihuoFAmount: String?,
        var fEntryNum2: String?
    ):Serializable
    {
        // Because FBillNo is a @JvmField, it gets no getter, which leaves getFBillNo free for this
        // alias; without that annotation the two would clash on the JVM.
        val fBillNo: String? get() = FBillNo
        // The date stays a raw string, with no parsing here.
        data class FDateBean(
            var date: String?
        ):Serializable
    }
}
