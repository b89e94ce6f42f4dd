package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * 员工信息
 */
data class SellPersonBean(
    var code : Int?,
    var message : String ?,
    var result : ArrayList<ResultBean> ?,
) {

    /**
     * A separate type from SellOutRankSellerBean.ResultBean, so qualify it by outer class where
     * both are used.
     */
    data class ResultBean(
        var rownumber : String?,
        var FItemID : Int?,
        var FName : String ?,
        var FNumber : String ?,
        var fdepid : Int?,
        var fdeptidname : String?
    )

}
