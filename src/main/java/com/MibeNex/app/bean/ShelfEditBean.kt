/*
 * Holds a shelf-edit response: a status code, a message, two totals kept as strings and a nullable
 * list of ResultBean rows. Only the rows and their nested date holders implement Serializable, so
 * a row can be serialized on its own.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * des：货架编辑实体类
 */
data class ShelfEditBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    var totalCount: String?,
    var totalQty: String?,
    @JvmField var result: ArrayList<ResultBean>?
) {
    fun getResult() = result

    data class ResultBean(
        var fbillno: String?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fModel: String?,
        var FEquipmentNum: String?,
        var fitemidhelpcode: String?,
        var fitemidnote: String?,
        var fid: Int?,
        var fnumber: String?,
        var fTxt2: String?,
        var fqtyx: String?,
        @JvmField var fitemid: Int?,
        var fflag: Int?,
        var ftrantype: Int?,
        var finterid: Int?,
        var fentryid: Int?,
        var fdate: FdateBean?,
        var fbrand: String?,
        var fboscoe: String?,
        var fcoeqty: Int?,
        var fmaxqty: Int?,
        var fseqno: String?,
        var fstockidname: String?,
        var ftype: String?,
        var fysjqty: String?,
        var xlhfqty: String?,
        var fqty: String?,
        var fLotNo: String?,
        var fTime: FTimeBean?
    ) : Serializable {

        /**
         * Must stay Serializable, or serializing a row whose fdate is non-null throws
         * NotSerializableException.
         */
        data class FdateBean(
            var date: String?
        ) : Serializable

        /**
         * Same single date-string shape as FdateBean, used for fTime.
         */
        data class FTimeBean(
            var date: String?
        ) : Serializable
    }
}
