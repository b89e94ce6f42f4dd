/*
 * Models a result holding a status code, a message, two string totals and a nullable list of row
 * records; every field is a nullable var, so callers must handle absent values.
 */
package com.MibeNex.app.bean

data class RankClientDetailListBean(
        var code: Int?,
        var result: ArrayList<ResultBean>?,
        var message: String?,
        var total:String?,
        var FAuxQty:String?

) {
    /**
     * One entry of the result list: most fields are Strings, while fempid, fsupplyid and fMonth
     * are nullable Ints.
     */
    data class ResultBean(
            var rownumber: String?,
            var fsupplyidname:String?,
            var fAuxQty: String?,
            var fEntryNum2: String?,
            var fConsignAmount: String?,
            var fempname: String?,
            var fempid: Int?,
            var fsupplyid: Int?,
            var fMonth: Int?
    )
}
