package com.MibeNex.app.bean

data class ClientRelationDetailBean(
    var code: Int?,
    var result: ArrayList<ResultBean>?,
    var message: String?
) {
    data class ResultBean(
        var rownumber : String?,
        var FID : Int?,
        var FTypeID : Int?,
        var FInterID : Int?,
        var FIndex : Int?,

        var FDate : FDateBean?,
        var FBillerIDName: String?,
        var FType : String?,
        var FTxt1 : String?,
        var FTxt2 : String?,

        var FTxt3 : String?,
        var FTxt4 : String?,
        var FTxt5 : String?,
        var FTxt6 : String?,
        var FData : String?,

        var FIDSrc : Int?,
        var FTxt7 : String?,
        var FTxt8 : String?,
        var FTxt9 : String?,
        var FTxt10 : String?

    ){
        /**
         * Plain class, not data class: ResultBean equality and hashCode compare FDate by instance,
         * so equal date strings in separate objects still differ.
         */
        class FDateBean (
                var date : String?
        )
    }

}
