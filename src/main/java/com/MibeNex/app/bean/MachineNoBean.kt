/*
 * Holds a nullable code, message and rows of row number, internal ID, ID and name.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class MachineNoBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var FInterID: Int?,
        var FID: String?,
        @JvmField var FName: String?
    ) {
        fun getFName() = FName
    }
}
