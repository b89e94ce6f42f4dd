/*
 * Holds a result shape as nested mutable data classes: an outer object with a numeric code, a
 * message and a list of detail rows, each row carrying its date in a nested FdateBean. No logic
 * lives here, and every property is a nullable var with no default, so each must be passed when
 * constructing and checked when read.
 */
package com.MibeNex.app.bean

/**
 * Because result is nullable, a missing list and an empty list are distinct states, and code
 * reading rows must handle both.
 */
data class CurrentStockDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {

    /**
     * Every property sits in the primary constructor, so equals, hashCode and copy use all of
     * them; since they are vars, changing a row held in a hash-based set or map can hide it from
     * lookup. Fields such as finqty are String?, so arithmetic needs a conversion that can fail on
     * non-numeric text, and fempid is Any?, so its type must be checked first.
     */
    data class ResultBean(
        var rownumber: String?,
        var fupc: String?,
        var fbatchno: String?,
        var fentryid: Int?,
        var fxlh: String?,
        var fauxname1: String?,
        var fauxname2: String?,
        var fauxname3: String?,
        var fauxname4: String?,
        var fauxname5: String?,
        var fauxname6: String?,
        var fauxname7: String?,
        var fauxname8: String?,
        var finterid: Int?,
        var fstatuscs: Int?,
        var fstatus: Int?,
        var fdate: FdateBean?,
        var fbillno: String?,
        var fbillnogs: String?,
        var fexplanation: String?,
        var ftrantype: Int?,
        var fsupplyid: Int?,
        var fdeptid: Int?,
        var fempid: Any?,
        var fitemid: Int?,
        var fauxpropid: Int?,
        var funitid: Int?,
        var fbosunitid: Int?,
        var fboscoe: String?,
        var fstockid: Int?,
        var finqty: String?,
        var finbakqty: String?,
        var finprice: String?,
        var finamount: String?,
        var finbosqty: String?,
        var finbosqty2: String?,
        var foutqty: String?,
        var foutbakqty: String?,
        var foutprice: String?,
        var foutamount: String?,
        var foutbosqty: String?,
        var foutbosqty2: String?,
        var fconsignprice: String?,
        var fconsignamount: String?,
        var fdiscountprice: String?,
        var famountnotax: String?,
        var fconsignpricecg: String?,
        var fconsignamountcg: String?,
        var ftrantypename: String?,
        var fsupplyidnumber: String?,
        var fsupplyidname: String?,
        var ftranidnumber: String?,
        var ftranidname: String?,
        var fdeptidname: String?,
        var fempidname: String?,
        var fstockidname: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var falias: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var fbosunitidname: String?,
        var fauxpropidname: String?,
        var fbilltypeidname: String?,
        var fnote: String?,
        var forderbillno: String?,
        var fsourcebillno: String?,
        var fmobillno: String?,
        var fxsorderno: String?,
        var ftaxrate: String?,
        var ffee: String?,
        var ffeehk: String?,
        var FChartNumber: String?
    ) {

        // A null fdate and an FdateBean whose date is null are separate cases, and the date stays
        // as unparsed text.
        data class FdateBean(
            var date: String?
        )
    }
}
