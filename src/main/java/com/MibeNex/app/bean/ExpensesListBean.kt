/*
 * Models an expense list response: a code, a message and a list of expense rows. Each row holds
 * bill identifiers, amounts, status, and the display names of linked parties, accounts and
 * auxiliary items, plus a nested date object. Rows and their date object are Serializable, but the
 * outer wrapper is not.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

class ExpensesListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    class ResultBean(
        var rownumber: String?,
        var FBillNoGSH: String?,
        var fBillID: Int?,
        var FClassTypeID:Int?,
        @JvmField var FDate: FDateBean?,
        @JvmField var FBillNo:String?,
        var FExchangeRate:String?,
        var FSettleId:Int?,
        @JvmField var FStatus:Int?,
        var FAmountFor: String?,
        var FAmount: String?, //实际费用
        var FExplanation:String?,
        var FSourceTranType:Int?,
        var FSourceInterID:Int?,
        var fvoucheridnumber:String?, //序列
        var fsupplyidname:String?, //供应商
        var fcustomeridname:String?, //客户
        var fdepartmentidname:String?, //部门
        var femployeeidname:String?, //职员
        var fbilleridname:String?, //业务员
        var facctidnumber:String?, //科目编码
        var facctidname:String?,  //科目名字
        var fsettleidname:String?,  //结算方式
        var fbilltypeidname:String?,  //报销类型
        var fSourceInterIDNumber:String?, //单据编号
        var FCheckerIDname:String?,  //审核人
        var FCurrencyIDName:String?,  //币别
        var FselfitemidaNumber:String?, //辅助项编码1
        var FselfitemidaName:String?, //辅助项名字1
        var FselfitemidbNumber:String?, //辅助项编码2
        var FselfitemidbName:String?, //辅助项名字2
        var FselfitemidcNumber:String?, //辅助项编码3
        var FselfitemidcName:String?, //辅助项名字3
        var FYJSAmountEUn:String?  //申请费用
        ):Serializable{
        /**
         * Lowercase aliases over FDate and FBillNo (read-only) and FStatus (read-write), so each
         * pair of names always holds the same value.
         */
        val fDate: FDateBean? get() = FDate
        val fBillNo: String? get() = FBillNo
        var fStatus: Int? get() = FStatus; set(value) { FStatus = value }
        /**
         * Must stay Serializable, because a serialized row includes its FDate object.
         */
        class FDateBean(
            var date:String?
        ):Serializable
    }
}
