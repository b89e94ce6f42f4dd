/*
 * Models one reply that carries a numeric code, a message and a list of row records, each row
 * describing one item line with quantities, source references, people and dates. Rows and their
 * two date wrappers implement Serializable, while the outer reply does not.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property is nullable and mutable, so readers must null-check code, message and result
 * before use.
 */
data class PlanProductListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * One row: ids are held as Int, but quantities, rates and costs are held as String and need
     * parsing before arithmetic.
     */
    data class ResultBean(
        var rownumber: String?,
        var finterid: Int?,
        var fentryid: Int?,
        var fitemid: Int?,
        var funitid: Int?,
        var fauxqty: String?,
        var fauxcommitqty: String?,
        var fauxfinishqty: String?,
        var fnote: String?,
        var fsourcetrantype: Int?,
        var fsourceinterid: Int?,
        var fsourcebillno: String?,
        var fsourceentryid: Int?,
        var fbosqty2: String?,
        var fstkqty: String?,
        var fcustitemnumber: String?,
        var fcustitemname: String?,
        var fcustitemmodel: String?,
        var fxlh: String?,
        var fupc: String?,
        var fauxqtymust: String?,
        var forderinterid: Int?,
        var forderentryid: Int?,
        var forderbillno: String?,
        var fbillno: String?,
        var fSCType: Int?,
        @JvmField var FSCTypeName: String?,
        var fdate: FdateBean?,
        var fdeptid: Int?,
        var fdepname: String?,
        var fsuppliername: String?,
        var fempid: Int?,
        var fbillerid: Int?,
        var fcheckerid: Int?,
        var fcheckdate: FcheckdateBean?,
        var fclosed: Int?,
        var fstatus: Int?,
        var fitemidname: String?,
        var fitemidfnumber: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var fempidname: String?,
        var fbilleridname: String?,
        var fcheckeridname: String?,
        var ftranidnumber: String?,
        var ftranidname: String?,
        var fwgrate: String?,
        var fttcost: String?,
        var fttcostamount: String?,
        var fttcostamount2: String?
    ) : Serializable {
        // FSCTypeName is a @JvmField, so it gets no getter; this getter, named getFSCTypeName on
        // the JVM, therefore cannot clash with one.
        val fSCTypeName: String? get() = FSCTypeName
        // Wraps the date string in its own object rather than holding it as a plain field.
        data class FdateBean(
            var date: String?
        ) : Serializable

        // Has the same shape as FdateBean but is a separate type, so the two dates cannot be
        // swapped by assignment.
        data class FcheckdateBean(
            var date: String?
        ) : Serializable
    }
}
