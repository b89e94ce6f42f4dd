/*
 * Holds a response with a code, a message and a nullable list of ResultBean rows, each row
 * carrying an item's ids, names, warehouse, unit and quantities as strings.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class PlanProductListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var fitemid: Int?,
        var fEntryID: Int?,
        var fqty: String?,
        var fauxqty: String?,
        var fitemidname: String?,
        var fmodel: String?,
        var fitemidhelpcode: String?,
        var fdefaultloc: String?,
        var fdefaultlocName: String?,//仓库名称
        var fitemidfnumber: String?,
        var fitemidnote: String?,
        var funitidname: String?,
        var FAuxPropIDname: String?,
        var fauxfinishqtyun: String?,//已出数量
        @JvmField var FAuxCommitQtyUn: String?,//已入数量
        var fsctypename: String?,
        var fsctypeid: Int?

    ) {
        val fAuxCommitQtyUn: String? get() = FAuxCommitQtyUn
    }
}
