/*
 * Binds shelving records: convert builds labelled strings for date, bill, material, warehouse and
 * quantities, then writes them to the holder. A flag captured once from UIUtils.isLuBing decides
 * whether a remaining-quantity line is computed and shown.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class ShelfEditAdapter(layoutResId: Int, data: ArrayList<ShelfEditBean.ResultBean>) :
    BaseQuickAdapter<ShelfEditBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    private val luBing = UIUtils.isLuBing()
    override fun convert(holder: BaseViewHolder, item: ShelfEditBean.ResultBean) {
        // The remaining-quantity view is handled directly rather than through the chained setters
        // because its visibility and text depend on the flag.
        val tvOne = holder.getView<TextView>(R.id.tv_p176_surplus)
        val time = "时间: ${UIUtils.nullClear(item.fdate?.date?.substring(0, 10))}"
        val code = "单号: ${UIUtils.nullClear(item.fbillno)}"
        val num = "物料编码: ${UIUtils.nullClear(item.fitemidnumber)}"
        val name = "物料: ${UIUtils.nullClear(item.fitemidname)}"
        val model = "型号:  ${UIUtils.nullClear(item.fModel)}"
        val basicNum = "实收数量: ${UIUtils.getNumBigDecimal(item.fqty)}"
        val wuliaoType = "物料内码: ${UIUtils.nullClear(item.fitemidhelpcode)}"
        val houseType = "仓库: ${UIUtils.nullClear(item.fstockidname)}"
        val shelf = "操作数量: ${UIUtils.getNumBigDecimal(item.fysjqty)}"
        if (luBing) {
            // Both quantities pass through getNumBigDecimal and are parsed back into BigDecimal,
            // so the subtraction works on the formatted values; a received quantity of 10 and an
            // operated quantity of 4 leave 6.
            val qty=BigDecimal(UIUtils.getNumBigDecimal(item.fqty))
            val doneQty=BigDecimal(UIUtils.getNumBigDecimal(item.fysjqty))
            tvOne.visibility = View.VISIBLE
            val jian = UIUtils.getNumBigDecimal(qty.subtract(doneQty))
            tvOne.text = "剩余数量: $jian"
        } else {
            // Visibility is set in both branches so a recycled holder never keeps the state from
            // an earlier bind.
            tvOne.visibility = View.GONE
        }
        holder.setText(R.id.tv_p176_shelf_num, shelf)
            .setText(R.id.tv_p176_time, time)
            .setText(R.id.tv_p176_no, code)
            .setText(R.id.tv_p176_num, num)
            .setText(R.id.tv_p176_name, name)
            .setText(R.id.tv_p176_name_type, model)
            .setText(R.id.tv_p176_basic_num, basicNum)
            .setText(R.id.tv_p176_wuliao_type, wuliaoType)
            .setText(R.id.tv_p176_house, houseType)//仓库
    }
}
