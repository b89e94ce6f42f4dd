/*
 * Models a serializable response whose result is a list of string key and value pairs.
 */
package com.MibeNex.app.bean

import java.io.Serializable

data class ComponyBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
) : Serializable {
    data class ResultBean(
        @JvmField var fkey: String?,
        @JvmField var fvalue: String?
    ) : Serializable
}
