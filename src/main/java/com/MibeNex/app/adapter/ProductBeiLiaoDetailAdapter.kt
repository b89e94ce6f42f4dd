/*
 * Shows one material line of a production picking detail per row. Twelve labelled fields are
 * written: names, codes, model, unit and plan number go through nullClear, and the seven quantity
 * fields go through getNumBigDecimal. There is no conditional layout, so every row looks the same
 * apart from its values.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductBeiLiaoDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

class ProductBeiLiaoDetailAdapter(layoutResId: Int, data: ArrayList<ProductBeiLiaoDetailBean.ResultBean>) :
    BaseQuickAdapter<ProductBeiLiaoDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Each setText writes a different view, so the order of the calls does not affect the result.
     */
    override fun convert(helper: BaseViewHolder, item: ProductBeiLiaoDetailBean.ResultBean) {
        helper.setText(R.id.tv_wuliao_name_p355, "物料名称：" + UIUtils.nullClear(item.FItemIDName))
        helper.setText(R.id.tv_wuliao_no_p355, "物料代码：" + UIUtils.nullClear(item.FItemIDNumber))
        helper.setText(R.id.tv_fmodel_p355, "物料型号：" + UIUtils.nullClear(item.fmodel))
        // Quantity fields are formatted with getNumBigDecimal rather than nullClear, matching the
        // other count fields below.
        helper.setText(R.id.tv_fauxqty_p355, "数量：" + UIUtils.getNumBigDecimal(item.FAuxQty))
        helper.setText(R.id.tv_funit_p355, "单位：" + UIUtils.nullClear(item.FUnitIDName))
        helper.setText(R.id.tv_plan_p355, "计划单号：" + UIUtils.nullClear(item.FMOBillNo))
        helper.setText(R.id.tv_standard_p355, "标准数：" + UIUtils.getNumBigDecimal(item.FBOMQty))
        helper.setText(R.id.tv_need_p355, "需求数：" + UIUtils.getNumBigDecimal(item.FBOMQtyXQ))
        helper.setText(R.id.tv_yiling_p355, "已领数：" + UIUtils.getNumBigDecimal(item.FAuxCommitQty))
        helper.setText(R.id.tv_noling_p355, "未领数：" + UIUtils.getNumBigDecimal(item.FAuxCommitQtyUn))
        helper.setText(R.id.tv_nodiao_p355, "未调数：" + UIUtils.getNumBigDecimal(item.fbcommitqtyun))
        helper.setText(R.id.tv_zaizhi_p355, "在制数：" + UIUtils.getNumBigDecimal(item.FQtyZZ))
    }
}
