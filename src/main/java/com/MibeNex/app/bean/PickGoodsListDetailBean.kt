/*
 * Response holding a status code, a message and a list of detail rows, with every field nullable.
 */
package com.MibeNex.app.bean

data class PickGoodsListDetailBean(
    var code: Int?,
    var message: String?,
    var result: List<ResultBean>?
) {
    /**
     * Each row holds all its values, quantities included, as strings, so they must be parsed
     * before any arithmetic.
     */
    data class ResultBean(
        var rownumber: String?,//序号
        var fauxqty: String?,
        var fnote: String?,
        var fstkqty: String?,//库存数量
        var fupc: String?,
        var fsecincommitqty: String?,
        var fqty: String?,
        var fincommitqty: String?,
        var fhelpcode: String?,
        var fitemidname: String?,//物料名称
        var fitemidmodel: String?,//规格型号
        var fitemidnote: String?,//物料说明
        var funitidname: String?,//单位名称
        var fnumber: String?
    )
}
