/*
 * Holds an expenses detail result as a code, a message and a list of rows, where ids are Int but
 * quantity, price and amounts are kept as text.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ExpensesListDetailBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Every field is a nullable var, so callers must handle null for any column and parse FQty,
     * Fprice or the amounts before doing arithmetic.
     */
    data class ResultBean(
        var FBillID: Int?,
        var FEntryID: Int?,
        var FIndex: Int?,
        var FQty: String?,
        var Fprice: String?,

        var FBillAmountFor: String?,

        var FBillAmount: String?,

        var FBillNote: String?,

        var FCurrencyIDName: String?,

        var FInOutTypeIdNumber: String?,

        var FInOutTypeIdName: String?,

        var FSourceInterIDNumber: String?,
        var fcustidename: String?,
        var fdeptidename: String?,

        var fempidename: String?,
        var fsuppidename: String?,

        var FYJSAmountEUn: String?

    )
}
