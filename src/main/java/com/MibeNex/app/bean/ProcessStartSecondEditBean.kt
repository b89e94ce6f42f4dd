package com.MibeNex.app.bean

import com.MibeNex.app.utils.UIUtils
import java.io.Serializable
import java.util.ArrayList

/**
 * 生产开工  三级开工界面   实体类
 */
class ProcessStartSecondEditBean(
        /*生产订单号名*/
        FName: String?,
        /*生产订单号id*/
        FItemID: Int?,
        /*耐高温库 库存*/
        FInterID: Int?,
        /*订单数量*/
        FQtyLP: String?,
        /*物料 id*/
        FID: Int?,
        /*生产订单号名*/
        fbillno: String?,
        /*生产订单号 id*/
        FSeqNo: String?,
        /*库存高温库 库存*/
        FQtyBLP: String?,
        /*已完工数量*/
        Fqtyblpnr: String?,
        /*订单类型*/
        FEntryText1: String?,
        FEntryText2: String?,
        /*保留耐高温库*/
        ycremark: String?,
        /*成品code*/
        FItemIDNumber: String?,
        /*成品名*/
        FItemIDName: String?,
        /*物料助记码*/
        FShortName: String?,
        /*跟单员*/
        FEmpName: String?,
        /*请购数量*/
        FQtyDD: String?,
        /*采购员*/
        FHelpCode: String?,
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
        listBLP: ArrayList<ProcessStartSecondBLPBean>,
        /*开工标识*/
        FEntryText4: String?
) : Serializable {

    /**
     * Constructor arguments may be null, but these properties are non-null. Each string goes
     * through UIUtils.nullClear. This is a plain class, not a data class, so equals compares
     * identity.
     */
    var FName: String = UIUtils.nullClear(FName)
    /**
     * A null id becomes 0, so a missing id and a real 0 look the same.
     */
    var FItemID: Int = FItemID ?: 0
    var FInterID: Int = FInterID ?: 0
    var FQtyLP: String = UIUtils.nullClear(FQtyLP)
    var FID: Int = FID ?: 0
    var fbillno: String = UIUtils.nullClear(fbillno)
    var FSeqNo: String = UIUtils.nullClear(FSeqNo)
    var FQtyBLP: String = UIUtils.nullClear(FQtyBLP)
    var Fqtyblpnr: String = UIUtils.nullClear(Fqtyblpnr)
    var FEntryText1: String = UIUtils.nullClear(FEntryText1)
    var FEntryText2: String = UIUtils.nullClear(FEntryText2)
    var ycremark: String = UIUtils.nullClear(ycremark)
    var FItemIDNumber: String = UIUtils.nullClear(FItemIDNumber)
    var FItemIDName: String = UIUtils.nullClear(FItemIDName)
    var FShortName: String = UIUtils.nullClear(FShortName)
    var FEmpName: String = UIUtils.nullClear(FEmpName)
    var FQtyDD: String = UIUtils.nullClear(FQtyDD)
    var FHelpCode: String = UIUtils.nullClear(FHelpCode)
    var wlfname: String = UIUtils.nullClear(wlfname)
    var wlfnumber: String = UIUtils.nullClear(wlfnumber)
    var FNumber: String = UIUtils.nullClear(FNumber)
    var FUPC: String = UIUtils.nullClear(FUPC)
    var FSCEmpcode: String = UIUtils.nullClear(FSCEmpcode)
    var FEntryText3: String = UIUtils.nullClear(FEntryText3)
    var FSubGroup: String = UIUtils.nullClear(FSubGroup)
    var FActionTime: String = UIUtils.nullClear(FActionTime)
    /**
     * A null count becomes 0, so readers cannot tell "no record" from an actual 0.
     */
    var FActionNo: Int = FActionNo ?: 0
    /**
     * This stores the caller's list itself, not a copy. The List type only hides mutators, so
     * changes the caller makes still show here.
     */
    var listBLP: List<ProcessStartSecondBLPBean> = listBLP
    var FEntryText4: String = UIUtils.nullClear(FEntryText4)


}
