package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every field may be null, including result.
 */
data class ShelfCommitBean(

    var code: Int?,
    var message: String?,
    var isWuLiao: Int?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Only isSuccess has a default (1), so callers must pass every other field, even as null.
     */
    data class ResultBean(
        var isSuccess: Int?=1,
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
        data class FtimeBean(
            var date: String?

        )
    }
}
