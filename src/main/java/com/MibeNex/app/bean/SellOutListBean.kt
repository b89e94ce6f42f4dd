/*
 * Nested data classes mirror one response payload: status code, message, search status and totals
 * wrap a result that holds a list of orders, and each order holds its own list of field entries.
 * Every property is a nullable var, so a missing key leaves null and readers must null-check.
 * Every level implements Serializable, because Java serialization of the top object also
 * serializes each nested object it holds.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 销售出库列表
 */
data class SellOutListBean(
        var code: Int?,
        var result: ResultBean?,
        var message: String?,
        var searchcode: Int?,
        var searchmsg: String?,
        var total: String?,
        var qty: String?) : Serializable {


    /**
     * A null order list is distinct from an empty one.
     */
    data class ResultBean(var order: ArrayList<OrderBean>?) : Serializable {

        /**
         * Amounts, quantities and dates are kept as strings, so arithmetic needs parsing first.
         * Ids and status flags are Int?. The generated equals compares every field, including the
         * temp list.
         */
        data class OrderBean(var rownumber: String?,
                             var FBillNoGS: String?,
                             var FBillNoGSName: String?,
                             var fTime: String?,
                             var fBillNo: String?,
                             var FDate: String?,
                             var FBillSumAmount: String?,
                             var famount: String?,
                             var fauxqty: String?,
                             var fAuxName8: String?,
                             var ictFqty: String?,
                             var fText4: String?,
                             var fText1: String?,
                             var fcustidname: String?,
                             var fcustidnumber: String?,
                             var fempidname: String?,
                             var fempidnumber: String?,
                             var test_fhdh: String?,
                             var fExplanation: String?,
                             var fUPC: String?,
                             var FItemID: Int?,
                             var fROB: Int?,
                             var fStatus: Int?,
                             var fStatusCS: Int?,
                             var fInterID: Int?,
                             var FDCStockID: Int?,
                             var temp: ArrayList<TempBean>?) : Serializable {


                /**
                 * Each entry pairs a caption and field name with a string value and three integer
                 * flags.
                 */
                data class TempBean(var fRepCap: String?,
                                    var FRepFld: String?,
                                    var fRepHide: Int?,
                                    var fUnControl: Int?,
                                    var FRepMeg: Int?,
                                    var fvalue: String?) : Serializable
            }
    }
}
