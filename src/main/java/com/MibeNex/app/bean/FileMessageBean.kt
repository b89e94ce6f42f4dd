/*
 * Holds a reply with a code, a message, an extra integer and a nullable list of file records.
 */
package com.MibeNex.app.bean

data class FileMessageBean(
    var code: Int?,
    var message: String?,
    var fileother: Int?,
    var result: ArrayList<ResultBean>?

)

{
    data class ResultBean(
        var fid: Int?,
        var FInterID: Int?,
        var FTypeID: Int?,
        var FIndex: Int?,
        var FDate: String?,
        var FNote: String?,
        @JvmField var FName:String?,
        @JvmField var FPath:String?

    ) {
        val fName: String? get() = FName
        val fPath: String? get() = FPath
    }
}
