/*
 * Mutable holder for a code, a message and a nullable list of rows.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ProductTypeListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    /**
     * Every row field may be null.
     */
    data class ResultBean(
        var rownumber: String?,
        var finterid: Int?,
        var fname: String?
    )
}
