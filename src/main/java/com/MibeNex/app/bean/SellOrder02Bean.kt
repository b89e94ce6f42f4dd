/*
 * Holds a sales order search response: a status code and message, a result holding the order list,
 * and search status and totals kept as strings. Only OrderBean and its nested TempBean implement
 * Serializable. Fields marked @JvmField are plain public fields in Java rather than getters and
 * setters.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 销售订单查询搜索
 */
data class SellOrder02Bean(
        @JvmField var code: Int?,
        @JvmField var result: ResultBean?,
        @JvmField var message: String?,
        var searchcode: Int?,
        var searchmsg: String?,
        var total: String?,
        var qty: String?) {

    data class ResultBean(
            @JvmField var order: ArrayList<OrderBean>?) {
        /**
         * This is declared in the class body, so it stays out of the data class's equals,
         * hashCode, copy and toString, and starts at 0f.
         */
        @JvmField var totalMoney: Float = 0f

        /**
         * Every value an OrderBean reaches, including the temp list, must itself be serializable.
         * ftime and fTime are separate properties because names are case-sensitive.
         */
        data class OrderBean(
                var rownumber: String?,
                var fcustidname: String?,
                var fcustidnumber: String?,
                var fBillNo: String?,
                var FDateDJ: String?,
                var FBillNoGS: String?,
                @JvmField var FStatus: Int?,
                @JvmField var FInterID: Int?,
                var fCustID: Int?,
                var fAllAmount: String?,
                var ordfqty: String?,
                var FentryText1: String?,
                var FEmpID: Int?,
                var fClosed: Int?,
                var FBillerID: Int?,
                var fUPC: String?,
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
                var fTime: String?) : Serializable {
            /**
             * Alias that reads and writes the FStatus field, so changes through either name hit
             * the same value.
             */
            var fStatus: Int? get() = FStatus; set(value) { FStatus = value }
            /**
             * Read-only alias of FInterID with no setter.
             */
            val fInterID: Int? get() = FInterID
            /**
             * fvalue is typed Any?, so serializing fails with NotSerializableException if the
             * object it holds at runtime is not serializable.
             */
            data class TempBean(var fRepCap: String?, var FRepFld: String?, var fRepHide: Int?, var fUnControl: Int?, var FRepMeg: Int?, var fvalue: Any?) : Serializable
        }
    }
}
