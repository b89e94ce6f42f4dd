/*
 * Holds a status code, a message, a list of result rows and a list of bill-number entries, plus a
 * supplier id and name and a stock id and name, all nullable. The two nested data classes describe
 * the list elements. The @JvmField properties are read from Java as plain public fields, and the
 * rest through generated getters.
 */
package com.MibeNex.app.bean

class OrderNumBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?,
    var FBillNo: ArrayList<FBillNoBean>?,
    var fsupplyidname : String?,
    var fsupplyid: Int?,
    var FDCStockIDName : String?,
    var FDCStockID: Int?

) {
    /**
     * Two instances are equal when all seven fields match, as in any data class.
     */
    data class FBillNoBean(
        @JvmField var select: Int?,
        @JvmField var FBillNo: String?,
        @JvmField var FBillNoGS: String?,
        var FCustID: Int?,
        var FSupplyID: Int?,
        var FItemID: Int?,
        var fdefaultloc:Int?
    )

    data class ResultBean(
        var select: Int?,
        var FBillNo: String?,
        var FBillNoGS: String?,

        var Fname: String?,
        var fid: Int?,
        @JvmField var FID: Int?,
        var FSupplyID: Int?,
        @JvmField var FItemID: Int?,
        @JvmField var fitemidnumber: String?,
        var fitemidname: String?,
        var FModel: String?,
        var fitemidhelpcode: String?,

        var fitemidnote: String?, //备注
        var fbillnodd: String?, //计划生产订单号
        var fauxqtydd: String?, //剩余可用数量
        var fauxqtyun: String?, //待入库数量

        var FAuxName1: String?,
        var FAuxName2: String?,
        var FAuxName3: String?,
        @JvmField var fauxqty: String?, //总数
        var fhelpcode: String?, //助记码
        var fxlh: String?,  //序列号
        var bao: String?,  //包装
        var FTXT3: String?,  //机型
        var fdefaultloc:Int?
    ) {
        val fItemID: Int? get() = FItemID
        /**
         * FID has no generated getter either, so this explicit getFID() does not clash with one.
         */
        fun getFID() = FID
        fun getFauxqty() = fauxqty
    }


}
