/*
 * Holds a sell report price list reply as plain data: a status code and message wrapping a list of
 * row records, each carrying a nested date object.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Unlike its nested types, this outer class is not Serializable, so only the rows and dates can be
 * passed that way.
 */
data class SellReportPriceListBean(var code: Int?,
                                   var message: String?,
                                   var result: ArrayList<ResultBean>){
    data class ResultBean(var rownumber:String?,
                          var fInterID:Int?,
                          var FCustID:Int?,
                          var fBillNo:String?,
                          var fdate:FdateBean?,
                          var fStatus:Int?,
                          var fcustidnumber:String?,
                          var fcustidname:String?,
                          var fcustidshortname:String?,
                          var fcustidhelpcode:String?,
                          var FSettleID:Int?,
                          var FSettleIDName:String?,
                          var fQty:String?,
                          var fempidname:String? ):Serializable{
        /**
         * Keeps the date as a raw nullable string, not parsed into a date type.
         */
        data class FdateBean(var date:String?):Serializable
    }
}
