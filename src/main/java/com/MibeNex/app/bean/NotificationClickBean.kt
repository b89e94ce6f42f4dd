/*
 * Models a response with a numeric code, a message and a list of ResultBean records. Each record
 * holds text fields, ids and integer flags, and every property is nullable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class NotificationClickBean(
    var code: Int?,
    @JvmField var message: String?,
    @JvmField var result: ArrayList<ResultBean>?
) {
    fun getMessage() = message
    fun getResult() = result

    /**
     * Implements Serializable so a single record can go through Java serialization; the outer
     * wrapper does not.
     */
    data class ResultBean(
        var rownumber: String?,
        var FFunc: String?,
        @JvmField var FDate: String?,
        var FStationS: String?,
        @JvmField var FUserNameS: String?,
        var FPhoneD: String?,
        var FUserNameD: String?,
        var FNote: String?,
        @JvmField var FDesc1: String?,
        var fDesc2: String?,
        @JvmField var FDesc3: String?,
        var FDesc4: String?,
        var FDesc5: String?,
        @JvmField var FObjectIDName: String?,
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,
        @JvmField var FObjectID: Int?,
        @JvmField var FID: Int?,
        var fStatus: Int?,
        var FTopTZ: Int?,
        var FWxTZ: Int?,
        var FMailTZ: Int?
    ) : Serializable {
        val fDate: String? get() = FDate
        val fUserNameS: String? get() = FUserNameS
        val fDesc1: String? get() = FDesc1
        fun getFDesc3() = FDesc3
        val fObjectIDName: String? get() = FObjectIDName
        fun getFObjectID() = FObjectID
        fun getFID() = FID
    }
}
