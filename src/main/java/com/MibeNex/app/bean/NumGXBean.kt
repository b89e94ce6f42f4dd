/*
 * Holds a response code, a message and a list of entries, each with an item id, name, number,
 * model and version; entries compare by version alone.
 */
package com.MibeNex.app.bean

import java.util.ArrayList
import java.util.Objects

data class NumGXBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
) {

    data class ResultBean(
        var FItemID: Int?,
        @JvmField var GXName: String?,
        @JvmField var GXNumber: String?,
        @JvmField var FModel: String?,
        @JvmField var FVersion: String?
    ) {
        val gxName: String? get() = GXName
        val gxNumber: String? get() = GXNumber
        // Entries count as equal when they share the same version
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return other is ResultBean && FVersion == other.FVersion
        }

        /**
         * Hashes only FVersion so it agrees with equals. A hash set keeps one entry per version,
         * and all null versions share a single slot.
         */
        override fun hashCode(): Int {
            return Objects.hash(FVersion)
        }
    }

}
