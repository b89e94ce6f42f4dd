/*
 * Holds a nullable code, message and machine rows with model, department and employee names,
 * durable years and two wrapped dates.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class MachinesListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        var rownumber: String?,
        var FID: Int?,
        @JvmField var FName: String?,
        var FModel: String?,
        var FPurchaseDate: FPurchaseDateBean?,
        var FDurableYear: Int?,
        var FDepName: String?,
        var FEmpName: String?,
        var FGxName: String?,
        var FOfflineYear: FOfflineYearBean?
    ) {
        val fName: String? get() = FName
        /**
         * Keeps the purchase date as an unparsed string.
         */
        data class FPurchaseDateBean(
            var date: String?
        )

        /**
         * Same shape, for the offline year.
         */
        data class FOfflineYearBean(
            var date: String?
        )
    }
}
