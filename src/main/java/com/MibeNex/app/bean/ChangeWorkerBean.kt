/*
 * Holds a response code, message and a list of ResultBean rows; every field except fgxcode is
 * nullable, so callers must handle missing values.
 */
package com.MibeNex.app.bean

import java.util.ArrayList

/**
 * 切换人员的bean
 * */
data class ChangeWorkerBean(
        val code: Int?,
        val message: String?,
        val result: ArrayList<ResultBean>?
){
    data class ResultBean(
            val FID: Int?,
            val fUserID: Int?,
            val fName: String?,
            val FSID: String?,
            val FForbidden: Int?,
            val fempcode: String?,
            val fempname: String?,
            val fempgroup: String?,
            val fgxcode:String
    )
}
