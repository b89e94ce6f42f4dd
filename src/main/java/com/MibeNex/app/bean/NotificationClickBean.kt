package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class NotificationClickBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {

    /**
     * Only entries are Serializable; the outer bean is not, so serializing a whole response throws
     * NotSerializableException. Every field is nullable and needs a check before use.
     */
    data class ResultBean(
        var rownumber: String?,
        var FFunc: String?,
        var FDate: String?,
        var FStationS: String?,
        var FUserNameS: String?,
        var FPhoneD: String?,
        var FUserNameD: String?,
        var FNote: String?,
        var FDesc1: String?,
        var FDesc2: String?,
        var FDesc3: String?,
        var FDesc4: String?,
        var FDesc5: String?,
        var FObjectIDName: String?,
        var FInterID: Int?,
        var FEntryID: Int?,
        var FItemID: Int?,
        var FObjectID: Int?,
        var FID: Int?,
        var FStatus: Int?,
        var FTopTZ: Int?,
        var FWxTZ: Int?,
        var FMailTZ: Int?
    ) : Serializable
}
