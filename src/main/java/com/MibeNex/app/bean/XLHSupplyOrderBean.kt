/*
 * Holds a status code, a message and a nullable list of ResultBean rows. Each row describes one
 * order line, with document, item, quantity and price fields typed mostly as nullable strings or
 * ints.
 */
package com.MibeNex.app.bean

/**
 * Every property is nullable and mutable, so callers must handle null for the code, the message or
 * the result list.
 */
data class XLHSupplyOrderBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {

    /**
     * FCheckDate and FSaleStyle are typed Any?, so the compiler checks no type for their values.
     */
    data class ResultBean(
        var fROB:Int?,
        //单据内码
        var fInterid: Int?,
        var fDCStockID:Int?,
        //单据类型(自编码）
        var FTranType: Int?,
        //日期
        var FDate: String?,
        //单据编号
        var FBillNo: String?,
        //客户内码(为加工商)
        var FSupplyID: Int?,
        var FCheckDate:Any?,
        //对应采购订单号
        var FBillNoGS: String?,
        var FBillSumAmount: String?,
        var FExchangeRate: String?,
        var FFetchStyle: Int?,
        var FSaleStyle:Any?,
        //物料内码
        var fItemID: Int?,
        //入库数(总入库数量）
        @JvmField var FQty: String?,
        @JvmField var baoFQty: String?,
        //未加工量
        @JvmField var FXLHQty: String?,
        //单价(加工单价）
        var FPrice: String?,
        //加工费金额
        var FTaxAmount: String?,
        var FOrderBillNo: String?,
        var FAuxTaxPrice: String?,
        var FConsignAmount: String?,
        //SRC对应采购订单号
        var FSourceBillNo: String?,
        var FCustOrderNo: String?,
        var FCustItemName:String?,
        var Fstkqty:String?,
        @JvmField var fEntryID:Int?,
        //产品代码
        @JvmField var fnumber: String?,
        //产品名称
        @JvmField var Fname: String?,
        var fhelpcode: String?,
        //产品型号
        @JvmField var fmodel: String?,
        var FWWHghPrcMnyType:String?

    ) {
        fun getFQty() = FQty
        fun getBaoFQty() = baoFQty
        fun getFXLHQty() = FXLHQty
        fun getFEntryID() = fEntryID
        fun getFnumber() = fnumber
        fun getFname() = Fname
        fun getFmodel() = fmodel
    }
}
