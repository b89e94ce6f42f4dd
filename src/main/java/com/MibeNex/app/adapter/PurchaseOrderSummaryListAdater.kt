/*
 * Binds each row of a purchase order summary whose visible fields depend on a grouping code. The
 * code is passed in through fromGroupByText and stored. convert then reads it for every row, so
 * rows already on screen keep their old text until they are bound again. In convert, thirteen text
 * slots are filled by a when on that code and written to fixed views. The quantity and amount
 * fields are always shown from the item.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseOrderSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseOrderSummaryListAdater(layoutResId: Int, data: ArrayList<PurchaseOrderSummaryListBean.ResultBean.OrderBean>)
    : BaseQuickAdapter<PurchaseOrderSummaryListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Read once at construction. It only picks the label used for the item number.
     */
    private var ningXin = UIUtils.isNingXinT()
    // 用来接收传递进来的种类分组方式
    private var groupStr = ""

    /**
     * Stores the code and nothing else. No refresh is triggered here, so visible rows change only
     * on their next bind.
     */
    fun fromGroupByText(indexStr: String) {
        groupStr = indexStr
    }


    override fun convert(holder: BaseViewHolder, item: PurchaseOrderSummaryListBean.ResultBean.OrderBean) {
        // Label for the item number in slot bind1, used by group 1 and by the ungrouped case.
        val s = if (ningXin) {
            "原厂料号"
        } else {
            "物料代码"
        }
        // 用来接收转换过后的值
        var bind0 = ""
        // Slot numbers do not follow view order. For example, bind3 goes to the help-code view and
        // bind0 to the note view, as mapped in the final setText chain.
        var bind1 = ""
        var bind2 = ""
        var bind3 = ""
        var bind4 = ""
        var bind5 = ""
        var bind6 = ""
        var bind7 = ""
        var bind8 = ""
        var bind9 = ""
        var bind10 = ""
        var bind11 = ""
        var bind12 = ""
// 按分组方式决定各字段的显示内容，未知分组全部留空
        when (groupStr) {
//            物料代码
            "1" -> {
                // Grouped by item number: only bind1 carries data, and the other twelve slots show
                // *** as a placeholder.
                bind1 = s + "：" + UIUtils.nullClear(item.fItemIDNumber)
                bind0 = "***"
                bind3 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                bind8 = "***"
                bind9 = "***"
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
//            业务员
            "2" -> {
                // Group 2 keeps only the salesperson in bind10, which is shown in tv_p513_seller.
                bind10 = "业务员：" + UIUtils.nullClear(item.fempidname)
                bind0 = "***"
                bind3 = "***"
                bind1 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                bind8 = "***"
                bind9 = "***"
                bind11 = "***"
                bind12 = "***"
            }
            //            物料名称
            "3" -> {
                // Group 3 keeps only the item name in bind4, shown in tv_p513_wl_name.
                bind4 = "物料名称：" + UIUtils.nullClear(item.fItemIDName)
                bind0 = "***"
                bind3 = "***"
                bind1 = "***"
                bind2 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                bind8 = "***"
                bind9 = "***"
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
            "5" -> {
                // Group 5 shows fitemidhelpcode under the fixed label 品牌, whatever the ningXin
                // flag is.
                bind3 = "品牌：" + UIUtils.nullClear(item.fitemidhelpcode)
                bind0 = "***"
                bind1 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                bind8 = "***"
                bind9 = "***"
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
            //            系列
            "7" -> {
                bind0 = "***"
                bind3 = "***"
                bind1 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                // Group 7 keeps only fversion. Here the kept slot is set among the placeholders
                // rather than first, with the same result.
                bind7 = "系列：" + UIUtils.nullClear(item.fversion)
                bind8 = "***"
                bind9 = "***"
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
            "8" -> {
                bind0 = "***"
                bind3 = "***"
                bind1 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                // Group 8 keeps only the supplier in bind8, which ends up in the
                // tv_p513_client_name view.
                bind8 = "供应商：" + UIUtils.nullClear(item.fsupplyidname)
                bind9 = "***"
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
            "9" -> {
                bind0 = "***"
                bind3 = "***"
                bind1 = "***"
                bind2 = "***"
                bind4 = "***"
                bind5 = "***"
                bind6 = "***"
                bind7 = "***"
                bind8 = "***"
                // Group 9 keeps only the warehouse in bind9.
                bind9 = "仓库：" + UIUtils.nullClear(item.fdcstockidname)
                bind10 = "***"
                bind11 = "***"
                bind12 = "***"
            }
//            未分组
            "" -> {
                // The empty code is also the value before fromGroupByText is first called. It
                // fills all thirteen slots with real data.
                bind3 = "品牌：" + UIUtils.nullClear(item.fitemidhelpcode)
                bind0 = "助记码：" + UIUtils.nullClear(item.fitemidnote)
                bind1 = s + "：" + UIUtils.nullClear(item.fItemIDNumber)
                bind9 = "仓库：" + UIUtils.nullClear(item.fdcstockidname)
                // Only the first ten characters of the delivery date string are kept. A null
                // fDateHF or date gives null before substring runs.
                bind2 = "交货：" + UIUtils.nullClear(item.fDateHF?.date?.substring(0, 10))
                bind8 = "供应商：" + UIUtils.nullClear(item.fsupplyidname)
                bind4 = "物料名称：" + UIUtils.nullClear(item.fItemIDName)
                bind5 = "型号：" + UIUtils.nullClear(item.fItemIDmodel)
                // The first purchase price is formatted with getTotalBigDecimal plus an extra
                // argument of 6, unlike the other amounts in this row.
                bind6 = "采购价1：" + UIUtils.getTotalBigDecimal(item.fPrice, 6)
                bind7 = "系列：" + UIUtils.nullClear(item.fversion)
                bind10 = "业务员：" + UIUtils.nullClear(item.fempidname)
                // The order date is cut to ten characters the same way as the delivery date.
                bind11 = "日期：" + UIUtils.nullClear(item.fDate?.date?.substring(0, 10))
                bind12 = "单号：" + UIUtils.nullClear(item.fBillNo)
            }
        }
        // Slots reach views by their position in this chain, not by their number. The last four
        // fields come straight from the item and show under every grouping, including unmatched
        // codes.
        holder.setText(R.id.tv_p513_hpelpcode,bind3)
                .setText(R.id.tv_p513_note,bind0)
                .setText(R.id.tv_p513_wl_num,bind1)
                .setText(R.id.tv_p513_warehouse,bind9)
                .setText(R.id.tv_p513_fdatehf,bind2)
                .setText(R.id.tv_p513_client_name,bind8)
                .setText(R.id.tv_p513_wl_name,bind4)
                .setText(R.id.tv_p513_wl_type,bind5)
                .setText(R.id.tv_p513_sell_price,bind6)
                .setText(R.id.tv_p513_fversion,bind7)
                .setText(R.id.tv_p513_seller,bind10)
                .setText(R.id.tv_p513_order_data,bind11)
                .setText(R.id.tv_p513_order_num,bind12)



            .setText(R.id.tv_p513_sell_num, "数量：" + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_p513_sell_total_price, "金额：" + UIUtils.getTotalBigDecimal(item.fAllAmount))
            .setText(R.id.tv_p513_umcommit_total_price, "未交金额：" + UIUtils.getTotalBigDecimal(item.fAmountUnCommit))
            .setText(R.id.tv_p513_uncommit, "未交数量：" + UIUtils.getNumBigDecimal(item.fauxcommitqtyun))
    }
}
