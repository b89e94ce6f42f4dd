/*
 * Models one response holding a status code and message, a single total in resultlps, and lists of
 * ResultBean and ResultyyBean rows. All types are data classes with nullable constructor fields;
 * @JvmField fields are reached from Java as public fields, the rest through generated getters and
 * setters. Only ResultBean and its nested FDateSCBean implement Serializable.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

/**
 *  说明 : 工序完工信息列表
 */
data class ProcessCompleteListBean(
    @JvmField var code: Int?,
    @JvmField var message: String?,

    @JvmField var resultlps: ResultlpsBean?,
    @JvmField var result: ArrayList<ResultBean>?,
    @JvmField var resultyy: ArrayList<ResultyyBean>?,

    ) {




    data class ResultlpsBean(

        @JvmField var totalFQtyLP: String?,
    )

    data class ResultyyBean(

        var Fqtyblpnr: String?,
    )

    /**
     * Serializable, unlike the outer bean and its other nested types. Every field is nullable and
     * has no default, so each must be passed to the constructor; isSelect (1 unselected, 2
     * selected) starts at 1 in the body, as fastjson passes 0 for a constructor default.
     */
    data class ResultBean(
        var fName: String?,
        @JvmField var FItemID: Int?,
        var fInterID: Int?,
        var fQtyLP: String?,
        var fDateSC: FDateSCBean?,
        var fHourYC: String?,
        var fHourSJ: String?,
        @JvmField var FID: Int?,
        var fhourtt: String?,
        var fbillno: String?,
        var fSeqNo: String?,
        var fQtyBLP: String?,
        var fqtyblpnr: String?,
        var fEntryText1: String?,
        var fEntryText2: String?,
        @JvmField var FEntryText3: String?,
        @JvmField var FEntryText4: String?,
        @JvmField var FSubGroup: String?,
        var betweentime: String?,


        var ycremark: String?,
        var fItemIDNumber: String?,
        var fItemIDName: String?,
        @JvmField var fphotopath: String?,
        var fShortName: String?,

        var fEmpName: String?,
        var fQtyDD: String?,
        var ftranidname: String?,
        var fmodel: String?,
        var fTxt3: String?,
        var fTxt4: String?,
        var fTxt5: String?,
        var fTxt6: String?,
        var flotno: String?,//批号


        var fnote: String?,
        var fcustorderno: String?,//客户订单号
        var fcustitemnumber: String?,//客户产品代号
        var extend: String?,


        var khFbillno: String?,
        var fHelpCode: String?,
        var factionname: String?,
        var kehufnumber: String?,
        var wlfname: String?,
        var wlfnumber: String?,
        var fNumber: String?,//物料编码
        var groupname: String?,//所属组别
        var kehuname: String?,//客户名称
        @JvmField var FUPC: String?,//条码代码
        var FSCEmpcode: String?,//员工代码
        var FActionNo: Int?

        ) : Serializable {
        // Declared in the body, so equals, hashCode, toString and copy ignore it; a copied row
        // starts again at 1.
        @JvmField var isSelect: Int = 1
        // These read-only aliases expose the uppercase @JvmField fields under lower-camel names;
        // they have no backing field, so they always match the field they return, and fID and fid
        // both return FID.
        val fItemID: Int? get() = FItemID
        val fID: Int? get() = FID
        val fid: Int? get() = FID
        val fEntryText3: String? get() = FEntryText3
        val fEntryText4: String? get() = FEntryText4
        val fSubGroup: String? get() = FSubGroup
        val fUPC: String? get() = FUPC
        // Must be Serializable too, since ResultBean keeps one in fDateSC and serializing a row
        // with a non-null date would otherwise fail.
        data class FDateSCBean(

            var date: String?,
        ) : Serializable
    }
}
