/*
 * Data classes holding a response with a code, a message, an isWuLiao value and a list of
 * ResultBean rows, each describing one item by ids, names, an FtimeBean date and three quantity
 * strings.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ShelfCommitBean(

    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var isWuLiao: Int?,
    @JvmField var result: ArrayList<ResultBean>?
) {
    fun getCode() = code
    fun getMessage() = message
    fun isWuLiao() = isWuLiao
    fun getResult() = result
    data class ResultBean(
        @JvmField var isSuccess: Int?=1,
        var fid: Int?,
        var fitemid: Int?,
        var fitemidnumber: String?,
        var fitemidname: String?,
        var fitemidhelpcode: String?,
        var FModel: String?,
        var fitemidnote: String?,
        var ftime: FtimeBean?,
        var fauxqtydd: String?,
        var fauxqtytj: String?,
        var fauxqtysm: String?
    ) {
        /**
         * isSuccess starts at 1 when the constructor omits it, and this setter overwrites it.
         */
        fun setSuccess(value: Int?) { isSuccess = value }
        data class FtimeBean(
            var date: String?

        )
    }
}
