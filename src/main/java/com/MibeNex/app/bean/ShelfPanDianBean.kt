package com.MibeNex.app.bean

import java.util.ArrayList
import java.util.Objects

data class ShelfPanDianBean(
    var code: Int?,
    var message: String?,
    var result: ArrayList<ResultBean>?
){
    data class ResultBean(
        var isSuccess : Int?=1,
        var FItemID :Int?=0,
        var FEntryID : Int?,
        var FShortNumber :String?,
        var FHelpCode :String?,
        var FModel :String?,
        var FName :String?,
        var FUnitIDName :String?,
        var FUnitGroupIDName :String?,
        var FNumber :String?,
        var FParentIDName :String?,
        var FAcctIDNumber :String?,
        var FdefaultlocName :String?,
        var fqty :String? = "0", //账面数
        var fbosqty:String? = "0", //分配数
        var FWWHghPrcMnyType: String?,
        var FBatchNo :String?

    ){
        /**
         * Equality uses FItemID alone, so rows for the same item with different batch or entry
         * compare equal, and sets or distinct() keep only one.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ResultBean

            if (FItemID != other.FItemID) return false

            return true
        }

        override fun hashCode(): Int {
            // Hashes only FItemID to stay consistent with equals.
            return Objects.hash(FItemID)
        }

        override fun toString(): String {
            return "ResultBean(isSuccess=$isSuccess, FItemID=$FItemID, FEntryID=$FEntryID, FShortNumber=$FShortNumber, FHelpCode=$FHelpCode, FModel=$FModel, FName=$FName, FUnitIDName=$FUnitIDName, FUnitGroupIDName=$FUnitGroupIDName, FNumber=$FNumber, FParentIDName=$FParentIDName, FAcctIDNumber=$FAcctIDNumber, FdefaultlocName=$FdefaultlocName, fqty=$fqty, fbosqty=$fbosqty, FWWHghPrcMnyType=$FWWHghPrcMnyType, FBatchNo=$FBatchNo)"
        }
    }
}
