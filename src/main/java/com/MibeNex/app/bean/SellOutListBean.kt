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
     * Every nested type must also stay Serializable, because serializing the outer bean walks into
     * result. A member that is not Serializable throws NotSerializableException. The concrete
     * ArrayList type is itself Serializable.
     */
    data class ResultBean(var order: ArrayList<OrderBean>?) : Serializable {

        /**
         * Every field is nullable, so callers must handle null for any of them. Amounts and
         * quantities are held as strings and need parsing before any arithmetic.
         */
        data class OrderBean(var rownumber: String?,
                             var FBillNoGS: String?,
                             var FBillNoGSName: String?,
                             var FTime: String?,
                             var FBillNo: String?,
                             var FDate: String?,
                             var FBillSumAmount: String?,
                             var famount: String?,
                             var fauxqty: String?,
                             var FAuxName8: String?,
                             var ictFqty: String?,
                             var FText4: String?,
                             var FText1: String?,
                             var fcustidname: String?,
                             var fcustidnumber: String?,
                             var fempidname: String?,
                             var fempidnumber: String?,
                             var test_fhdh: String?,
                             var FExplanation: String?,
                             var FUPC: String?,
                             var FItemID: Int?,
                             var FROB: Int?,
                             var FStatus: Int?,
                             var FStatusCS: Int?,
                             var FInterID: Int?,
                             var FDCStockID: Int?,
                             var temp: ArrayList<TempBean>?) : Serializable {


                /**
                 * The generated equals of an order includes its temp list, which is compared
                 * element by element through this class's equals.
                 */
                data class TempBean(var FRepCap: String?,
                                    var FRepFld: String?,
                                    var FRepHide: Int?,
                                    var FUnControl: Int?,
                                    var FRepMeg: Int?,
                                    var fvalue: String?) : Serializable
            }
    }
}
