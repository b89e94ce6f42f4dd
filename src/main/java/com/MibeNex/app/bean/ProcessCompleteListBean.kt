package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 *  说明 : 工序完工信息列表
 */
data class ProcessCompleteListBean(
    var code: Int?,
    var message: String?,

    var resultlps: ResultlpsBean?,
    var result: ArrayList<ResultBean>?,
    var resultyy: ArrayList<ResultyyBean>?,

    ) {




    /**
     * Not Serializable, so it must not be placed inside a serialized object.
     */
    data class ResultlpsBean(

        var totalFQtyLP: String?,
    )

    data class ResultyyBean(

        var Fqtyblpnr: String?,
    )

    /**
     * Serializable, unlike the outer bean and its other nested types. isSelect is the only
     * property with a default (1); every other field is nullable and has no default, so each must
     * be passed to the constructor.
     */
    data class ResultBean(
        var isSelect: Int = 1,

        var FName: String?,
        var FItemID: Int?,
        var FInterID: Int?,
        var FQtyLP: String?,
        var FDateSC: FDateSCBean?,
        var FHourYC: String?,
        var FHourSJ: String?,
        var FID: Int?,
        var fhourtt: String?,
        var fbillno: String?,
        var FSeqNo: String?,
        var FQtyBLP: String?,
        var Fqtyblpnr: String?,
        var FEntryText1: String?,
        var FEntryText2: String?,
        var FEntryText3: String?,
        var FEntryText4: String?,
        var FSubGroup: String?,
        var betweentime: String?,


        var ycremark: String?,
        var FItemIDNumber: String?,
        var FItemIDName: String?,
        var fphotopath: String?,
        var FShortName: String?,

        var FEmpName: String?,
        var FQtyDD: String?,
        var ftranidname: String?,
        var fmodel: String?,
        var FTxt3: String?,
        var FTxt4: String?,
        var FTxt5: String?,
        var FTxt6: String?,
        var flotno: String?,//批号


        var fnote: String?,
        var fcustorderno: String?,//客户订单号
        var fcustitemnumber: String?,//客户产品代号
        var extend: String?,


        var khFbillno: String?,
        var FHelpCode: String?,
        var factionname: String?,
        var kehufnumber: String?,
        var wlfname: String?,
        var wlfnumber: String?,
        var FNumber: String?,//物料编码
        var groupname: String?,//所属组别
        var kehuname: String?,//客户名称
        var FUPC: String?,//条码代码
        var FSCEmpcode: String?,//员工代码
        var FActionNo: Int?

        ) : Serializable {
        // Must stay Serializable because ResultBean holds it as a field. Serializing a ResultBean
        // whose FDateSC is non-null would otherwise throw NotSerializableException.
        data class FDateSCBean(

            var date: String?,
        ) : Serializable
    }
}
