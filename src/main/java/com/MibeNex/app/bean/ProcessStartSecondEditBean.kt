/*
 * Holds one record for the third-level production start screen, and it is Serializable. Every
 * value arrives through nullable constructor parameters, and the class body copies each one into a
 * non-null property. Strings go through UIUtils.nullClear and a null Int becomes 0, so callers
 * read the properties without null checks. Six string fields carry @JvmField and are paired with
 * hand-written get/set functions, which gives Java callers both a field and accessor methods.
 */
package com.MibeNex.app.bean

import com.MibeNex.app.utils.UIUtils
import java.io.Serializable
import java.util.ArrayList

/**
 * 生产开工  三级开工界面   实体类
 */
class ProcessStartSecondEditBean(
        /*生产订单号名*/
        fName: String?,
        /*生产订单号id*/
        fItemID: Int?,
        /*耐高温库 库存*/
        fInterID: Int?,
        /*订单数量*/
        fQtyLP: String?,
        /*物料 id*/
        fID: Int?,
        /*生产订单号名*/
        fbillno: String?,
        /*生产订单号 id*/
        fSeqNo: String?,
        /*库存高温库 库存*/
        fQtyBLP: String?,
        /*已完工数量*/
        fqtyblpnr: String?,
        /*订单类型*/
        fEntryText1: String?,
        fEntryText2: String?,
        /*保留耐高温库*/
        ycremark: String?,
        /*成品code*/
        fItemIDNumber: String?,
        /*成品名*/
        fItemIDName: String?,
        /*物料助记码*/
        fShortName: String?,
        /*跟单员*/
        fEmpName: String?,
        /*请购数量*/
        fQtyDD: String?,
        /*采购员*/
        fHelpCode: String?,
        /*订单备注类型  例如：普通版*/
        wlfname: String?,
        /*物料供应类型  例如：采购*/
        wlfnumber: String?,
        /*物料code  例如：03.0100.00001* */
        FNumber: String?,
        /*客户物料号*/
        FUPC: String?,
        /*生产部负责人*/
        FSCEmpcode: String?,
        /*规格型号*/
        FEntryText3: String?,
        /*外销合同号*/
        FSubGroup: String?,
        /*投单日期  1900-01-01 00:00:00.000 */
        FActionTime: String?,
        /*最近操作记录最大值*/
        FActionNo: Int?,
        /*关联物料集合*/
        listBLP: List<ProcessStartSecondBLPBean>,
        /*开工标识*/
        FEntryText4: String?
) : Serializable {

    var fName: String = UIUtils.nullClear(fName)
    /**
     * The constructor parameters are plain parameters, not properties, so only these body
     * properties keep the values. Several property names differ in case from their parameters; for
     * example, fItemID is stored as FItemID.
     */
    var FItemID: Int = fItemID ?: 0
    var FInterID: Int = fInterID ?: 0
    @JvmField var fQtyLP: String = UIUtils.nullClear(fQtyLP)
    var FID: Int = fID ?: 0
    var fbillno: String = UIUtils.nullClear(fbillno)
    var FSeqNo: String = UIUtils.nullClear(fSeqNo)
    @JvmField var fQtyBLP: String = UIUtils.nullClear(fQtyBLP)
    @JvmField var fqtyblpnr: String = UIUtils.nullClear(fqtyblpnr)
    var FEntryText1: String = UIUtils.nullClear(fEntryText1)
    var FEntryText2: String = UIUtils.nullClear(fEntryText2)
    var ycremark: String = UIUtils.nullClear(ycremark)
    var FItemIDNumber: String = UIUtils.nullClear(fItemIDNumber)
    var FItemIDName: String = UIUtils.nullClear(fItemIDName)
    var FShortName: String = UIUtils.nullClear(fShortName)
    var fEmpName: String = UIUtils.nullClear(fEmpName)
    var FQtyDD: String = UIUtils.nullClear(fQtyDD)
    var FHelpCode: String = UIUtils.nullClear(fHelpCode)
    var wlfname: String = UIUtils.nullClear(wlfname)
    var wlfnumber: String = UIUtils.nullClear(wlfnumber)
    var FNumber: String = UIUtils.nullClear(FNumber)
    var FUPC: String = UIUtils.nullClear(FUPC)
    var FSCEmpcode: String = UIUtils.nullClear(FSCEmpcode)
    @JvmField var fEntryText3: String = UIUtils.nullClear(FEntryText3)
    @JvmField var fSubGroup: String = UIUtils.nullClear(FSubGroup)
    var FActionTime: String = UIUtils.nullClear(FActionTime)
    /**
     * A missing FActionNo becomes 0, so null gives 0 and 7 gives 7.
     */
    var fActionNo: Int = FActionNo ?: 0
    /**
     * This stores the same list reference that was passed in, and the non-null type means no
     * default is applied.
     */
    var listBLP: List<ProcessStartSecondBLPBean> = listBLP
    @JvmField var fEntryText4: String = UIUtils.nullClear(FEntryText4)

    fun getFQtyLP() = fQtyLP
    fun setFQtyLP(value: String) { fQtyLP = value }
    fun getFQtyBLP() = fQtyBLP
    fun setFQtyBLP(value: String) { fQtyBLP = value }
    fun getFqtyblpnr() = fqtyblpnr
    fun setFqtyblpnr(value: String) { fqtyblpnr = value }
    fun getFEntryText3() = fEntryText3
    fun setFEntryText3(value: String) { fEntryText3 = value }
    fun getFSubGroup() = fSubGroup
    fun setFSubGroup(value: String) { fSubGroup = value }
    fun getFEntryText4() = fEntryText4
    fun setFEntryText4(value: String) { fEntryText4 = value }


}
