/*
 * Holds a response made of a status code, a message, a count and a result wrapping a list of order
 * rows whose fields are all nullable strings.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class ShouldPayedBean(
        @JvmField var code: Int?,
        @JvmField var result: ResultBean?,
        @JvmField var message: String?,
        var count: String?) {
    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore it, and it
     * starts as null.
     */
    @JvmField var totalPrice: String? = null

    data class ResultBean(
            @JvmField var order: ArrayList<OrderBean>?) {

        data class OrderBean(
                var rownumber: String?,
                var ftextarap: String?,
                var ftrannumber: String?,
                @JvmField var ftranname: String?,
                var fcurrencyidname: String?,
                @JvmField var fsetidname: String?,
                var fdeptidname: String?,
                @JvmField var fempidname: String?,
                var FShortName: String?,
                @JvmField var FContact: String?,
                @JvmField var fbalamount: String?) : Serializable {
            /**
             * Read-only alias that returns FContact under a lowercase-initial name.
             */
            val fContact: String? get() = FContact
        }

    }
}
