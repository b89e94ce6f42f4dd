package com.MibeNex.app.bean

/**
 * Every property is nullable and mutable, so callers must null-check code, message and result, and
 * must handle a result list that is empty.
 */
data class ProductBeiLiaoDetailBean(
    var code:Int?,
    var message:String?,
    var result:ArrayList<ResultBean>?
){
    /**
     * Quantity fields are Strings, not numbers, so any arithmetic must parse them first and handle
     * null, blank or non-numeric text.
     */
    data class ResultBean(
        var rownumber:String?,//流水号
        var FInterID:Int?,//备料单FInterID
        var FEntryID:Int?,//备料单FEntryID
        var FItemID:Int?,//物料FItemID
        var FUnitID:Int?,//计量单位FUnitID
        var FBOMQty:String?,//需求数量
        var FBOMQtyXQ:String?,//需求数量
        var FQty:String?,//提交库存
        var FCommitQty:String?,//可发货数量
        var FAuxQty:String?,//账面数量
        var FAuxCommitQty:String?,//实发数量
        var FAuxPrice:String?,//实际成本
        var FAmount:String?,//未完成数量
        var FNote:String?,//备注
        var FStkQty:String?,//库存数量
        var FXLH:String?,//序列号
        var FUPC:String?,//条码号
        var FMRPBomBillNo:String?,//BOM版本号
        var FMOInterID:Int?,//生产工单
        var FMOEntryID:Int?,//生产工单明细id
        var FMOBillNo:String?,//生产工单单号
        var FAuxCommitQtyUn:String?,//未提交数
        var fbcommitqtyun:String?,//未提交数
        var FQtyZZ:String?,//本次提交
        var fYcommitqtyun:String?,//本次已提交
        var FItemIDNumber:String?,//物料代码
        var FItemIDName:String?,//物料名称
        var fmodel:String?,//规格型号
        var fitemidhelpcode:String?,//助记码
        var fitemidnote:String?,//物料备注
        var FUnitIDName:String?,//计量单位
        var FSourceTranTypeName:String?,//生产工单源单类型
        var fscstockidname:String?//发货仓库
        )
}
