/*
 * Holds a nested structure of mutable, nullable fields. An outer bean with a code, message and
 * summary totals wraps a ResultBean whose order list holds OrderBean rows, and each row has two
 * nested date beans. Any missing value stays null.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * Every total here is a String, so sums or comparisons need parsing first. This outer class is not
 * Serializable.
 */
data class SellOrderSummaryListBean(

    var code: Int?,
    var result: ResultBean?,
    var message: String?,
    var totalFAmount:String?,
    var totalFQty:String?,
    var fcommitqtyun:String?,
    var fcommitqty:String?,
    var fAmountUnCommit:String?,
    var fAmountCommit:String?


) {


    /**
     * order may be null or empty, so check both before iterating.
     */
    data class ResultBean(

        var order: ArrayList<OrderBean> ?

    ) {


        /**
         * This class and both nested date beans are Serializable, so an OrderBean can be
         * serialized on its own. Ids such as FInterID are Int?, while amounts and quantities are
         * String?.
         */
        data class OrderBean(

            var rownumber: String?,
            var fBillNo: String?,
            var fQty: String?,
            var fPrice: String?,
            var FAmount: String?,
            var FTaxAmount: String?,
            var fAllAmount: String?,
            var FAmountNoTaxNoDis: String?,
            var fcommitqtyun: String?,
            var fcommitqty: String?,
            var fauxcommitqtyun: String?,
            var fbosqtycommitun: String?,
            var FSourceTranTypeName: String?,
            var FSecCommitQtyun: String?,
            var fdeptidname: String?,
            var FAmountWS: String?,
            var fbillsumamounth: String?,
            var fyjsamounth: String?,
            var fwjsamounth: String?,
            var fsupplyidnumber: String?,
            var fsupplyidname: String?,
            var fitemidnote: String?,
            var fItemIDNumber: String?,
            var fItemIDName: String?,
            var fItemIDmodel: String?,
            var fitemidhelpcode: String?,
            var ftranidname: String?,
            var fdcstockidname: String?,
            var ftranidnumber: String?,
            var FAllAmountUn: String?,
            var FAmountWBUn: String?,
            var fversion: String?,
            var FAuxTaxPrice: String?,
            var fempidname: String?,
            var fAmountUnCommit:String?,
            var FInterID: Int?,
            var FSupplyID: Int?,
            var FEntryID: Int?,
            var FItemID: Int?,
            var FEmpID: Int?,
            var fDate: FDateBean?,
            var fDateJH: FDateJHBean?


        ) : Serializable {


            // date stays as raw text beside timezone_type and timezone, and nothing here parses
            // it.
            data class FDateBean(
                var date: String?,
                var timezone_type: Int?,
                var timezone: String?

            ) : Serializable


            // Same fields as FDateBean, but a distinct type, so the two are not interchangeable.
            data class FDateJHBean(
                var date: String?,
                var timezone_type: Int?,
                var timezone: String?

            ) : Serializable


        }


    }




}
