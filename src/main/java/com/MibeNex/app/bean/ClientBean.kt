/*
 * Holds a response with a status code, message and list of client records, each record holding
 * contact, address, tax-rate, staff and credit fields. Records sort by a pinYin string that must
 * be assigned before any comparison.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class ClientBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var fsetidname: String?,
        var fRegionIDName: String?,
        var fNote: String?,
        var fsetid: Int?,
        @JvmField var customerid: Int?,
        @JvmField var supperid: Int?,
        var FStatus: Int?,
        @JvmField var FName: String?,
        @JvmField var FNumber: String?,
        @JvmField var FPhone: String?,
        @JvmField var FContact: String?,
        var FShortName: String?,
        @JvmField var FAddress: String?,
        @JvmField var FFax: String?,
        @JvmField var FEmail: String?,
        @JvmField var FValueAddRate: String?,
        var fhelpcode: String?,
        @JvmField var femployee: Int?,
        @JvmField var femployeeName: String?,
        var ftypeidname: String?,
        var FTradeName: String?,
        var fminReserverate: Int?,
        var fJSKXTS: Int?,
        var FJSTS: String?,
        @JvmField var FDZR: Int?,
        var fCreditDegree: Double?
    ): Serializable, Comparable<ResultBean> {
        /**
         * Declared outside the constructor, so data-class equals, hashCode, toString and copy
         * ignore it. Reading it before assignment throws UninitializedPropertyAccessException.
         */
        lateinit var pinYin: String
        /**
         * Uses String.compareTo, so sorting is case-sensitive by char code: "Zhang" sorts before
         * "li".
         */
        override fun compareTo(other: ResultBean) = pinYin.compareTo(other.pinYin)
        val fName: String? get() = FName
        val fNumber: String? get() = FNumber
        val fPhone: String? get() = FPhone
        val fContact: String? get() = FContact
        val fAddress: String? get() = FAddress
        val fFax: String? get() = FFax
        val fEmail: String? get() = FEmail
        val fValueAddRate: String? get() = FValueAddRate
        val fDZR: Int? get() = FDZR
    }

}
