/*
 * Holds a response made of an integer code, an optional list of result records and a message. Each
 * record is a flat set of nullable string and integer properties plus three small wrappers around
 * one date string. Only the record type and its three wrappers implement Serializable, so a record
 * can go through Java serialization on its own. Being data classes, all these types get
 * value-based equals, hashCode, toString and copy over their constructor properties.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class ClinetRelationshipBean(
        @JvmField var code : Int? ,
        @JvmField var result : ArrayList<ResultBean>? ,
        @JvmField var message : String?
) {
    /**
     * Every property is a nullable var, so any of them may be null and can be reassigned after
     * construction. Equality covers all constructor properties, so two records that differ in any
     * one field, even null versus an empty string, are unequal. Serializable also needs each
     * nested object field to be Serializable, which is why the three date wrappers declare it.
     */
    data class ResultBean(
            var rownumber : String?,
            var fItemID : Int?,
            var fAddress : String?,
            var FCity : String?,
            var FProvince : String?,
            var FCountry : String?,
            var FPostalCode : String?,
            var fPhone : String?,
            var FFax : String?,
            var FEmail : String?,
            var FHomePage : String?,
            var FCreditLimit : String?,
            var FTaxID : String?,
            var FBank : String?,
            var FAccount : String?,
            var FBankNumber : String?,
            var FBoundAttr : Int?,
            var FErpClsID : Int?,
            var fShortName : String?,
            var FPriorityID : Int?,
            var FPOGroupID : Int?,
            var FStatus : Int?,
            var FLanguageID : Int?,
            var FRegionID : Int?,
            var FTrade : Int?,
            var FMinPOValue : String?,
            var FMaxDebitDate : String?,
            var FLegalPerson : String?,
            var fContact : String?,
            var FContactAcct : String?,
            var FPhoneAcct : String?,
            var FFaxAcct : String?,
            var FZipAcct : String?,
            var FEmailAcct : String?,
            var FAddrAcct : String?,
            var FTax : String?,
            var FCyID : Int?,
            var FSetID : Int?,
            var FSetDLineID : Int?,
            var FTaxNum : String?,
            var FPriceClsID : Int?,
            var FOperID : Int?,
            var FCIQNumber : String?,
            var FDeleted : Int?,
            var FSaleMode : Int?,
            var fName : String?,
            var FNumber : String?,
            var FParentID : Int?,
            var FShortNumber : String?,
            var FARAccountID : Int?,
            var FAPAccountID : Int?,
            var FpreAcctID : Int?,
            var FlastTradeAmount : String?,
            var FlastRPAmount : String?,
            var FfavorPolicy : String?,
            var Fdepartment : Int?,
            var Femployee : Int?,
            var Fcorperate : String?,
            var fbeginTradeDate : FbeginTradeDateBean?,
            var FendTradeDate : String?,
            var flastTradeDate : FlastTradeDateBean?,
            var FlastReceiveDate : String?,
            var FcashDiscount : String?,
            var FcurrencyID : Int?,
            var FmaxDealAmount : String?,
            var FminForeReceiveRate : String?,
            var FminReserverate : String?,
            var FdebtLevel : Int?,
            var FCarryingAOS : Int?,
            var FIsCreditMgr : Int?,
            var FCreditPeriod : Int?,
            var FCreditLevel : Int?,
            var FPayTaxAcctID : Int?,
            var FValueAddRate : String?,
            var FTypeID : Int?,
            var FCreditDays : Int?,
            var FCreditAmount : String?,
            var FStockIDAssign : Int?,
            var FStockIDInst : Int?,
            var FStockIDKeep : Int?,
            var FPaperPeriod : String?,
            var FAlarmPeriod : Int?,
            var FLicAndPermit : Int?,
            var FOtherARAcctID : Int?,
            var FOtherAPAcctID : Int?,
            var FPreAPAcctID : Int?,
            var FSaleID : Int?,
            var fHelpCode : String?,
            var FCreditDegree : Int?,
            var FRightUserID : String?,
            var FPaymentTime : Int ?,
            var FJSTS : String?,
            var fnote : String?,
            var FDZR : Int?,
            var FJSKXTS : Int?,
            var fMobileNumber : String?,
            var FTxt1 : String?,
            var FTxt2 : String?,
            var FTxt3 : String?,
            var FTxt4 : String?,
            var fDateYY : FDateYYBean?,
            var FDateCre : String?,
            var FBillerID : Int?,
            var femployeename : String?,
            var ftypeidname : String?,
            var fsetidname : String?,
            var fdeptname : String?,
            var fOtherAPAcctIDNumber : String?,
            var fparentidname : String?,
            var fparentidnumber : String?,
            var FTradeName : String?,
            var FRegionIDName : String?
    ): Serializable {
        // Wraps one nullable date string. Being Serializable lets a record that holds a non-null
        // instance serialize without NotSerializableException.
        data class FbeginTradeDateBean(
                var date : String?
        ) :Serializable

        // Has the same one-string shape as the begin-trade wrapper but is a distinct type, so
        // instances of the two never compare equal.
        data class FlastTradeDateBean(
                var date : String?
        ) : Serializable

        // Third one-field date wrapper, Serializable for the same reason as the other two.
        data class FDateYYBean(
                var date : String?
        ) : Serializable
    }
}
