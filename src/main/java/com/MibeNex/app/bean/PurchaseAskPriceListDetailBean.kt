/*
 * Models a response as a mutable data holder with a nullable status code, a nullable message and a
 * nullable list of ResultBean rows. Every property is a nullable var, so readers must null-check
 * each value. Equality, hashing, copy and toString are generated from the constructor properties.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * 采购询价单详情的数据模型
 */
data class PurchaseAskPriceListDetailBean(
        var code:Int?,
        var message:String?,
        var result:ArrayList<ResultBean>?
){
    /**
     * Each row keeps its ID fields as Int? and its quantities, prices, amounts, rates and dates as
     * String?. Any arithmetic on them needs explicit parsing, which can fail on null or
     * non-numeric text.
     */
    data class ResultBean(
            var FInterID: Int?,
            var FEntryID: Int?,
            var FItemID: Int?,
            var FQty: String?,
            var FCommitQty: String?,
            var FPrice: String?,
            var FAmount: String?,
            var FTaxRate: String?,
            var FTaxAmount: String?,
            var FNote: String?,
            var FAuxCommitQty: String?,
            var FAuxPrice: String?,
            var fAuxQty: String?,
            var FAuxTaxPrice: String?,
            var fAllAmount: String?,
            var FDCStockID: Int?,
            var fitemidnumber: String?,
            var fitemidname: String?,
            var fmodel: String?,
            var fitemidhelpcode: String?,
            var fversion: String?,
            var fFixLeadTime: String?,
            var fitemidnote: String?,
            var funitidname: String?,
            var FChartNumber: String?,
            var fbosunitidname: String?,
            var fdcstockidname: String?,
            var fOrderPrice: String?,
            var fplanprice: String?,
            var fBegDate: String?
    )
}
