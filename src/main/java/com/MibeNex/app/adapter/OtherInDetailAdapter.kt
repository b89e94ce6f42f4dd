/*
 * Fills one material line of an inbound detail view. Each bean field is written to its own text
 * view behind a Chinese caption, and the BOM-usage line is shown or hidden by a flag read once.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherInDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OtherInDetailAdapter(layoutResId: Int, data: ArrayList<OtherInDetailBean.ResultBean>) : BaseQuickAdapter<OtherInDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * This is read once, when the adapter is built, so a later change in UIUtils.isLiLaiDianYuan()
     * does not reach rows bound afterwards.
     */
    private var liJia= UIUtils.isLiLaiDianYuan()
    override fun convert(helper: BaseViewHolder, item:OtherInDetailBean.ResultBean) {
        // Quantities, unit price and amount each go through their own UIUtils formatter, and text
        // fields go through UIUtils.nullClear. The chain ends by hiding the electric-core usage
        // row whenever liJia is false.
        helper.setText(R.id.tv_shelffqty_p239, "货架数量：" + UIUtils.getNumBigDecimal(item.shelfFqty)).setText(R.id.tv_fnumber_p239, "物料代码：" + UIUtils.nullClear(item.fitemidnumber)).setText(R.id.tv_wuliao_no_p239, "物料内码：" + UIUtils.nullClear(item.fitemidhelpcode)).setText(R.id.tv_wuliao_name_p239, "物料名称：" + UIUtils.nullClear(item.fitemidname)).setText(R.id.tv_wuliao_model_p239, "型号：" + UIUtils.nullClear(item.fmodel)).setText(R.id.tv_cb_price_p239, "成本单价：" + UIUtils.getPriceBigDecimal(item.fauxprice)).setText(R.id.tv_cb_total_p239, "成本金额：" + UIUtils.getTotalBigDecimal(item.famount)).setText(R.id.tv_num_p239, "数量：" + UIUtils.getNumBigDecimal(item.fauxqty)).setText(R.id.tv_house_name_p239, "仓库：" + UIUtils.nullClear(item.fdcstockidname)).setText(R.id.tv_note_p239, "备注：" + UIUtils.nullClear(item.fnote))
            .setText(R.id.tv_shelf_p239, "货架号：" + UIUtils.nullClear(item.shelfFnumber))
            .setText(R.id.tv_dx_p239, "电芯用量：" + UIUtils.getNumBigDecimal(item.fBomqty))
            .setGone(R.id.tv_dx_p239,!liJia)
    }
}
