package com.MibeNex.app.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable so it can be passed as an Intent or Bundle extra.
 */
data class AddNew02SellOutBean (
    var Fdefaultloc:String,     //仓库
    var fdefaultlocname:String, //仓库名称
    var stkQty:String,          //库存数量
    var fqty:BigDecimal,        //数量

    var fprice:String,          //无税单价
    var funitidname:String,     //单位 如：张 、件

    var fnote:String,           //备注

    var fnumber_wl:Int,         //材料
    var fname:String,           //名称
    var fmodel:String  ) : Serializable {
}
