/*
 * Holds a response made of a code, a message and a list of row records. Only the nested row type
 * implements Serializable, so single rows can be serialized but the whole response cannot.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.ArrayList

data class PickGoodsOrderListBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
) {
   /**
    * Every field is nullable. finterid, fsupplyid and fstatus are Int, and all other fields are
    * String.
    */
   data class ResultBean(
           var rownumber: String?,
           var finterid: Int?,
           var fbillno: String?,
           var fsupplyid: Int?,
           var ftime: String?,
           var fauxqty: String?,
           var fnote: String?,
           var fstkqty: String?,
           var fupc: String?, var fsecincommitqty: String?,
           var fdeptidname: String?, var fbilleridname: String?,
           var fhelpcode: String?, var fstatus: Int?,
         var fitemidname: String?,var fitemidmodel: String?,
         var fitemidnote: String?,var funitidname: String?,
         var ftranidname: String?
   ):Serializable
}
