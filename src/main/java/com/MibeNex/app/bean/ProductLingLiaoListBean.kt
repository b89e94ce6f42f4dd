/*
 * Holds one parsed reply for a product requisition list: a status code, a message and search
 * fields at the top, and a result that wraps a list of orders. Each order carries header values
 * plus a temp list of extra entries. Orders and their entries implement Serializable, but the
 * outer reply and the result wrapper do not.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * des:产品领料列表实体类
 */
data class ProductLingLiaoListBean(

        @JvmField var code: Int?,
        @JvmField var result: ResultBean?,
        @JvmField var message: String?,
        var searchcode: Int?,
        var searchmsg: String?) {

    /**
     * Both the wrapper and its order list are nullable, so readers must check for null before
     * walking the orders.
     */
    data class ResultBean(
            @JvmField var order: ArrayList<OrderBean>?) {

        data class OrderBean(
                var rownumber: String?,
                var FBillNoGS: String?,
                @JvmField var FTime: String?,
                @JvmField var FBillNo: String?,
                var FDate: String?,
                var FBillSumAmount: String?,
                var finterid: Int?,
                @JvmField var FStatus: Int?,
                var FAmount: String?,
                var FAuxQty: String?,
                var fupc: String?,
                var fitemidname: String?,
                var fmodel: String?,
                var fitemidhelpcode: String?,
                var fsupplieridname: String?,
                var fsupplieridnumber: String?,
                var fdeptidname: String?,
                var fdeptidnumber: String?,
                var fcustidname: String?,
                var fcustidnumber: String?,
                @JvmField var temp: ArrayList<TempBean>?) : Serializable {
            val fTime: String? get() = FTime
            val fBillNo: String? get() = FBillNo
            var fStatus: Int? get() = FStatus; set(value) { FStatus = value }

            /**
             * One entry of an order's temp list; with an empty body, equality and copy cover only
             * these six constructor values.
             */
            data class TempBean(
                    var FRepCap: String?,
                    var FRepFld: String?,
                    @JvmField var FRepHide: Int?,
                    var fUnControl: Int?,
                    var FRepMeg: Int?,
                    var fvalue: String?) : Serializable {}
        }
    }
}
