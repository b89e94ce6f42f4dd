/*
 * Serializable data classes that model a sales order detail response: an envelope with code and
 * message, a result holding the total money and a list of order lines, and a nested delivery date
 * inside each line. Every nested class also implements Serializable, and the list is an ArrayList,
 * so the whole tree can go through Java serialization as one object.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

//销售订单详情
data class SellOrderDetailBean(
        @JvmField var code: Int?,
        @JvmField var result: ResultBean?,
        @JvmField var message: String?) : Serializable {
    /**
     * Both totalMoney and entry are nullable, so a missing list stays null rather than empty, and
     * callers must null-check before iterating.
     */
    data class ResultBean(
            @JvmField var totalMoney: Double?,
            @JvmField var entry: ArrayList<EntryBean>?
    ) : Serializable {
        /**
         * One order line. Most quantities, prices and amounts are held as strings, so arithmetic
         * needs parsing first; ids, stock and status are Int. Only commitSelect ("1") and fCESS
         * ("0") have defaults, so a constructor call must pass every other field.
         */
        data class EntryBean(
                var commitSelect:String? = "1" ,
                var commitFqty: String?,//实际可出库数量
                var fInterID: Int?,    //订单号
                var fEntryID: Int?,    //明细号
                var fItemID: Int?,     //商品核心ID
                var fQty: String?,     //总数量
                var fCommitQty: String?,//已出库数量
                var FPrice: String?,    //核心单价
                var FAmount: String?, //核心金额
                var fTaxAmount: String?, //核心税额
                var fNote: String?,     //备注
                var FAuxCommitQty: String?, //计价已出库数量
                var FAuxPrice: String?,    //计价单价
                var fAuxQty: String?,   //计价数量
                var fCESS: String? = "0",//税率
                var fAllAmount: String?, //核心金额(含税)
                var fTaxAmt: String?, //计价税额
                var fAuxTaxPrice: String?, //含税计价单价
                var fCommitQtyUN: String?, //已出库报损报溢数量
                var fInCommitQtyUn: String?, //管理账已出库数量
                var fSecInCommitQtyUN: String?, //管理账已出库报损报溢数量
                var fInCommitQty: String?, //数量(辅助)
                var fSecInCommitQty: String?, //数量(辅辅助)
                var fEntryNum1: String?, //可用库存数量(辅助)
                var fDCStockID: Int?, //仓库(辅助)
                var FAuxQtyMust: String?, //销售数量
                var fbakqty: String?, //已批条码数量
                var fUPC: String?, //自定义字段
                var fEntryText1: String?, //自定义字段
                var fEntryText2: String?, //自定义字段
                var fEntryText3: String?, //自定义字段
                var FSize: String?, //自定义字段
                var fStkQty: String?, //自定义字段
                var fitemidnumber: String?, //商品代码
                var fitemidname: String?, //商品名称
                var fmodel: String?, //规格
                var fitemidhelpcode: String?, //商品助记码
                var fitemidnote: String?, //商品备注
                var funitidname: String?, //计量单位单位名称(辅助)
                var fdcstockidname: String?, //仓库名称(仓库名称)
                var fentryText4: String?, //仓库名称(自定义字段)
                var fstatus: Int?, //商品状态(辅助)
                var FDate: FDateBean?, //明细交货日期
                var fsupplyid: Int? //供应商(辅助)
        ) : Serializable {
            // The delivery date is kept as a string inside its own object rather than as a plain
            // field on the line.
            data class FDateBean(
                    var date: String?//明细交货日期
            ) : Serializable
        }
    }

}
