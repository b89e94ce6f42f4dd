/*
 * Carries a status code, a nullable list of detail rows and a message, with every property a
 * nullable var. Each row nests its date inside a separate holder object.
 */
package com.MibeNex.app.bean

data class ClientRelationDetailBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    /**
     * Identifiers are Int?, while rownumber and every text field stay String?.
     */
    data class ResultBean(
        var rownumber : String?,
        var fid : Int?,
        var FTypeID : Int?,
        var FInterID : Int?,
        var FIndex : Int?,

        var fDate : FDateBean?,
        var fBillerIDName: String?,
        var fType : String?,
        var fTxt1 : String?,
        var fTxt2 : String?,

        var fTxt3 : String?,
        var fTxt4 : String?,
        var fTxt5 : String?,
        var fTxt6 : String?,
        var FData : String?,

        var FIDSrc : Int?,
        var FTxt7 : String?,
        var FTxt8 : String?,
        var FTxt9 : String?,
        var FTxt10 : String?

    ){
        /**
         * This is a plain class, not a data class, so equality compares object identity.
         */
        class FDateBean (
                var date : String?
        )
    }

}
