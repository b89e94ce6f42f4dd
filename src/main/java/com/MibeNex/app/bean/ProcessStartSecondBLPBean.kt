package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 关联物料实体类
 */
data class ProcessStartSecondBLPBean(
        var FIDBLP:Int?,
        var fNameBLP:String?,
        var fQtyBLP:String?
):Serializable
