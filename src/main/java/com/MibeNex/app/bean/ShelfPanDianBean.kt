/*
 * Models a reply whose rows are items to count against book stock, with book and allocated
 * quantities defaulting to "0". Row identity rests on the item id alone, so rows differing only in
 * batch or entry compare equal.
 */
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
        var fItemID :Int?=0,
        var fEntryID : Int?,
        var FShortNumber :String?,
        var fHelpCode :String?,
        var fModel :String?,
        var fName :String?,
        var fUnitIDName :String?,
        var FUnitGroupIDName :String?,
        var fNumber :String?,
        var FParentIDName :String?,
        var FAcctIDNumber :String?,
        var fdefaultlocName :String?,
        var fqty :String? = "0", //账面数
        var fbosqty:String? = "0", //分配数
        var fWWHghPrcMnyType: String?,
        var fBatchNo :String?

    ){
        /**
         * Only fItemID is compared, and a null id equals another null id, so copies with changed
         * quantities stay equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ResultBean

            if (fItemID != other.fItemID) return false

            return true
        }

        override fun hashCode(): Int {
            // Hashes the same single field as equals, keeping sets and maps consistent with it.
            return Objects.hash(fItemID)
        }

        /**
         * Labels most fields with a capital F, whatever the property's own spelling.
         */
        override fun toString(): String {
            return "ResultBean(isSuccess=$isSuccess, FItemID=$fItemID, FEntryID=$fEntryID, FShortNumber=$FShortNumber, FHelpCode=$fHelpCode, FModel=$fModel, FName=$fName, FUnitIDName=$fUnitIDName, FUnitGroupIDName=$FUnitGroupIDName, FNumber=$fNumber, FParentIDName=$FParentIDName, FAcctIDNumber=$FAcctIDNumber, FdefaultlocName=$fdefaultlocName, fqty=$fqty, fbosqty=$fbosqty, FWWHghPrcMnyType=$fWWHghPrcMnyType, FBatchNo=$fBatchNo)"
        }
    }
}
