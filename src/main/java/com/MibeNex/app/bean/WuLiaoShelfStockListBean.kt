/*
 * Holds a stock-list response as an integer code, nullable message and fAuxQty strings, and a
 * nullable list of row records.
 */
package com.MibeNex.app.bean

import java.io.Serializable

/**
 * result may be null as well as empty, and only the nested rows implement Serializable.
 */
data class WuLiaoShelfStockListBean(var code: Int, var result: ArrayList<ResultBean>?,
                                    var message: String?, var fAuxQty: String?) {
    /**
     * Every row field is nullable, FItemID included.
     */
    data class ResultBean(var rownumber: String?,
                          var fentrytext3: String?,
                          var fQty: String?,
                          var fitemidnumber: String?,
                          var fitemidname: String?,
                          var fmodel: String?,
                          var fitemidhelpcode: String?,
                          var fitemidnote: String?,
                          var funitidname: String?,
                          var FEquipmentNum: String?,
                          var fVersion: String?,
                          var FItemID: Int?) : Serializable
}
