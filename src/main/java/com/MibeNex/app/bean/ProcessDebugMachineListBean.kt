package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 工序查询   调试
 */
data class ProcessDebugMachineListBean(
        /*操作返回码   0:没有查询到机台记录   1:查询到机台记录  3:工序查询成功*/
        var code: Int?,
        /*机台记录,工序合集*/
        var result: ArrayList<ResultBean>?,
        /*提示信息*/
        var message: String?
) {

    /**
     * Every field is nullable, so a row missing from the response leaves that field null and
     * readers must check it. This row type is Serializable, but the enclosing bean is not.
     */
    data class ResultBean(
            /*行号*/
            var rownumber: String?,
            /*机台名*/
            var fname: String?,
            /*机台id*/
            var fid: String?,
            /*机台照片路径*/
            var fPhotoPath: String?,
            /*备注*/
            var fpauseyy: String?,
            /*节拍*/
            var fjth: String?,
            /*已投小时*/
            var fhour: String?,
            /* 最近开始时间 */
            var ftime: String?,
            /* 最近工序代码 */
            var fgxcode: String?,
            /* 最近工序名 */
            var fgxcodeName: String?,
            /*记录的id*/
            var fAction:Int?,
            /*记录的fuserid*/
            var fuserid:Int?
    ):Serializable

}
