/*
 * Binds each sales summary row into its list item with load-more support. As in the gross-margin
 * adapter, the group code set by fromGroupByText picks the descriptive fields. An empty code shows
 * all nine, a recognised code shows only its field and masks the rest with asterisks, and an
 * unknown non-empty code blanks them. The ningXin flag, read once per instance, changes only two
 * labels. Profit, shipped quantity and sales amount are written for every row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getTotalBigDecimal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 销售单汇总
 */
class SellOutSummaryListAdater(layoutResId: Int, data: ArrayList<SellOutSummaryListBean.ResultBean>) :
    BaseQuickAdapter<SellOutSummaryListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Evaluated once when the adapter is created; later changes are not picked up.
     */
    private val ningXin = UIUtils.isNingXinT()
    private var groupStr = ""
    /**
     * Stores the code read by convert; rows already on screen keep their old layout until they are
     * bound again.
     */
    fun fromGroupByText(indexStr: String) {
        groupStr = indexStr
    }
    override fun convert(holder: BaseViewHolder, item: SellOutSummaryListBean.ResultBean) {
        // The brand and material-code lines read the same fields in both modes. Only the labels
        // change, so under ningXin the helpcode field is labelled as brand, otherwise as client
        // part number.
        val pinpai: String
        val wuliaoma: String
        if (ningXin) {
            pinpai = "品牌"
            wuliaoma = "原厂料号"
        } else {
            pinpai = "客户料号"
            wuliaoma = "物料代码"
        }
        // Masking all nine fields first lets each case below overwrite just one. Together with the
        // other branches, this means every field is rewritten when a view holder is reused.
        if (groupStr != "") {
            //按分组显示时，其余字段以***占位
            holder.setText(R.id.tv_p510_xilie, "***")
                .setText(R.id.tv_p510_pinpai, "***")
                .setText(R.id.tv_p510_goods_num, "***")
                .setText(R.id.tv_p510_goods_house, "***")
                .setText(R.id.tv_p510_goods_name, "***")
                .setText(R.id.tv_p510_zhujima, "***")
                .setText(R.id.tv_p510_goods_size, "***")
                .setText(R.id.tv_p510_client, "***")
                .setText(R.id.tv_p510_seller, "***")
        }
        // Codes differ from SellOutMoneyAdater: here "8" shows the salesperson and "6" the
        // mnemonic code, while size and client have no case. For example, with groupStr "8" the
        // row shows only the salesperson line and asterisks elsewhere.
        when (groupStr) {
            "" -> {
                holder.setText(R.id.tv_p510_xilie, "系列: " + UIUtils.nullClear(item.fVersion))
                    .setText(R.id.tv_p510_pinpai, "${pinpai}: " + UIUtils.nullClear(item.fitemidhelpcode))
                    .setText(R.id.tv_p510_goods_num, "${wuliaoma}: " + UIUtils.nullClear(item.fItemIDNumber))
                    .setText(R.id.tv_p510_goods_house, "仓库: " + UIUtils.nullClear(item.fDCStockIDname))
                    .setText(R.id.tv_p510_goods_name, "物料名称: " + UIUtils.nullClear(item.fItemIDName))
                    .setText(R.id.tv_p510_zhujima, "助记码: " + UIUtils.nullClear(item.fitemidnote))
                    .setText(R.id.tv_p510_goods_size, "规格：" + UIUtils.nullClear(item.fItemIDmodel))
                    .setText(R.id.tv_p510_client, "客户：" + UIUtils.nullClear(item.fsupplyidname))
                    .setText(R.id.tv_p510_seller, "业务: " + UIUtils.nullClear(item.fempidname))
            }
            "5" -> {//品牌
                holder.setText(R.id.tv_p510_pinpai, "${pinpai}: " + UIUtils.nullClear(item.fitemidhelpcode))
            }
            "7" -> {//系列
                holder.setText(R.id.tv_p510_xilie, "系列: " + UIUtils.nullClear(item.fVersion))
            }
            "1" -> {//物料代码
                holder.setText(R.id.tv_p510_goods_num, "${wuliaoma}: " + UIUtils.nullClear(item.fItemIDNumber))
            }
            "3" -> {//物料名称
                holder.setText(R.id.tv_p510_goods_name, "物料名称: " + UIUtils.nullClear(item.fItemIDName))
            }
            "6" -> {//助记码
                holder.setText(R.id.tv_p510_zhujima, "助记码: " + UIUtils.nullClear(item.fitemidnote))
            }
            "8" -> {//业务员
                holder.setText(R.id.tv_p510_seller, "业务: " + UIUtils.nullClear(item.fempidname))
            }
            "2" -> {//仓库
                holder.setText(R.id.tv_p510_goods_house, "仓库: " + UIUtils.nullClear(item.fDCStockIDname))
            }
            else -> {//重置
                // Any other non-empty code blanks all nine fields, replacing the asterisks.
                holder.setText(R.id.tv_p510_xilie, "")
                    .setText(R.id.tv_p510_pinpai, "")
                    .setText(R.id.tv_p510_goods_num, "")
                    .setText(R.id.tv_p510_goods_house, "")
                    .setText(R.id.tv_p510_goods_name, "")
                    .setText(R.id.tv_p510_zhujima, "")
                    .setText(R.id.tv_p510_goods_size,"")
                    .setText(R.id.tv_p510_client,"")
                    .setText(R.id.tv_p510_seller,"")

            }
        }

        // These totals are written regardless of the group code.
        holder.setText(R.id.tv_p510_profit, "利润：" + item.fEntryNum2.getTotalBigDecimal())
            .setText(R.id.tv_p510_goods_stock, "实发数量：" + item.fAuxQty.getNumBigDecimal())
            .setText(R.id.tv_p510_goods_xstotal, "销售金额: " + item.fConsignAmount.getTotalBigDecimal())
    }
}
