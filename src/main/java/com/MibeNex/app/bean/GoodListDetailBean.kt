package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Only result is non-null; code and message may be absent.
 */
data class GoodListDetailBean (
    var code :Int?,
    var message :String?,
    var result:ArrayList<ResultBean>

){
    /**
     * Only FOrderPrice is numeric; quantity and plan-price fields are strings and must be parsed
     * before arithmetic.
     */
    data class ResultBean(

        var FItemID :Int?,
        var FIsEquipment :Int?,
        var FName: String?,
        var FHelpCode: String?,
        var FNumber :String?,
        var FModel :String?,
        var FWWHghPrcMnyType :String?,
        var fplanprice :String?,
        var FOrderPrice :Double?,
        var fqtytruth :String?,
        var fztl :String?,
        var fqty: String?,
        var FNote :String?,
        var FVersion :String?,
        var FChartNumber :String?,

        )
}
