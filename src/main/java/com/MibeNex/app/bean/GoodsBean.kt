/*
 * Holds a response with a status code, a message and a list of goods rows, in which every field is
 * nullable.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class GoodsBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){
    data class ResultBean(
        var file_src:String?,
        var rownumber: String?,
        var fitemid: Int?,
        @JvmField var fnumber: String?,
        @JvmField var fname: String?,
        @JvmField var fmodel: String?,
        var fhelpcode: String?,
        @JvmField var fnote: String?,
        @JvmField var fsaleprice: String?,
        @JvmField var forderprice: String?,
        var fdefaultloc: String?,
        @JvmField var fdefaultlocname: String?,
        var funitidname: String?,
        @JvmField var stkQty:String?
    ):Serializable
}
