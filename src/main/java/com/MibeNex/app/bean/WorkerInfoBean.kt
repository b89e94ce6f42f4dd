package com.MibeNex.app.bean

import java.io.Serializable
import java.util.Objects

data class WorkerInfoBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean?>?
) {
    data class ResultBean(
        var isSelect: Int = 1,
        var rownumber: String?,
        var FItemID: Int?,
        var FName: String?,
        var FNumber: String?,
        var FAddress: String?,
        var FPhone: String?,
        var FSCEmpcode: String?
    ) : Serializable {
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

        override fun hashCode(): Int {
            // Hashes exactly the fields equals compares, so equal workers share a hash. Null
            // fields are allowed.
            return Objects.hash(FName, FNumber, FSCEmpcode)
        }
    }
}
