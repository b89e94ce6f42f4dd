/*
 * Holds a response with a code, a message and a list of flat result rows whose fields are all
 * nullable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * All three properties are nullable vars with no defaults, so callers must pass each one and check
 * every one for null.
 */
data class PurchaseAskPriceListBean(//询价单列表

        var code: Int?,
        var message: String?,
        var result: ArrayList<ResultBean>?) {
    /**
     * Only this row class implements Serializable, so single rows can go through Java
     * serialization but the outer bean cannot.
     */
    data class ResultBean(

            var rownumber: String?,
            var fInterID: Int?,
            var fBillNo: String?,
            var FSupplyID: Int?,
            var FClosed: Int?,
            var fStatus: Int?,
            var fTime: String?,
            var fsupplyidnumber: String?,
            var fempidname: String?,
            var fsupplyidname: String?,
            var fPOStylename: String?,//采购信息
            var fItemIDNumber: String?,
            var FItemIDName: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,//备注
            var fExplanation: String?,//摘要
            var fBegDate: String?,//申请日期
            var fplanprice: String?,
            var fItemIDmodel: String?,//规格型号
            var fAuxTaxPrice: String?
    ):Serializable
}
