/*
 * Models a department list response: a code, a message and department rows.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class DepartmentListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var fItemID: Int?,
        var FNumber: String?,
        @JvmField var FName: String?
    ) {
        /**
         * Reads FName, exposing it under a lowercase Kotlin name.
         */
        val fName: String? get() = FName
    }
}
