/*
 * Holds an employee list response: a status code, a message, and rows with each employee's item
 * id, name, number and department.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * 员工信息
 */
data class SellPersonBean(
    @JvmField var code : Int?,
    @JvmField var message : String ?,
    @JvmField var result : ArrayList<ResultBean> ?,
) {

    data class ResultBean(
        var rownumber : String?,
        @JvmField var FItemID : Int?,
        @JvmField var FName : String ?,
        @JvmField var FNumber : String ?,
        var fdepid : Int?,
        var fdeptidname : String?
    ) {
        val fItemID: Int? get() = FItemID
        val fName: String? get() = FName
        val fNumber: String? get() = FNumber
    }

}
