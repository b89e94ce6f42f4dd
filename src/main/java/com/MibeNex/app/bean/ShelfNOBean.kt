/*
 * Models a reply of code, message and a list of location rows; every row value is nullable and
 * exposed as a public JVM field.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ShelfNOBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
){
    data class ResultBean(
        @JvmField var FStockIDName : String?,
        @JvmField var FNumber :String?, //货位号
        @JvmField var FType :String? , //货位类型
        @JvmField var fitemidnumber :String?,	//物料编码
        @JvmField var FCoeQty :String?, //系数
        @JvmField var FMaxQty : String?,
        @JvmField var fqty :String?, //库存
        @JvmField var fbosqty:String? //分配数量

    ) {
        /**
         * Read-only lowercase aliases for five of the fields; each reads the live field, so later
         * writes show through.
         */
        val fStockIDName: String? get() = FStockIDName
        val fNumber: String? get() = FNumber
        val fType: String? get() = FType
        val fCoeQty: String? get() = FCoeQty
        val fMaxQty: String? get() = FMaxQty
    }
}
