package com.MibeNex.app.bean

import java.util.ArrayList
import java.util.Objects

data class NumGXBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {

    data class ResultBean(
        var FItemID: Int?,
        var GXName: String?,
        var GXNumber: String?,
        var FModel: String?,
        var FVersion: String?
    ) {
        // Entries count as equal when they share the same version
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            // Two null versions also count as equal; FItemID and names are ignored.
            return other is ResultBean && FVersion == other.FVersion
        }

        /**
         * Hashes FVersion alone to match equals.
         */
        override fun hashCode(): Int {
            return Objects.hash(FVersion)
        }
    }

}
