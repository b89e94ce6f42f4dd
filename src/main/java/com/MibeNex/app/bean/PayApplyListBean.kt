/*
 * Holds an envelope of a status code, a message and a list of result rows for payable application
 * records. Every field is a nullable var, so absent values stay null and callers must null-check
 * before use.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 *@Description:应付申请单
 */
data class PayApplyListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Amounts and the exchange rate are kept as strings, so callers must parse them before doing
     * arithmetic. The class is Serializable, so a row can go through Java serialization even
     * though the outer envelope is not.
     */
    data class ResultBean(
        var rownumber: String?,
        var FBillNoGSH: String?,//工时单号
        var fBillID: Int?,
        var FClassTypeID: Int?,
        var fDate: FDateBean?,
        var FExchangeRate: String?,
        var FExplanation: String?,
        var fAmountFor: String?,
        var fAmount: String?,
        var FDiscount: String?,
        var fStatus: Int?,
        var fBillNo: String?,//应付申请单号
        var FROB: String?,
        var fPayAmountFor: String?,
        var fbillnoh: String?,
        var fdepartmentid: Int?,
        var fCheckAmountForUn: String?,
        var fsupplyidnumber: String?,//供应商
        var fsupplyidname: String?,
        var fvoucheridnumber: String?,//单据类型
        var fbilleridname: String?,//申请人
        var FBillerID: Int?,
        var fcurrencyidname: String?,//币别
        var fpaytypeid: Int?,
        var fpaytypeidname: String?,//付款方式
        var facctid: Int?,
        var facctidname: String?,//结算账户
        var FCheckerID: Int?,
        var fdeptidname: String?,//所属部门
        var femployeeid: Int?,
        var fempidname:String?, //业务员
        var FCheckerIDname: String?
    ) : Serializable {
        /**
         * This must stay Serializable, because serializing a ResultBean whose fDate is non-null
         * would otherwise throw NotSerializableException.
         */
        data class FDateBean(
            var date: String?
        ) : Serializable
    }
}
