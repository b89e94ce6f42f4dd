/*
 * Holds a response whose result list carries Serializable worker rows. Equality and hashing of a
 * row use only FName, FNumber and FSCEmpcode, so two rows that differ only in isSelect, address,
 * phone or row number count as equal in sets and maps.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.Objects

data class WorkerInfoBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
) {
    data class ResultBean(
        @JvmField var isSelect: Int = 1,
        var rownumber: String?,
        var FItemID: Int?,
        @JvmField var FName: String?,
        @JvmField var FNumber: String?,
        var FAddress: String?,
        var FPhone: String?,
        @JvmField var FSCEmpcode: String?
    ) : Serializable {
        /**
         * Because isSelect is a JvmField, Kotlin generates no getter for it, so these two methods
         * can supply isSelect() and setSelect(Int) without a signature clash.
         */
        fun isSelect() = isSelect
        fun setSelect(value: Int) { isSelect = value }
        val fName: String? get() = FName
        val fNumber: String? get() = FNumber
        val fSCEmpcode: String? get() = FSCEmpcode
        // Workers are considered equal by name, number and employee code only
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ResultBean

            if (FName != other.FName) return false
            if (FNumber != other.FNumber) return false
            if (FSCEmpcode != other.FSCEmpcode) return false

            return true
        }

        /**
         * Hashes the same three fields that equals compares, so equal rows get equal hashes;
         * Objects.hash accepts null fields.
         */
        override fun hashCode(): Int {
            return Objects.hash(FName, FNumber, FSCEmpcode)
        }
    }
}
