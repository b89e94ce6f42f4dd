/*
 * Data classes model a nested response: a top-level holder with an integer code, a message and a
 * list of row records, where each row carries mostly text fields plus three small date wrapper
 * objects. There is no logic beyond what Kotlin generates for data classes (equals, hashCode,
 * toString, copy, componentN), and every property is a nullable var, so each read needs a null
 * check.
 */
package com.MibeNex.app.bean

/**
 * The result list is both nullable and mutable, so callers must handle a null list and an empty
 * list separately.
 */
data class ShouldReceivedDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts, quantities and rates are typed String and must be parsed before any arithmetic.
     * Only fsort, finterid, fbilltypeid and ffee2hj are Int. Generated equality compares every
     * constructor property, including the nested date beans.
     */
    data class ResultBean(
        var rownumber: String?,
        var famounth: String?,
        var fyjsamounth: String?,
        var famounte: String?,
        var fyjsamounte: String?,
        var fdeptidname: String?,
        var fvoucheridnumber: String?,
        var fcheckdate: FcheckdateBean?,
        var forderbillno: String?,
        var fdzbz: String?,
        var fexplanation: String?,
        var fupc: String?,
        var facctidname: String?,
        var ftaxrate: String?,
        var ftaxamount: String?,
        var ffetchadd: String?,
        var flxr: String?,
        var flxrdh: String?,
        var funitidname: String?,
        var ftaxrateh: String?,
        var fsettleidname: String?,
        var ftextarap: String?,
        var fsort: Int?,
        var finterid: Int?,
        var fbilltypeid: Int?,
        var fbilltype: String?,
        var fcurrencyidname: String?,
        var fdate: FdateBean?,
        var fbillno: String?,
        var fbillnogs: String?,
        var ftrannumber: String?,
        var ftranname: String?,
        var fdcstockidname: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var fcustitemname: String?,
        var fauxname1: String?,
        var fauxname2: String?,
        var fauxname3: String?,
        var fxlh: String?,
        var fbatchno: String?,
        var fcustorderno: String?,
        var fnote: String?,
        var fconsignprice: String?,
        var fauxqty: String?,
        var fconsignamount: String?,
        var ffee: String?,
        var ffeehk: String?,
        var fdiscountamountfor: String?,
        var freceiveamount: String?,
        var fconsignamounthx: String?,
        var freceiveamounthx: String?,
        var ffee2hj: Int?,
        var famountbal: String?,
        var fshortname: String?,
        var fempname: String?,
        var fcontact: String?,
        var fhelpcode: String?,
        var fdatejs: FdatejsBean?,
        var fskph: String?,
        var fpayamount: String?,
        var fpayamounthx: String?
    ) {
        // Each date wrapper holds a single nullable string. Because the three are distinct
        // classes, instances of different wrappers are never equal, even when their date strings
        // match.
        data class FdatejsBean(
            var date: String?
        )

        data class FcheckdateBean(
            var date: String?
        )

        data class FdateBean(
            var date: String?
        )
    }
}
