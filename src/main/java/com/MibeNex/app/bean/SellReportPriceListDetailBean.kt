/*
 * Holds a sell report price list response: a status code and message wrapping a list of detail
 * rows, each row carrying item, customer item, unit, note and price fields. Every property is a
 * nullable var, so callers must handle null for any field.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Because result is nullable, an absent list and an empty list are separate cases.
 */
data class SellReportPriceListDetailBean(var code: Int?, var message: String?,
                                       var result: ArrayList<ResultBean>?) {
   /**
    * Prices, quantity and amount are strings and need parsing before arithmetic; only FInterID,
    * FEntryID and FItemID are numeric.
    */
   data class ResultBean(var fversion: String?,
                        var FOrderPrice: String?,
                        var fplanprice: String?,
                        var fChartNumber: String?,
                        var FCustItemNumber: String?,//客户物料代码
                        var FCustItemName: String?,//客户物料名称
                        var FCustItemModel: String?,//客户规格型号
                        var fitemidnumber: String?,//物料代码

                        var fitemidname: String?,//产品名称

                        var fmodel: String?,//规格型号
                        var fitemidhelpcode: String?,

                        var fitemidnote: String?,

                        var fUnitIDname: String?,//单位
                        var fNote: String?,//备注

                        var FInterID: Int?,
                        var FEntryID: Int?,
                        var FItemID: Int?,


                        var fAuxTaxPrice: String?,//价格
                        var fauxqty: String?,
                        var fAllAmount: String?
   )
}
