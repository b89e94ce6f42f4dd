package com.MibeNex.app.bean

import java.io.Serializable

/**
 * 关联物料实体类
 */
data class ProcessStartSecondBLPBean(
        var FIDBLP:Int?,
        var FNameBLP:String?,
        var FQtyBLP:String?
):Serializable
