package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 销售订单查询搜索
 */
data class SellOrder02Bean(
        var code: Int?,
        var result: ResultBean?,
        var message: String?,
        var searchcode: Int?,
        var searchmsg: String?,
        var total: String?,
        var qty: String?) {

    /**
     * ResultBean and the outer bean are not Serializable, so only OrderBean instances can go
     * through Java serialization, not the whole response. order is nullable, so check it before
     * iterating.
     */
    data class ResultBean(
            var order: ArrayList<OrderBean>?) {

        /**
         * Every value an OrderBean reaches, including the temp list, must itself be serializable.
         * ftime and FTime are separate properties because names are case-sensitive.
         */
        data class OrderBean(
                var rownumber: String?,
                var fcustidname: String?,
                var fcustidnumber: String?,
                var FBillNo: String?,
                var FDateDJ: String?,
                var FBillNoGS: String?,
                var FStatus: Int?,
                var FInterID: Int?,
                var FCustID: Int?,
                var FAllAmount: String?,
                var Ordfqty: String?,
                var FentryText1: String?,
                var FEmpID: Int?,
                var FClosed: Int?,
                var FBillerID: Int?,
                var FUPC: String?,
                var xsStatus: Int?,
                var fempidnumber: String?,
                var fempidname: String?,
                var fbilleridname: String?,
                var fcommitqtyun: String?,
                var fexplanation: String?,
                var ftime: String?,
                var temp: ArrayList<TempBean>?,
                var fwjsamounth: String?,
                var fitemidhelpcode: String?,
                var FTime: String?) : Serializable {
            /**
             * fvalue is typed Any?, so serializing an order throws NotSerializableException unless
             * the value stored here is itself Serializable.
             */
            data class TempBean(var FRepCap: String?, var FRepFld: String?, var FRepHide: Int?, var FUnControl: Int?, var FRepMeg: Int?, var fvalue: Any?) : Serializable
        }
    }
}
