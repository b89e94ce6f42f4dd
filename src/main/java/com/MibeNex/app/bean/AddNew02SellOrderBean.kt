package com.MibeNex.app.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable, so every field type must stay serializable. fqty is the only non-null field and
 * the only BigDecimal; every other quantity and amount is a nullable string.
 */
data class AddNew02SellOrderBean(
    var Fdefaultloc: String?,
    var fdefaultlocname: String?,
    var stkQty: String?,
    var fqty: BigDecimal,
    var fprice: String?, var funitidname: String?,
    var fnote: String?, var fnumber_wl: String?, var fname: String?
    ,var fmodel:String?,var fitemidhelpcode:String?,
    var FEntryText1:String?,var FEntryText2:String?,var FEntryText3:String?,var FEntryText4:String?
    ,var FAuxQty:String?,var fbakqty:String?,var FEntryNum1:String?,var FCESS:String?,
    var FEntryID:String?,var fitemidnumber:String?,
    var FTaxAmount:String?, //税额
    var FAuxTaxPrice:String? //单价（含税）
    ,var FAllAmount:String?, //金额（含税）
    var FTaxAmt:String?, //应交税费
    var FSecInCommitQty:String?,var FSecInCommitQtyUN:String?,var FInCommitQty:String?,var FInCommitQtyUn:String?,
    var FCommitQty:String?,var FCommitQtyUN:String?,var FUPC:String?,
    var FPriceWB:String?, //外币单价（不含税）
    var FAmountWB:String?, //外币金额（不含税）
    var FBomqty:String?,var FSourceTranType:String?
    ,var FSourceBillNo:String?,var FSourceInterID:String?,var FSourceEntryID:String?,var fentrytext3:String?
    ,var fversion:String?
):Serializable{
    /**
     * Declared in the body, so num and baoFQty are left out of equals, hashCode, toString and
     * copy. A copied bean starts both at "0".
     */
    var  num: String="0"
    var baoFQty: String="0"
}
