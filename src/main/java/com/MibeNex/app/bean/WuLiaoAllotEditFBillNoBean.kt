/*
 * Models a response listing rows of bill number, integer ID and transaction type held as text.
 */
package com.MibeNex.app.bean

data class WuLiaoAllotEditFBillNoBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var fBillNo: String?,
        var FInterID: Int?,
        var FTranType: String?
    )
}
