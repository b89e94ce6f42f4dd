/*
 * Models a response with code, message, total count and result rows, each holding item fields, a
 * nested date and a mutable selection flag.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

data class WuLiaoScanEditReChechBean(
    @JvmField val code: Int?,
    @JvmField val message: String?,
    @JvmField val totalCount: String?,
    @JvmField val result: ArrayList<ResultBean>?
) {
    fun getCode() = code
    fun getMessage() = message
    fun getTotalCount() = totalCount
    fun getResult() = result
    data class ResultBean(
        @JvmField var isSelected: Int = 0,
        val fid: Int?,
        val fentryid: Int?,
        val FTime: FTimeBean?,
        val fitemid: Int?,
        val finterid: Int?,
        val fitemidnumber: String?,
        val fitemidname: String?,
        val fModel: String?,
        val FEquipmentNum: String?,
        val fitemidhelpcode: String?,
        val fTxt2: String?,
        val fitemidnote: String?,
        val fCodeYC: String?,
        val fqty: String?,
    ) {
        /**
         * isSelected sits in the data-class constructor, so changing it alters equals and
         * hashCode.
         */
        fun setSelected(value: Int) { isSelected = value }
        data class FTimeBean(
            val date: String?
        )
    }
}
