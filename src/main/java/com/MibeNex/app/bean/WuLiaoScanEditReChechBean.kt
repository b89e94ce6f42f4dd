package com.MibeNex.app.bean

import java.util.ArrayList

data class WuLiaoScanEditReChechBean(
    val code: Int?,
    val message: String?,
    val totalCount: String?,
    val result: ArrayList<ResultBean>?
) {
    /**
     * isSelected is the only mutable field and defaults to 0; every other field is nullable, so
     * callers must check for null before use.
     */
    data class ResultBean(
        var isSelected: Int = 0,
        val fid: Int?,
        val fentryid: Int?,
        val FTime: FTimeBean?,
        val fitemid: Int?,
        val finterid: Int?,
        val fitemidnumber: String?,
        val fitemidname: String?,
        val FModel: String?,
        val FEquipmentNum: String?,
        val fitemidhelpcode: String?,
        val FTxt2: String?,
        val fitemidnote: String?,
        val FCodeYC: String?,
        val fqty: String?,
    ) {
        data class FTimeBean(
            val date: String?
        )
    }
}
