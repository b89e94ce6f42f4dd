package com.MibeNex.app.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable so it can be passed as an Intent or Bundle extra.
 */
data class AddNew02SellOutBean (
    @JvmField var Fdefaultloc:String,     //仓库
    @JvmField var fdefaultlocname:String, //仓库名称
    var stkQty:String,          //库存数量
    @JvmField var fqty:BigDecimal,        //数量

    @JvmField var fprice:String,          //无税单价
    @JvmField var funitidname:String,     //单位 如：张 、件

    @JvmField var fnote:String,           //备注

    @JvmField var fnumber_wl:Int,         //材料
    @JvmField var fname:String,           //名称
    var fmodel:String  ) : Serializable {
}
