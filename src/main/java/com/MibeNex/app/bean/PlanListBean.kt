/*
 * Holds a code, a message and a nullable list of rows, each pairing fid with fName.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class PlanListBean (
    var code:Int?,
    var message:String?,
    var result:ArrayList<ResultBean>?
) {
    data class ResultBean(
        var fid:Int?,
        var fName:String?
    )
}
