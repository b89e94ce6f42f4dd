/*
 * Binds rows of a sales-order summary whose visible columns depend on a grouping code set through
 * fromGroupByText. convert first resolves thirteen descriptive strings. With no grouping ("")
 * every one is filled from the item, and with a known code only the grouped column is filled while
 * the rest show "***". Quantities, delivered and undelivered quantities and the two amounts are
 * written after the when block on every bind, so they appear under any grouping. The ningXin flag,
 * read at construction, only changes the caption of the material-number column.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrderSummaryListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellOrderSummaryListAdater(layoutResId: Int, data: ArrayList<SellOrderSummaryListBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<SellOrderSummaryListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Grouping code; the empty default means ungrouped, which fills every descriptive column.
     */
    private var groupStr: String = ""

    /**
     * Only stores the code; rows already on screen keep their old text until they are bound again.
     */
    fun fromGroupByText(indexStr: String) {
        groupStr = indexStr
    }

    private var ningXin = UIUtils.isNingXinT()

    override fun convert(hodler: BaseViewHolder, item: SellOrderSummaryListBean.ResultBean.OrderBean) {

        // Caption used for wlNum in the ungrouped view and in group "1".
        val itemNumberEntID =
            if (ningXin) {
                "原厂料号"
            } else {
                "物料代码"
            }

        // Each string starts empty, so a groupStr that the when does not match (for example "4" or
        // "6") leaves all thirteen columns blank rather than masked.
        var hpelpcode = ""
        var note = ""
        var clintName = ""
        var orderData = ""
        var orderNum = ""
        var wlNum = ""
        var wlName = ""
        var wlType = ""
        var sellPrice = ""
        var warehouse = ""
        var fversion = ""
        var seller = ""
        var fdatehf = ""
        // Example: with groupStr "8" only clintName becomes the customer label plus ftranidname,
        // and the other twelve descriptive columns read "***".
        when (groupStr) {
            "" -> {
                hpelpcode = "品牌：" + UIUtils.nullClear(item?.fitemidhelpcode)
                note = "助记码：" + UIUtils.nullClear(item?.fitemidnote)
                clintName = "客户：" + UIUtils.nullClear(item?.ftranidname)
                // Both dates keep the first ten characters of the nested date string; a null at
                // any step of the safe-call chain reaches nullClear as null.
                orderData =
                    "日期：" + UIUtils.nullClear(
                        item?.fDate?.date?.substring(
                            0,
                            10
                        )
                    )
                fdatehf = "交货：" + UIUtils.nullClear(item?.fDateJH?.date?.substring(0, 10))
                orderNum = "单号：" + UIUtils.nullClear(item?.fBillNo)
                wlNum = itemNumberEntID + "：" + UIUtils.nullClear(item?.fItemIDNumber)
                wlName = "物料名称：" + UIUtils.nullClear(item?.fItemIDName)
                wlType = "型号：" + UIUtils.nullClear(item?.fItemIDmodel)
                // Unlike the other amounts, the price goes through getTotalBigDecimal with an
                // extra argument of 6.
                sellPrice = "销售价1：" + UIUtils.getTotalBigDecimal(item?.fPrice, 6)
                warehouse = "仓库：" + UIUtils.nullClear(item?.fdcstockidname)
                fversion = "系列：" + UIUtils.nullClear(item?.fversion)
                seller = "业务员：" + UIUtils.nullClear(item?.fempidname)
            }
            "1" -> {//物料
                hpelpcode = "***"
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                // Reuses the same caption and value as the ungrouped view, so the grouped column
                // reads alike in both modes.
                wlNum = itemNumberEntID + "：" + UIUtils.nullClear(item?.fItemIDNumber)
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "***"
                seller = "***"
            }
            "2" -> { //业务员
                hpelpcode = "***"
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "***"
                seller = "业务员：" + UIUtils.nullClear(item?.fempidname)
            }
            "3" -> { //名称
                hpelpcode = "***"
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "物料名称：" + UIUtils.nullClear(item?.fItemIDName)
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "***"
                seller = "***"
            }
            "5" -> { //品牌
                // The help code keeps the caption it has in the ungrouped view, even though the
                // ningXin flag does not affect it.
                hpelpcode = "品牌：" + UIUtils.nullClear(item?.fitemidhelpcode)
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "***"
                seller = "***"
            }
            "7" -> { //系列
                hpelpcode = "***"
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "系列：" + UIUtils.nullClear(item?.fversion)
                seller = "***"
            }
            "8" -> { //客户
                hpelpcode = "***"
                note = "***"
                clintName = "客户：" + UIUtils.nullClear(item?.ftranidname)
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "***"
                fversion = "***"
                seller = "***"
            }
            "9" -> { //仓库
                hpelpcode = "***"
                note = "***"
                clintName = "***"
                orderData = "***"
                orderNum = "***"
                fdatehf = "***"
                wlNum = "***"
                wlName = "***"
                wlType = "***"
                sellPrice = "***"
                warehouse = "仓库：" + UIUtils.nullClear(item?.fdcstockidname)
                fversion = "***"
                seller = "***"
            }
        }


        // Every bind writes all eighteen TextViews, so a recycled row never keeps text from a
        // previous item or grouping.
        hodler.setText(R.id.tv_p517_hpelpcode, hpelpcode)
            .setText(R.id.tv_p517_note, note)
            .setText(R.id.tv_p517_client_name, clintName)
            .setText(R.id.tv_p517_order_data, orderData)
            .setText(R.id.tv_p517_order_num, orderNum)
            .setText(R.id.tv_p517_wl_num, wlNum)
            .setText(R.id.tv_p517_wl_name, wlName)
            .setText(R.id.tv_p517_wl_type, wlType)
            .setText(R.id.tv_p517_sell_price, sellPrice)
            .setText(R.id.tv_p517_warehouse, warehouse)
            .setText(R.id.tv_p517_fversion, fversion)
            .setText(R.id.tv_p517_seller, seller)
            .setText(R.id.tv_p517_fdatehf, fdatehf)
            .setText(R.id.tv_p517_sell_num, "数量：" + UIUtils.getNumBigDecimal(item?.fQty).toString())
            .setText(R.id.tv_p517_commitfqty, "已交：" + UIUtils.getNumBigDecimal(item?.fcommitqty).toString())
            .setText(R.id.tv_p517_uncommitfqty, "未交：" + UIUtils.getNumBigDecimal(item?.fcommitqtyun).toString())
            .setText(R.id.tv_p517_sell_total_price, "金额：" + UIUtils.getTotalBigDecimal(item?.fAllAmount).toString())
            .setText(R.id.tv_p517_umcommit_total_price, "未交金额：" + UIUtils.getTotalBigDecimal(item?.fAmountUnCommit).toString())

    }
}
