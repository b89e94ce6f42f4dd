package com.MibeNex.app.bean

/**
 * Every field is nullable, so result may be null rather than empty.
 */
data class XLHInputListBean(var code:Int?,var message:String?,var result: ArrayList<ResultBean>?){
    /**
     * Each field may be null; callers must check before use.
     */
    data class ResultBean(var FID: Int?,var FTranType: Int?,var FStockID: Int?,var FInterID: Int?,var FEntryID: Int?,var FItemID: Int?,var FTime: String?,var FXLH: String?,var FQty: String?,var FTXT1: String?,var FTXT3: String?,var FUserName: String?,var fitemidname: String?,var fitemidfnumber: String?,var fmodel: String?)
}
