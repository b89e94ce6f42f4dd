/*
 * Holds one sell-order line as a serializable record: location, item identity, quantities, prices
 * and tax amounts are mostly nullable strings, while fqty is a BigDecimal. Lowercase properties in
 * the body read or write the uppercase constructor fields, so both names always show the same
 * value.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable works because every constructor value is a String or a BigDecimal, and both of
 * these are serializable.
 */
data class AddNew02SellOrderBean(
    @JvmField var Fdefaultloc: String?,
    @JvmField var fdefaultlocname: String?,
    @JvmField var stkQty: String?,
    @JvmField var fqty: BigDecimal,
    @JvmField var fprice: String?, @JvmField var funitidname: String?,
    @JvmField var fnote: String?, @JvmField var fnumber_wl: String?, @JvmField var fname: String?
    ,@JvmField var fmodel:String?,@JvmField var fitemidhelpcode:String?,
    @JvmField var FEntryText1:String?,@JvmField var FEntryText2:String?,@JvmField var FEntryText3:String?,@JvmField var FEntryText4:String?
    ,@JvmField var FAuxQty:String?,@JvmField var fbakqty:String?,@JvmField var FEntryNum1:String?,@JvmField var FCESS:String?,
    var fEntryID:String?,@JvmField var fitemidnumber:String?,
    @JvmField var FTaxAmount:String?, //税额
    @JvmField var FAuxTaxPrice:String? //单价（含税）
    ,@JvmField var FAllAmount:String?, //金额（含税）
    @JvmField var FTaxAmt:String?, //应交税费
    var FSecInCommitQty:String?,var FSecInCommitQtyUN:String?,var FInCommitQty:String?,var FInCommitQtyUn:String?,
    var FCommitQty:String?,var FCommitQtyUN:String?,var FUPC:String?,
    var FPriceWB:String?, //外币单价（不含税）
    var FAmountWB:String?, //外币金额（不含税）
    var FBomqty:String?,var fSourceTranType:String?
    ,var fSourceBillNo:String?,var fSourceInterID:String?,var fSourceEntryID:String?,var fentrytext3:String?
    ,var fversion:String?
):Serializable{
    /**
     * The setter writes Fdefaultloc itself, so a change made through either name shows through the
     * other.
     */
    var fdefaultloc: String? get() = Fdefaultloc; set(value) { Fdefaultloc = value }
    /**
     * This alias is read-only, so changes must go through FEntryText1.
     */
    val fEntryText1: String? get() = FEntryText1
    val fEntryText2: String? get() = FEntryText2
    val fEntryText3: String? get() = FEntryText3
    val fEntryText4: String? get() = FEntryText4
    val fAuxQty: String? get() = FAuxQty
    val fEntryNum1: String? get() = FEntryNum1
    val fCESS: String? get() = FCESS
    /**
     * num and baoFQty are declared outside the constructor, so equals, hashCode, toString and copy
     * ignore them, and a copied bean starts again at "0".
     */
    var  num: String="0"
    var baoFQty: String="0"
}
