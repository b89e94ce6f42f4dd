package com.MibeNex.app.bean

/**
 * Every property is nullable with no default, so callers must null-check code, message and result
 * before use.
 */
data class ShelfListDetailBean(
        var code: Int?,
        var message: String?,
        var result: ArrayList<ResultBean>?
) {
    /**
     * Quantities such as FQty, FCheckQty and FMaxQty are Strings, so parse them before doing
     * arithmetic.
     */
    data class ResultBean(
            var selected: Int?,
            var rownumber: String?,
            var fbillno: String?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var FModel: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var FDate: FDateBean?,
            var FInterID: Int?,
            var FTranType: Int?,
            var FFlag: Int?,
            var FCheckQty: String?,
            var FQty: String?,
            var FItemID: Int?,
            var FNumber: String?,
            var FID: Int?,
            var FBalance: String?,
            var fboscoe: String?,
            var FCoeQty: String?,
            var FMaxQty: String?,
            var FSeqNo: String?,
            var FStockIDName: String?,
            var Ftype: String?,
            var FEquipmentNum: String?,
            var FUserZ: String?,
            var FDateZ: String?
    ) {
        /**
         * FDate is a nested object holding one date string, not a plain string on the row.
         */
        data class FDateBean(
                var date: String?
        )
    }
}
