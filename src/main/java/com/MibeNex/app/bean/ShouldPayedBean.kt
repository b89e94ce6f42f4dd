package com.MibeNex.app.bean

import java.io.Serializable

/**
 * Every field is nullable, so callers must null-check each value.
 */
data class ShouldPayedBean(
        var code: Int?,
        var result: ResultBean?,
        var message: String?,
        var count: String?) {

    data class ResultBean(
            var order: ArrayList<OrderBean>?) {

        /**
         * Only OrderBean implements Serializable; the enclosing beans do not, so only individual
         * orders can be serialized.
         */
        data class OrderBean(
                var rownumber: String?,
                var ftextarap: String?,
                var ftrannumber: String?,
                var ftranname: String?,
                var fcurrencyidname: String?,
                var fsetidname: String?,
                var fdeptidname: String?,
                var fempidname: String?,
                var FShortName: String?,
                var FContact: String?,
                var fbalamount: String?) : Serializable

    }
}
