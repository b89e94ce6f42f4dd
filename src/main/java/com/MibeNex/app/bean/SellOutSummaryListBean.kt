/*
 * A plain data holder for a response: a numeric code, an optional message and a list of row
 * records. Each row carries nullable ids, quantities, prices, amounts and names, plus a nested
 * fetch-date record. Every property is a mutable var, so whatever fills or reads these objects can
 * change them later. The generated equals, hashCode and copy use all constructor properties.
 */
package com.MibeNex.app.bean

/**
 * code and result are non-nullable, unlike message, so a Kotlin caller must supply both. result is
 * a mutable ArrayList that can gain or lose rows in place.
 */
data class SellOutSummaryListBean(var code: Int, var result: ArrayList<ResultBean>, var message: String?) {

    /**
     * Quantities, prices, amounts and rates are typed String? rather than numbers, so callers must
     * parse them and handle null or non-numeric text themselves. Only the eight id-like fields
     * near the top are Int?.
     */
    data class ResultBean(
            var rownumber: String?,
            var FInterID: Int?,
            var FEntryID: Int?,
            var FItemID: Int?,
            var FSourceEntryID: Int?,
            var FSourceTranType: Int?,
            var FSourceInterId: Int?,
            var FOrderEntryID: Int?,
            var fdcStockID: Int?,
            var fEntryNum2: String?,
            var FQty: String?,
            var FPrice: String?,
            var FAmount: String?,
            var FAuxPrice: String?,
            var fAuxQty: String?,
            var FAuxQtyMust: String?,
            var FConsignPrice: String?,
            var fConsignAmount: String?,
            var FTaxAmount: String?,
            var FTaxRate: String?,
            var FUnitCost: String?,
            var FSourceBillNo: String?,
            var FStdCurrentHookAmount: String?,
            var FQtyYJ: String?,
            var FAuxTaxPrice: String?,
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
            var fyjsamounth: String?,
            var FXJSAmountun: String?,
            var fempidname: String?,
            var FWGJQty: String?,

            var FWGJAmount: String?,
            var fwjsamounth: String?,
            var fItemIDName: String?,
            var fyjsamounte: String?,
            var fDCStockIDname: String?,

            var fyjsamounteun: String?,
            var FCustItemName: String?,
            var FAuxPriceNoTax: String?,
            var fsupplyidname: String?,
            var fsupplyidnumber: String?,

            var fItemIDNumber: String?,
            var fItemIDmodel: String?,
            var fitemidhelpcode: String?,
            var fitemidnote: String?,
            var FEquipmentNum: String?,

            var fcurrencyidname: String?,
            var fsettleidname: String?,
            var fauxqtydd: String?,
            var FAuxCommitQty: String?,
            var fauxcommitqtyun: String?,

            var fVersion: String?,
            var FFetchDate: FFetchDateBean?

    ) {

        // Keeps the date as text, alongside a timezone name and a numeric timezone type, with no
        // conversion to a date type. Each part may be null, as may FFetchDate itself.
        data class FFetchDateBean(
                var date: String?,
                var timezone: String?,
                var timezone_type: Int?
        )
    }
}
