/*
 * Holds a reply made of a code, a message and a list of row records. Each row has string fields,
 * an item id and a nested time value, and data classes give equality and copy.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every field is nullable and mutable, so callers must null-check result before iterating it.
 */
data class StockTakingBean(
        var code: Int?,
        var message: String?,
        var result: ArrayList<ResultBean>?
){
    data class ResultBean(
            var rownumber: String?,
            var fid: String?,
            var FBatchNo: String?,
            var fBOSCoe: String?,
            var FBOSQty: String?,
            var FHeNo: String?,
            var FSuppItemNumber: String?,
            var FTime: FTimeBean?,
            var FCodeYC: String?,
            var FUserName: String?,
            var FLotNo: String?,
            var FTxt6: String?,
            var FTxt5: String?,
            var FTxt4: String?,
            var FTxt3: String?,
            var FTxt2: String?,
            var FTxt1: String?,
            @JvmField var FQty: String?,
            var FItemID: Int?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fmodel: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?
    ){
        /**
         * FQty is a bare JVM field, so this read-only alias can own the getFQty getter without
         * clashing.
         */
        val fQty: String? get() = FQty
        /**
         * The date stays a raw string and is never parsed here.
         */
        data class FTimeBean(
                var date: String?
        )
    }
}
