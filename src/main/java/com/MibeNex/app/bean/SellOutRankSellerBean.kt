/*
 * Holds a seller sales-ranking response: a status code, a message, overall totals kept as strings,
 * and a list of rows.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class SellOutRankSellerBean(
    var code : Int ?,
    var result : ArrayList<ResultBean> ?,
    var message : String ?,
    var total : String ?, // 总的销货数量
    var fAuxQty : String ?,
) {

    /**
     * One ranked seller row; every value is nullable, and the quantities are strings.
     */
    data class ResultBean(
        var rownumber: String ?, // 编号
        var fempname : String?, // 销售人员姓名
        var fAuxQty : String?, // 数量
        var fEntryNum2 : String ?, // 体积
        var fConsignAmount : String ?, //值
        var fempid : Int ?,
    )
}
