/*
 * Binds each production-plan detail record to a row of a load-more list. The row shows model,
 * name, item number, order quantity and the unscheduled quantity FAuxCommitQtyUn, and the model
 * label switches on beiXiang.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PlanProductListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductPlanListDetailAdapter(layoutResId: Int, data: ArrayList<PlanProductListDetailBean.ResultBean>
) : BaseQuickAdapter<PlanProductListDetailBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {
    /**
     * Set once at construction from UIUtils.isBeiXiang(), so every row of one adapter uses the
     * same model label.
     */
    private val beiXiang: Boolean = UIUtils.isBeiXiang()
    override fun convert(helper: BaseViewHolder, item: PlanProductListDetailBean.ResultBean) {
        val xh: String = if (beiXiang) "库位：" else "物料型号："
        // Quantities pass through UIUtils.getNumBigDecimal before String.format puts them at %s,
        // so only the number varies per row.
        helper.setText(R.id.tv_model_p276, xh + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_good_name_p276, "品名：" + UIUtils.nullClear(item.fitemidname))
            .setText(
                R.id.tv_wuliao_no_p276,
                "物料内码: " + UIUtils.nullClear(item.fitemidfnumber)
            )
            .setText(R.id.tv_order_num_p276, String.format("订单数：%s", UIUtils.getNumBigDecimal(item.fauxqty)))
            .setText(
                R.id.tv_actual_num_p276, String.format(
                    "未排数: %s", UIUtils.getNumBigDecimal(
                        item.FAuxCommitQtyUn
                    )
                )
            )
    }
}
