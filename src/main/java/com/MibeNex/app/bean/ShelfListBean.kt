/*
 * Models a response carrying a status code, a message and a list of record entries, each with a
 * nested date holder; every field is nullable and mutable, and only the nested classes implement
 * Serializable.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class ShelfListBean(
        var code : Int?,
        var message: String?,
        var result: ArrayList<ResultBean>?
) {
    /**
     * Quantities such as fQty and fmaxqty are held as strings, so callers must parse them before
     * doing arithmetic.
     */
    data class ResultBean(
            var FID: Int?,
            var fNumber: String?,
            var FItemID: Int?,
            var fQty: String?,
            var fBOSQty: String?,
            var FDate: FDateBean?,
            var fBrand: String?,
            var FBOSCoe: String?,
            var fmaxqty: String?,
            var fcoeqty : String?,
            var ftype : String?,
            var fstockidname: String?,
            var fseqno : String?,
            var fitemidnumber : String?,
            var fitemidname : String?,
            var fmodel : String?,
            var fitemidhelpcode : String?,
            var fitemidnote : String?,
            var funitidname : String?,
            var fqtyrest : String?,
            var FEquipmentNum: String?
    ): Serializable {
        /**
         * Must stay Serializable, since serializing a ResultBean also serializes its FDate.
         */
        data class FDateBean(
                var date: String?
        ): Serializable
    }
}
