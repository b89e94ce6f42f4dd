/*
 * Holds a response as nested data classes: top-level status fields, a result wrapping a list of
 * orders, and a list of TempBean entries for each order. Every field is a nullable var with no
 * default, so callers must pass every constructor argument and check each value for null.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class OtherOutListBean(

        var code: Int?,
        var result:ResultBean?,
        var message:String?,
        var searchcode:Int?,
        var searchmsg:String?

){
    data class ResultBean(
            var order:ArrayList<OrderBean>?
    ){
        /**
         * OrderBean and TempBean implement Serializable, so an order can be serialized together
         * with its temp list; the two outer classes do not.
         */
        data class OrderBean(
                var rownumber: String?,
                var fBillNoGS: String?,
                var fTime: String?,
                var fBillNo: String?,
                var FDate: String?,
                var finterid: Int?,

                var fStatus: Int?,
                var fBillTypeIDName: String?,
                var fAuxQty: String?,
                var FAmount: String?,

                var fupc: String?,
                var fitemidname: String?,
                var fmodel: String?,
                var fitemidhelpcode: String?,
                var temp: ArrayList<TempBean>?

        ):Serializable{
            data class TempBean(
                    var fRepCap: String?,
                    var FRepFld: String?,
                    var fRepHide:Int?,
                    var fUnControl: Int?,
                    var FRepMeg: Int?,
                    var fvalue:String?
            ):Serializable
        }
    }
}
