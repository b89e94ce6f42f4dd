/*
 * Renders purchase-in summary rows whose visible fields depend on a grouping key set through
 * fromGroupByText. convert starts ten fields as a "***" mask and fills only those that belong to
 * the current grouping. It always writes the received quantity and the document amount. convert
 * reads the key on every bind, so rows that are already bound keep their old text until they are
 * rebound. The empty default key shows the full ungrouped detail.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseInSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getTotalBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseInSummaryListAdater(layoutResId: Int, data: ArrayList<PurchaseInSummaryListBean.ResultBean>) :
    BaseQuickAdapter<PurchaseInSummaryListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PurchaseInSummaryListBean.ResultBean) {

        val create02 = ningXin
        val customNameID = if (create02) {
            "品牌"
        } else {
            "客户料号"
        }
        val stockNumTitle = if (create02) "原厂料号" else "物料代码"

        // Every masked field is written on each bind, so a recycled holder never keeps text from
        // the row it showed before.
        var tvDate = "***"
        var tvGoodsName = "***"
        var tvGoodsNum = "***"
        var tvGoodsSize = "***"
        var tvHouse = "***"
        var tvPinPai = "***"
        var tvXiLie = "***"
        var tvMuZhiMa = "***"
        var tvClient = "***"
        var tvProfit = "***"
        // Each numbered key unmasks one field: "1" the number, "2" the warehouse, "3" the name,
        // "5" the help code, "6" the note, "7" the version and "9" the supplier. "8" leaves all
        // ten fields masked. "4" or any other unlisted key blanks all ten.
        when (groupStr) {
            "" -> {
                // The safe call passes null to nullClear when fDate is null. A non-null date
                // shorter than ten characters makes substring throw.
                tvDate = nullClear(item.fDate?.substring(0, 10))
                tvPinPai = "系列: ${nullClear(item.fVersion)}"
                tvXiLie = "$customNameID: ${nullClear(item.fitemidhelpcode)}"
                tvHouse = "仓库: ${nullClear(item.fDCStockIDname)}"
                tvGoodsNum = "$stockNumTitle: ${nullClear(item.fItemIDNumber)}"
                tvGoodsName = "物料名称: ${nullClear(item.fItemIDName)}"
                tvMuZhiMa = "助记码: ${nullClear(item.fitemidnote)}"
                tvGoodsSize = "规格：${nullClear(item.fItemIDmodel)}"
                tvClient = "供应商：${nullClear(item.fsupplyidname)}"
                // Date, size and purchase price appear only in the ungrouped case. The price is
                // formatted through getTotalBigDecimal with 6 as its second argument.
                tvProfit = "采购价：${getTotalBigDecimal(item.fAuxTaxPrice, 6)}"
            }
            "1" -> {
                tvGoodsNum = "$stockNumTitle: ${nullClear(item.fItemIDNumber)}"
            }
            "2" -> {
                tvHouse = "仓库: ${nullClear((item.fDCStockIDname))}"

            }
            "3" -> {
                tvGoodsName = "物料名称: ${nullClear((item.fItemIDName))}"
            }
            "5" -> {
                tvXiLie = "$customNameID: ${nullClear((item.fitemidhelpcode))}"
            }
            "6" -> {
                tvMuZhiMa = "助记码: ${nullClear((item.fitemidnote))}"

            }
            "7" -> {
                tvPinPai = "系列: ${nullClear((item.fVersion))}"
            }
            "8" -> {

            }
            "9" -> {
                tvClient = "供应商：${nullClear(item.fsupplyidname)}"

            }
            else -> {
                // 未知的分组方式时清空显示
                tvDate = ""
                tvGoodsName = ""
                tvGoodsNum = ""
                tvGoodsSize = ""
                tvHouse = ""
                tvPinPai = ""
                tvXiLie = ""
                tvMuZhiMa = ""
                tvClient = ""
                tvProfit = ""
            }
        }
        // The series and help-code texts cross over: tvXiLie goes into tv_p529_pinpai and tvPinPai
        // into tv_p529_xilie.
        holder.setText(R.id.tv_p529_fdate, tvDate)
                .setText(R.id.tv_p529_goods_name, tvGoodsName)
                .setText(R.id.tv_p529_zhujima, tvMuZhiMa)
                .setText(R.id.tv_p529_goods_size, tvGoodsSize)
                .setText(R.id.tv_p529_goods_house, tvHouse)
                .setText(R.id.tv_p529_pinpai, tvXiLie)
                .setText(R.id.tv_p529_goods_num, tvGoodsNum)
                .setText(R.id.tv_p529_xilie, tvPinPai)
                .setText(R.id.tv_p529_client, tvClient)
                .setText(R.id.tv_p529_profit, tvProfit)

                .setText(R.id.tv_p529_goods_stock, "实收数量：${getNumBigDecimal(item.fAuxQty)}")
                .setText(R.id.tv_p529_goods_xstotal, "单据金额: ${getTotalBigDecimal(item.fConsignAmount)}")

    }

    /**
     * Holds the key that convert switches on. The empty string selects the full detail branch.
     */
    private var groupStr = ""

    /**
     * 对单据的分组进行关联
     */
    fun fromGroupByText(indexStr: String) {
        // The key is stored as given, with no check, so an unknown value blanks the grouped fields
        // on every later bind.
        this.groupStr = indexStr
    }


    private val ningXin = UIUtils.isNingXinT()
}
