/*
 * Binds one production-in detail entry to a row of labeled text views, and colors the planned and
 * received quantities by how they compare. Both quantities go through UIUtils.getNumBigDecimal
 * first, and the comparison uses those display strings. Two flags read when the adapter is created
 * choose some label text and decide whether the fbomqty line is shown.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductInOrderDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductInOrderDetailAdapter(layoutResId: Int, data: MutableList<ProductInOrderDetailBean.ResultBean.EntryBean>?) :
    BaseQuickAdapter<ProductInOrderDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Both flags are read in field initializers, so they stay fixed for the adapter's lifetime.
     */
    private var liLaiDianYuan = UIUtils.isLiLaiDianYuan()
    private var beiXiang = UIUtils.isBeiXiang()

    override fun convert(helper: BaseViewHolder, item: ProductInOrderDetailBean.ResultBean.EntryBean) {
        // With beiXiang set, fitemidhelpcode is labeled 客户图号 and fmodel is labeled 库位. The values
        // come from the same fields either way.
        val snName = if (beiXiang) "客户图号：" else "物料内码："
        val modelName = if (beiXiang) "库位：" else "物料型号："
        val goodName = "物料名称：" + UIUtils.nullClear(item.fitemidname)
        val goodNumber = "物料代码：" + UIUtils.nullClear(item.fitemidnumber)
        val houseName = "仓库: " + UIUtils.nullClear(item.fdcstockidname)
        val wuliaoNo = snName + UIUtils.nullClear(item.fitemidhelpcode)
        val huojia = "货架号: " + UIUtils.nullClear(item.FXLH)
        val wuliaoType = "物料类型: " + UIUtils.nullClear(item.FEntryText2)
        val entry = "序号: " + UIUtils.nullClear(item.FEntryID.toString() + "")
        val model = modelName + UIUtils.nullClear(item.fmodel)
        val fupc = "内部单号: " + UIUtils.nullClear(item.FUPC)
        val fbomqty = "电芯用量: " + UIUtils.getNumBigDecimal(item.fBomqty)
        val fPlanNo = "计划单号: " + UIUtils.nullClear(item.FMOBillNo)
        val fnote = "备注: " + UIUtils.nullClear(item.FNote)
        val bao = "包数: " + UIUtils.getNumBigDecimal(item.FBOSQty2)
        val orderNum = UIUtils.getNumBigDecimal(item.FAuxQtyMust)
        val actualNum = UIUtils.getNumBigDecimal(item.FAuxQty)
        // toBigDecimalOrNull gives null for text that is not a plain number, and that null selects
        // the text fallback below.
        val orderValue = orderNum.toBigDecimalOrNull()
        val actualValue = actualNum.toBigDecimalOrNull()
        // compare as numbers when both parse, otherwise fall back to text comparison
        val compareTo = if (orderValue != null && actualValue != null) orderValue.compareTo(actualValue)
            else orderNum.compareTo(actualNum, ignoreCase = true)

        helper.setText(R.id.tv_model_p233, model)
        helper.setText(R.id.tv_fupc_p233, fupc)
        helper.setText(R.id.tv_wuliao_type_p233, wuliaoType)
        helper.setText(R.id.tv_wuliao_no_p233, wuliaoNo)
        helper.setText(R.id.tv_huojia_p233, huojia)
        helper.setText(R.id.tv_house_name_p233, houseName)
        helper.setText(R.id.tv_entry_p233, entry)
        helper.setText(R.id.tv_good_name_p233, goodName)
        helper.setText(R.id.tv_good_number_p233, goodNumber)
        helper.setText(R.id.tv_fbomqty_p233, fbomqty)
        helper.setText(R.id.tv_plan_no_p233, fPlanNo)
        helper.setText(R.id.tv_fnote_p233, fnote)
        helper.setText(R.id.tv_bao_p233, bao)
        // A result of zero or more means received does not exceed plan, so both quantities show
        // gray. For example, plan 10 and received 12 give -1, so both turn red. Plan 10.0 and
        // received 10 give 0, because BigDecimal.compareTo ignores scale. In the text fallback, 9
        // against 10 compares 9 with 1 first, so the row stays gray.
        if (compareTo >= 0) {
            helper.setText(R.id.tv_order_num_p233, String.format("计划数：%s", orderNum))
            helper.setTextColor(R.id.tv_order_num_p233, UIUtils.getColor(R.color.color_666666))
            helper.setText(R.id.tv_actual_num_p233, String.format("实收数: %s", actualNum))
            helper.setTextColor(R.id.tv_actual_num_p233, UIUtils.getColor(R.color.color_666666))
        } else {
            // Text and color are written in both branches, so a recycled row never keeps the color
            // of its previous item.
            helper.setText(R.id.tv_order_num_p233, String.format("计划数：%s", orderNum))
            helper.setTextColor(R.id.tv_order_num_p233, UIUtils.getColor(R.color.red))
            helper.setText(R.id.tv_actual_num_p233, String.format("实收数: %s", actualNum))
            helper.setTextColor(R.id.tv_actual_num_p233, UIUtils.getColor(R.color.red))
        }

        // fbomqty was already set above, so this block mainly decides visibility. Setting
        // visibility in both branches keeps a recycled row from inheriting the previous item's
        // state.
        if (liLaiDianYuan) {
            helper.setVisible(R.id.tv_fbomqty_p233, true)
            helper.setText(R.id.tv_fbomqty_p233, fbomqty)
        } else {
            helper.setVisible(R.id.tv_fbomqty_p233, false)
        }
    }
}
