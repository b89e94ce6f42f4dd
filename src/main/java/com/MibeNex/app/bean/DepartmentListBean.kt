package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Every field is nullable, so any key missing from the response stays null.
 */
data class DepartmentListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var FItemID: Int?,
        var FNumber: String?,
        var FName: String?
    )
}
