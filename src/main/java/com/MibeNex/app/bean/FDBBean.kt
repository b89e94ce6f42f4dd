/*
 * Holds a code, a message and a list of account number and name pairs, all nullable.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class FDBBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var fAcctNumber: String?,
        var fAcctName: String?
    )
}
