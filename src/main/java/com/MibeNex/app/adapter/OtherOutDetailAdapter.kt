/*
 * Fills one material line of an outbound detail view, reusing the inbound detail bean type. Each
 * field goes to a captioned text view, and the BOM-usage line is shown or hidden by a flag read
 * once.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.OtherInDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The data list may be null and is passed unchanged to BaseQuickAdapter.
 */
class OtherOutDetailAdapter(layoutResId: Int, data: ArrayList<OtherInDetailBean.ResultBean>?) : BaseQuickAdapter<OtherInDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * This is evaluated once, at construction, so later changes in UIUtils.isLiLaiDianYuan() do
     * not affect rows bound afterwards.
     */
    private var liJia= UIUtils.isLiLaiDianYuan()
    override fun convert(helper: BaseViewHolder, item: OtherInDetailBean.ResultBean) {
        // Prices, amounts and quantities go through their own UIUtils formatters, and text goes
        // through nullClear. The chain ends by hiding the core-usage row when liJia is false.
        helper.setText(R.id.tv_shelffqty_p251, "货架数量：" + UIUtils.getNumBigDecimal(item.shelfFqty)).setText(R.id.tv_fnumber_p251, "物料代码：" + UIUtils.nullClear(item.fitemidnumber)).setText(R.id.tv_wuliao_no_p251, "物料内码：" + UIUtils.nullClear(item.fitemidhelpcode)).setText(R.id.tv_wuliao_name_p251, "物料名称：" + UIUtils.nullClear(item.fitemidname)).setText(R.id.tv_wuliao_model_p251, "型号：" + UIUtils.nullClear(item.fmodel)).setText(R.id.tv_cb_price_p251, "成本单价：" + UIUtils.getPriceBigDecimal(item.fauxprice)).setText(R.id.tv_cb_total_p251, "成本金额：" + UIUtils.getTotalBigDecimal(item.famount)).setText(R.id.tv_num_p251, "数量：" + UIUtils.getNumBigDecimal(item.fauxqty)).setText(R.id.tv_house_name_p251, "仓库：" + UIUtils.nullClear(item.fdcstockidname)).setText(R.id.tv_note_p251, "备注：" + UIUtils.nullClear(item.fnote))
            .setText(R.id.tv_dx_p251, "电芯用量：" + UIUtils.getNumBigDecimal(item.fBomqty))
            .setText(R.id.tv_shelf_p251, "货架号：" + UIUtils.nullClear(item.shelfFnumber))
            .setGone(R.id.tv_dx_p251,!liJia)
    }
}
