/*
 * Holds a nested data model: a top-level code and message plus an optional list of ResultBean
 * rows, each row carrying many nullable fields and a date wrapped in FDateBean.
 */
package com.MibeNex.app.bean

/**
 * Every property is a nullable var, so callers must null-check, and a null result is distinct from
 * an empty list.
 */
data class ShelfListDetailBean(
        var code: Int?,
        var message: String?,
        var result: ArrayList<ResultBean>?
) {
    /**
     * Generated equals and hashCode use all 27 properties, so changing a var after storing a row
     * in a HashSet or map key breaks lookups.
     */
    data class ResultBean(
            var selected: Int?,
            var rownumber: String?,
            var fbillno: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fModel: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var fDate: FDateBean?,
            var FInterID: Int?,
            var FTranType: Int?,
            var FFlag: Int?,
            var fCheckQty: String?,
            var fQty: String?,
            var FItemID: Int?,
            var fNumber: String?,
            var fid: Int?,
            var FBalance: String?,
            var fboscoe: String?,
            var FCoeQty: String?,
            var FMaxQty: String?,
            var FSeqNo: String?,
            var fStockIDName: String?,
            var Ftype: String?,
            var FEquipmentNum: String?,
            var fUserZ: String?,
            var fDateZ: String?
    ) {
        /**
         * The date stays a raw String in its own wrapper, read as fDate?.date, with no parsing
         * done here.
         */
        data class FDateBean(
                var date: String?
        )
    }
}
