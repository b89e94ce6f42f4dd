/*
 * Binds one stock movement record per row, showing item, warehouse, bill and date details with
 * inbound and outbound quantity, unit price and amount. The ningXin flag, read once at
 * construction, picks the wording and source field for three of the lines.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.CurrentStockDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 当前库存详情的适配器
 */
class CurrentStockDetailAdapter(layoutResId: Int, data: ArrayList<CurrentStockDetailBean.ResultBean>) : BaseQuickAdapter<CurrentStockDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    private var ningXin: Boolean  =UIUtils.isNingXinT()

    override fun convert(holder: BaseViewHolder, item: CurrentStockDetailBean.ResultBean) {
        // Only these three lines depend on the flag: ningXin shows part number, package and a
        // brand label, other setups show business type, model and an item-code label, and both
        // read fitemidhelpcode for the third line.
        var billTypeStr: String? = null
        var boxStr: String? = null
        var itemName :String? = null
        if (ningXin){
            billTypeStr = "原厂料号: ${UIUtils.nullClear(item.fitemidnumber)}"
            boxStr = "封装: ${UIUtils.nullClear(item.FChartNumber)}"
            itemName = "品牌"
        } else {
            billTypeStr = "业务类型: ${UIUtils.nullClear(item.fbilltypeidname)}"
            boxStr = "物料型号: ${UIUtils.nullClear(item.fmodel)}"
            itemName = "物料内码"
        }


        // The date line keeps the first ten characters of fdate.date, so that string must be at
        // least ten characters long when present; every other field goes through the UIUtils
        // formatters.
        holder.setText(R.id.tv_model_p277, boxStr)
                .setText(R.id.tv_good_name_p277, "品名：${UIUtils.nullClear(item.fitemidname)}")
                .setText(R.id.tv_wuliao_no_p277, "${itemName}: ${UIUtils.nullClear(item.fitemidhelpcode)}")
                .setText(R.id.tv_fstockidname_p277, "仓库：${UIUtils.nullClear(item.fstockidname)}")
                .setText(R.id.tv_ftrantypename_p277, "单据类型: ${UIUtils.nullClear(item.ftrantypename)}")
                .setText(R.id.tv_fbilltypeidname_p277, billTypeStr)
                .setText(R.id.tv_date_p277, "日期: ${UIUtils.nullClear(item.fdate?.date?.substring(0, 10))}")
                .setText(R.id.tv_fbillno_p277, "单号: ${UIUtils.nullClear(item.fbillno)}")
                .setText(R.id.tv_fbatchno_p277, "批号: ${UIUtils.nullClear(item.fbatchno)}")
                .setText(R.id.tv_finqty_p277, "入库数量: ${UIUtils.getNumBigDecimal(item.finqty)}")
                .setText(R.id.tv_finprice_p277, "入库单价: ${UIUtils.getPriceBigDecimal (item.finprice)}")
                .setText(R.id.tv_finamount_p277, "入库金额: ${UIUtils.getTotalBigDecimal(item.finamount)}")
                .setText(R.id.tv_foutqty_p277, "出库数量: ${UIUtils.getNumBigDecimal(item.foutqty.toString())}")
                .setText(R.id.tv_foutprice_p277, "出库单价: ${UIUtils.getPriceBigDecimal(item.foutprice.toString())}")
                .setText(R.id.tv_foutamount_p277, "出库金额: ${UIUtils.getTotalBigDecimal(item.foutamount.toString())}")

    }


}
