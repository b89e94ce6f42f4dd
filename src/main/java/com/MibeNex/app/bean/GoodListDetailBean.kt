/*
 * Holds a response with a numeric code, a message and a list of item records carrying nullable
 * identifiers, names, prices and quantities.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * Only result is non-null, so construction must always supply a list, even an empty one.
 */
data class GoodListDetailBean (
    var code :Int?,
    var message :String?,
    var result:ArrayList<ResultBean>

){
    /**
     * Only fOrderPrice is a Double; the other price and quantity fields are strings and must be
     * parsed before arithmetic.
     */
    data class ResultBean(

        var fItemID :Int?,
        var fIsEquipment :Int?,
        var FName: String?,
        var fHelpCode: String?,
        var fNumber :String?,
        var fModel :String?,
        var fWWHghPrcMnyType :String?,
        var fplanprice :String?,
        var fOrderPrice :Double?,
        var fqtytruth :String?,
        var fztl :String?,
        var fqty: String?,
        var fNote :String?,
        var fVersion :String?,
        var fChartNumber :String?,

        )
}
