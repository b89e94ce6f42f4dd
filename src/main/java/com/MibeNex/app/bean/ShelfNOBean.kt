package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Quantities arrive as nullable strings, so callers must parse them and handle null or non-numeric
 * text.
 */
data class ShelfNOBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){
    data class ResultBean(
        var FStockIDName : String?,
        var FNumber :String?, //货位号
        var FType :String? , //货位类型
        var fitemidnumber :String?,	//物料编码
        var FCoeQty :String?, //系数
        var FMaxQty : String?,
        var fqty :String?, //库存
        var fbosqty:String? //分配数量

    )
}
