package com.MibeNex.app.bean

import java.io.Serializable

data class GoodsBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){
    /**
     * Only this nested type is Serializable, so single items can be serialized while the GoodsBean
     * wrapper cannot.
     */
    data class ResultBean(
        var file_src:String?,
        var rownumber: String?,
        var fitemid: Int?,
        var fnumber: String?,
        var fname: String?,
        var fmodel: String?,
        var fhelpcode: String?,
        var fnote: String?,
        var fsaleprice: String?,
        var forderprice: String?,
        var Fdefaultloc: String?,
        var fdefaultlocname: String?,
        var funitidname: String?,
        var stkQty:String?
    ):Serializable
}
