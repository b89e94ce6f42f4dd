package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 手机终端接口 查询检验单信息
 */
data class ProductInListBean(
    var code: Int?,
    var result: ResultBean?,
    var message: String?,           // 返回错误消息
    var searchcode: Int?,
    var searchmsg: String?,
    var total: String?,
    var qty: String?
) {

    /**
     * 接口成功
     */
    data class ResultBean(
        var order: ArrayList<OrderBean>?
    ) {

        /**
         * 每一笔检验单
         */
        data class OrderBean(

            var rownumber: String?,         // 顺号
            var FBillNoGS: String?,         // 检验单号
            var FMOBillNo: String?,         // 生产单号
            var fTime: String?,             // 时间
            var FDate: String?,             // 日期
            var fBillNo: String?,           // 单据号
            var FBillSumAmount: String?,    // 数量

            var finterid: Int?,             // 检验单单号
            var fupc: String?,              // 条码号/物料号码

            var famount: String?,   // 未领

            @JvmField var FStatus: Int?,      // 状态
            var fROB: Int?,         // 红蓝字
            var fStatusCS: Int?,    // 冲销状态

            var fauxqty: String?,           // 实收数量
            var fdepartmentidfname: String?,        // 车间名称
            var FDCStockIDname: String?,            // 调入仓库名称
            var fitemidhelpcode: String?,           // 物料助记码
            var fitemidfname: String?,              // 物料名称
            var fitemidfnumber: String?,            // 内部类型代码
            var fbilltypeidname: String?,           // 单据类型
            var fcustidname: String?,               // 供应商
            var fcustidnumber: String?,             // 产品型号代码

            var temp: ArrayList<TempBean>?          // 附加字段列表

        ) : Serializable {
            var fStatus: Int? get() = FStatus; set(value) { FStatus = value }

            /**
             * 附加字段列表
             */
            data class TempBean(
                var FRepCap: String?,   // 字段名称
                var FRepFld: String?,   // 字段
                var FRepHide: Int?,     // 隐藏列
                var FUnControl: Int?,   // 未控制
                var FRepMeg: Int?,      // 报告信息
                var fvalue: String?     // 值
            ) : Serializable
        }
    }
}
