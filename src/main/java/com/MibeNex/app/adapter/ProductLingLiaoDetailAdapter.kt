/*
 * Binds one entry from SellOutListDetailBean to a row of labeled text views. The due quantity
 * (应发数量) and the issued quantity (实发数量) show in gray when issued does not exceed due, and in red
 * when it does.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductLingLiaoDetailAdapter(layoutResId: Int, data: MutableList<SellOutListDetailBean.ResultBean.EntryBean>?) :
    BaseQuickAdapter<SellOutListDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: SellOutListDetailBean.ResultBean.EntryBean) {
        val goodName = "品名：" + UIUtils.nullClear(item.fitemidname)
        val houseName = "仓库: " + UIUtils.nullClear(item.fdcstockidname)
        val wuliaoNo = "物料内码: " + UIUtils.nullClear(item.fitemidhelpcode)
        val wuliaoType = "物料类型: " + UIUtils.nullClear(item.FEntryText2)
        val entry = "序号: " + UIUtils.nullClear(item.FEntryID.toString() + "")
        val model = "物料型号: " + UIUtils.nullClear(item.fmodel)
        val orderNum = UIUtils.getNumBigDecimal(item.FAuxQtyMust)
        val actualNum = UIUtils.getNumBigDecimal(item.FAuxQty)

        // Both strings come from UIUtils.getNumBigDecimal. If either fails to parse, the
        // comparison below is a plain case-sensitive String.compareTo, unlike the ignoreCase
        // fallback in ProductInOrderDetailAdapter.
        val orderValue = orderNum.toBigDecimalOrNull()
        val actualValue = actualNum.toBigDecimalOrNull()
        // compare as numbers when both parse, otherwise fall back to text comparison
        val compareTo = if (orderValue != null && actualValue != null) orderValue.compareTo(actualValue)
            else orderNum.compareTo(actualNum)

        helper.setText(R.id.tv_model_p235, model)
        helper.setText(R.id.tv_wuliao_type_p235, wuliaoType)
        helper.setText(R.id.tv_wuliao_no_p235, wuliaoNo)
        helper.setText(R.id.tv_house_name_p235, houseName)
        helper.setText(R.id.tv_entry_p235, entry)
        helper.setText(R.id.tv_good_name_p235, goodName)
        // For example, due 5 and issued 5.00 give 0 and stay gray, while due 5 and issued 6 give
        // -1 and turn red. In text mode, due 10 against issued 9 compares 1 with 9, so the row
        // turns red.
        if (compareTo >= 0) {
            helper.setText(R.id.tv_order_num_p235, String.format("应发数量：%s", orderNum))
            helper.setTextColor(R.id.tv_order_num_p235, UIUtils.getColor(R.color.color_666666))
            helper.setText(R.id.tv_actual_num_p235, String.format("实发数量: %s", actualNum))
            helper.setTextColor(R.id.tv_actual_num_p235, UIUtils.getColor(R.color.color_666666))
        } else {
            // Both branches set text and color, so a recycled row drops any red left by a previous
            // item.
            helper.setText(R.id.tv_order_num_p235, String.format("应发数量：%s", orderNum))
            helper.setTextColor(R.id.tv_order_num_p235, UIUtils.getColor(R.color.red))
            helper.setText(R.id.tv_actual_num_p235, String.format("实发数量: %s", actualNum))
            helper.setTextColor(R.id.tv_actual_num_p235, UIUtils.getColor(R.color.red))
        }
    }
}
