/*
 * Holds one purchase-inbound summary list: a status code, an optional message, the list of entry
 * rows, and overall totals for consigned amount and auxiliary quantity. Every type is a Kotlin
 * data class, so equals, hashCode, copy and toString are generated from the constructor fields.
 * Every field is a mutable var, and all except code are nullable, so readers must null-check
 * nearly every value. Quantities, prices and amounts are kept as String, so they must be parsed
 * before any arithmetic. Each ResultBean row may carry a nested FFetchDateBean.
 */
package com.MibeNex.app.bean

/**
 * 采购入库汇总列表
 */
data class PurchaseInSummaryListBean(
    var code: Int,
    var result: ArrayList<ResultBean>?,
    var message: String?,
    var fConsignAmount: String?,//金额合计
    var fAuxQty: String?//辅助数量合计

) {
    /**
     * One entry row, with Int ids for the entry, item, warehouse and source document next to
     * display names and codes held as text. Equality compares all of these fields.
     */
    data class ResultBean(
        var rownumber: String?,//序号
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,//物料id
        var FSourceEntryID: Int?,
        var FSourceTranType: Int?,//源单类型
        var FSourceInterId: Int?,//源单ID
        var FOrderEntryID: Int?,
        var fDCStockID: Int?,//收货仓库ID
        var FQty: String?,//数量
        var FPrice: String?,//单价
        var FAmount: String?,//金额
        var FAuxPrice: String?,//辅助单价
        var fAuxQty: String?,//辅助数量
        var FAuxQtyMust: String?,//应收数量
        var FConsignPrice: String?,
        var fConsignAmount: String?,
        var FTaxAmount: String?,//税额
        var FTaxRate: String?,//税率
        var FUnitCost: String?,
        var FSourceBillNo: String?,//源单号
        var FStdCurrentHookAmount: String?,
        var FQtyYJ: String?,
        var fAuxTaxPrice: String?,
        var FDiscountPrice: String?,
        var FAmountNoTax: String?,
        var FCustItemNumber: String?,
        var FBOSQty: String?,
        var FCustItemModel: String?,
        var FEntryText2: String?,
        var FBOSPrice: String?,
        var FEntryNum5: String?,
        var FEntryNum6: String?,
        var fbillsumamounth: String?,
        var FAmountNoTaxNoDis: String?,
        var fyjsamounth: String?,//原价金额
        var FXJSAmountun: String?,
        var fempidname: String?,
        var FWGJQty: String?,//外购件数
        var FWGJAmount: String?,//外购金额
        var fwjsamounth: String?,//未结算金额
        var fItemIDName: String?,//产品名称
        var fyjsamounte: String?,
        var fDCStockIDname: String?,//仓库名称
        var fyjsamounteun: String?,
        var FCustItemName: String?,
        var FAuxPriceNoTax: String?,
        var fsupplyidname: String?,//供应商名称
        var fsupplyidnumber: String?,//供应商编码
        var fItemIDNumber: String?,//产品编码
        var fItemIDmodel: String?,//规格型号
        var fitemidhelpcode: String?,//助记码
        var fitemidnote: String?,//备注
        var FEquipmentNum: String?,
        var fcurrencyidname: String?,//币别名称
        var fsettleidname: String?,//结算方式
        var fauxqtydd: String?,//订单辅助数量
        var FAuxCommitQty: String?,//累计已收辅助数量
        var fauxcommitqtyun: String?,//订单未收数量
        var fVersion: String?,
        var fDate: String?,//日期
        var FFetchDate: FFetchDateBean?
    ) {

        // Holds the fetch date as its date text, a timezone name and an integer timezone_type.
        // None of the three is parsed or checked here.
        data class FFetchDateBean(
            var date: String?,
            var timezone: String?,
            var timezone_type: Int?
        )
    }
}
