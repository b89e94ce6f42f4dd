/*
 * Holds a response with a status code, a message and a non-null list of records whose fields are
 * all nullable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class GXNameQueryBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>
){
    data class ResultBean(
        var FItemID:Int?,
        var FIsEquipment:Int?,
        @JvmField var FName:String?,
        var FHelpCode:String?,
        var FNumber:String?,
        var FModel:String?,
        var FWWHghPrcMnyType:String?,
        var fplanprice:String?,
        var FOrderPrice:Double?,
        var fqtytruth:String?,
        var fztl:String?,
        var fqty:String?,
        var FNote:String?,
        var FVersion:String?,
        var FChartNumber:String?
    ) {
        /**
         * Because FName is a JvmField, this read-only alias alone supplies a getFName() accessor
         * for Java callers without a name clash.
         */
        val fName: String? get() = FName
    }
}
