package com.MibeNex.app.bean

import java.io.Serializable

data class ComponyBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) : Serializable {
    /**
     * Must stay Serializable too, because serializing the outer bean also writes every list
     * element.
     */
    data class ResultBean(
        var fkey: String?,
        var fvalue: String?
    ) : Serializable
}
