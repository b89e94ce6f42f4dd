/*
 * Holds a process-detail response made of a status code, a message and a list of result rows. Each
 * row carries bill numbers, IDs, quantities, item and product details, and two dates wrapped in
 * small holder classes. Every property is a nullable var, so any field may be absent or reassigned
 * after construction.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class ProcessDetailBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    /**
     * Quantities and percentages are kept as strings, so callers must parse them, and handle null
     * or unparsable values, before doing arithmetic.
     */
    data class ResultBean(
        var fBillNo: String?,
        var fBillNoGS: String?,
    //生产任务单号
        var fmoInterID: Int?,
        //计划完成日期
        var fDateJH: FDateJHBean?,
        //已报工数量
        var fQtyDD: String?,
        //当前容器已借数量
        var fQtyTL: String?,
        var fInterID: Int?,
        var fEntryID: Int?,
        //产品
        var FItemID: Int?,
        //计划数量
        var fQtyJH: String?,
        var FPercent: String?,
        //累积完工数量
        var fQtyLP: String?,
        //未报工数量
        var fQtyBLP: String?,
        //报废原因
        var fBLYY: String?,
        var fnote: String?,
        var FPercentLP: String?,
        var fEntryText1: String?,
        var fEntryText2: String?,
        var fEmpID: String?,
        var FDateJS: FDateJSBean?,
        //物料代码
        var fitemidnumber: String?,
        //物料名称
        var fitemidname: String?,
        //产品代码
        var fcpnumber: String?,
        //产品名称
        var fcpname: String?,
        //产品属性
        var fcpmodel: String?,
        //产品短代码
        var fcphelpcode: String?,
        //产品备注
        var fcpnote: String?,
        //单位
        var funitidname: String?,
        var funitgroupidname: String?
    ) {
        /**
         * Holds the date as a raw string in its own object; nothing here parses or checks its
         * format.
         */
        data class FDateJHBean(
            var date: String?
        )

        data class FDateJSBean(
            var date: String?
        )
    }
}
