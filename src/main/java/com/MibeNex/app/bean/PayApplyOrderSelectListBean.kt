/*
 * Models a paged list response: a top-level bean carries a status code, a message and a result,
 * and the result carries paging counts plus a list of row beans. Equality cascades down this tree.
 * The top-level and result beans compare every constructor field, and the result's list comparison
 * in turn calls each row's own equals. A row compares only eight of its fields, so its selection
 * flag and its other columns never affect equality. Each hashCode covers exactly the fields its
 * equals compares, which keeps the beans consistent inside hash-based collections.
 */
package com.MibeNex.app.bean

import java.io.Serializable
import java.util.Objects

data class PayApplyOrderSelectListBean(
        var code: Int?,
        var message: String?,
        var result: ResultBean?
) {
    //为了实现两个对象 同时具备相同的内容 但是地址不同 即使用 == 返回的是true
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayApplyOrderSelectListBean) return false

        if (code != other.code) return false
        if (message != other.message) return false
        // This delegates to ResultBean.equals and from there down to the rows. Two responses whose
        // rows match on the row key fields are therefore equal even when their isSelected values
        // differ.
        if (result != other.result) return false

        return true
    }

    //同时重写hashcode()方法
    override fun hashCode(): Int {
        // Fields are folded in with a multiplier of 31, and a null field counts as 0. For example,
        // code=1 with a null message and a null result gives (1*31+0)*31+0 = 961.
        var result1 = code?.hashCode() ?: 0
        result1 = 31 * result1 + (message?.hashCode() ?: 0)
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        return result1
    }

    data class ResultBean(
            var current_page: Int?,
            var last_page: Int?, //最后一页
            var limit: Int?, //每页条数
            var total: Int?, //共多少条
            var data: ArrayList<DataBean>?
    ) {
        //为了实现两个对象 同时具备相同的内容 但是地址不同 即使用 == 返回的是true
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResultBean) return false

            if (current_page != other.current_page) return false
            if (last_page != other.last_page) return false
            if (limit != other.limit) return false
            if (total != other.total) return false
            // ArrayList equality compares elements pairwise in order using DataBean.equals. The
            // same rows in a different order make two results unequal.
            if (data != other.data) return false

            return true
        }

        //同时重写hashcode()方法
        override fun hashCode(): Int {
            var result = current_page?.hashCode() ?: 0
            result = 31 * result + (last_page?.hashCode() ?: 0)
            result = 31 * result + (limit?.hashCode() ?: 0)
            result = 31 * result + (total?.hashCode() ?: 0)
            // The list hash is built from each element's DataBean.hashCode, so it follows the same
            // key fields as the list comparison above.
            result = 31 * result + (data?.hashCode() ?: 0)
            return result
        }


        /**
         * A row is Serializable, unlike the two enclosing beans. Its identity is defined only by
         * the eight fields checked in equals.
         */
        data class DataBean(
                var rownumber: String?,
                var fexplanation: String?,// 退货摘要
                var ftranname: String?,
                var ftrannumber: String?,
                var fcustname: String?,
                var fcustnumber: String?,
                var ftrantype: Int?,
                var fbillno: String?,
                var fbillnogs: String?,
                var fbillnodd: String?,
                var finterid: Int?,
                var fdate: FdateBean?,
                var fEntryIDSrc: Int?,
                var fitemidnumber: String?,
                var fitemidname: String?,
                var fmodel: String?,
                var funitidname: String?,
                var fqty: String?,
                var fprice: String?,
                var fentryexchangerate: String?,
                var fbillamount: String?,
                var fYJSAmount: String?,
                var fWJSAmount: String?,
                var FSJSAmount: String?,
                var FAuxName1: String?,
                var FText1: String?,
                var FText2: String?,
                var FText3: String?,
                var fskph: String?,
                var fbillnogsdd: String?,
                var ftaxrateh: String?,
                var FDZBZ: String?,
                var FDZRQ: String?,
                var FTaxRate: String?,
                var fUPC: String?,
                var FTaxAmount: String?,
                var FAmountNoTax: String?,
                var FSettleIDName: String?,
                var FDeptIDName: String?,
                var fbilldatejs: String?,
                var fbillcurrencyid: Int?,
                var fbillcurrencyidname: String?,
                var FEntryText1: String?,
                var FEntryText2: String?,
                var FEntryText3: String?
                , var fcustorderno: String?
                , var fempidname: String?

        ) : Serializable {
            // In the body, not the constructor: fastjson passes 0 for a constructor default, and rows
            // start unselected (2).
            var isSelected: Int = 2//是否选中

            override fun equals(o: Any?): Boolean {
                if (this === o) return true
                if (o == null || javaClass != o.javaClass) return false
                val dataBean = o as DataBean
                // Rows are equal when finterid, ftranname, ftrannumber, fbillno, fbillamount,
                // fYJSAmount, fWJSAmount and fUPC all match. Rows that differ only in, say, fqty,
                // fdate or isSelected are treated as the same row, so list lookups such as indexOf
                // or contains find a row regardless of its selection state.
                return if ((finterid == dataBean.finterid
                                && ftranname == dataBean.ftranname) && (ftrannumber == dataBean.ftrannumber) && (fbillno == dataBean.fbillno)
                        && (fbillamount == dataBean.fbillamount) && (fYJSAmount == dataBean.fYJSAmount) && (fWJSAmount == dataBean.fWJSAmount)
                        && (fUPC == dataBean.fUPC)) true else false
            }

            override fun hashCode(): Int {
                // This covers the same eight fields as equals, listed in a different order, which
                // does not affect consistency. Null fields contribute 0 to the hash.
                return Objects.hash(ftranname, ftrannumber, fbillno
                        , finterid, fbillamount, fYJSAmount
                        , fWJSAmount, fUPC)
            }

            data class FdateBean(
                    var date: String?
            ) : Serializable {
                //为了实现两个对象 同时具备相同的内容 但是地址不同 即使用 == 返回的是true
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is FdateBean) return false

                    if (date != other.date) return false

                    return true
                }

                //同时重写hashcode()方法
                override fun hashCode(): Int {
                    // A null date hashes to 0, so two FdateBeans with null dates are both equal
                    // and share the same hash.
                    return date?.hashCode() ?: 0
                }
            }
        }
    }
}
