/*
 * Models a nullable response for a transfer list: status code, message, a search code and message,
 * and a result that holds orders, each carrying its own list of temp entries.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 调拨列表
 */
data class WareHouseChangeListBean(
        var code: Int?,
        var result: ResultBean?,
        var message: String?,
        var searchcode: Int?,
        var searchmsg: String?
) {
    /**
     * Wraps the order list, which may be null, so callers must null-check before iterating.
     */
    data class ResultBean(
            var order: ArrayList<OrderBean>?
    ) {
        /**
         * One order row; it is Serializable, so serializing it also serializes its temp ArrayList,
         * and every TempBean in that list must be Serializable too.
         */
        data class OrderBean(
                var rownumber: String?,
                var FBillNoGS: String?,
                var fTime: String?,//时间
                var FDate: String?,//日期
                var finterid: Int?,//id
                var fStatus: Int?,//单据状态
                var fBillNo: String?,//单据号
                var FBillSumAmount: String?,
                var fAuxQty: String?,//数量
                var FBillTypeIDName: String?,//类型
                var fAmount: String?,//金额
                var fupc: String?,
                var fitemidname: String?,//名称
                var fmodel: String?,
                var fitemidhelpcode: String?,//货号
                var temp: ArrayList<TempBean>?
        ) : Serializable {
            /**
             * One entry of an order's temp list; it is Serializable so the enclosing order can be
             * serialized whole.
             */
            data class TempBean(
                    var fRepCap: String?,
                    var FRepFld: String?,
                    var fRepHide: Int?,
                    var fUnControl: Int?,
                    var FRepMeg: Int?,
                    var fvalue: String?
            ) : Serializable
        }
    }
}
