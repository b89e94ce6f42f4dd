/*
 * Models a response that lists currency rows, each holding its exchange rate as a nullable string
 * rather than a number.
 */
package com.MibeNex.app.bean

data class CurrencyTypeBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var FCurrencyID: Int?,
        var fNumber: String?,
        var fName: String?,
        var FExchangeRate: String?
    )
}
