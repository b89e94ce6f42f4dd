/*
 * Models a receivable response as nested data classes: a status code, message and total amount,
 * plus a result that wraps a nullable list of order rows. Every field is nullable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class ShouldReceivedBean(
    @JvmField var code: Int?,
    @JvmField var result: ResultBean?,
    @JvmField var message: String?,
    var fbalamount:String? //应收总额
) {
    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, toString and
     * copy.
     */
    @JvmField var totalPrice: String? = null

    data class ResultBean(
        @JvmField var order: ArrayList<OrderBean>?
    ) {

        /**
         * Only this nested class is Serializable. The outer and result classes are not.
         */
        data class OrderBean(
            var rownumber: String?,
            var ftextarap: String?,//订单号
            var ftrannumber: String?,//单据编号
            @JvmField var ftranname: String?,//单据类型
            var fcurrencyidname: String?,//币别
            @JvmField var fsetidname: String?,//公司
            var fdeptidname: String?,//部门
            @JvmField var fempidname: String?,//业务员
            var FJSTS: String?,//江苏特殊
            var FDZR: Int?,//打折
            var FCreditDegree: Int?,//账期
            var FShortName: String?,
            @JvmField var FContact: String?,
            var FItemID: Int?,//产品
            var FNumber1: String?,//客户号
            var FName1: String?,//客户名称
            var FNumber2: String?,//业务员工号
            var FName2: String?,//业务员
            var ffee: String?,
            var ffeehk: String?,
            @JvmField var fbalamount: String?//余额
        ): Serializable {
            val fContact: String? get() = FContact
        }
    }
}
