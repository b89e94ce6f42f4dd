/*
 * Binds each production-plan record to one row of a load-more RecyclerView list. BaseQuickAdapter
 * calls convert for every item it binds. convert first works out a short date, a review label and
 * an outstanding quantity from the record, then fills the row through chained setText calls. Two
 * labels switch on a flag read once when the adapter is built.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PlanProductListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class ProductPlanListAdapter(layoutResId: Int, data: ArrayList<PlanProductListBean.ResultBean>
) : BaseQuickAdapter<PlanProductListBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {

    /**
     * Read only when the adapter is constructed, so a later change in UIUtils.isBeiXiang() affects
     * rows only after a new adapter is created.
     */
    private val beiXiang: Boolean = UIUtils.isBeiXiang()
    override fun convert(helper: BaseViewHolder, item: PlanProductListBean.ResultBean) {
        // Safe calls keep a null fdate or date as null. A non-null date must have at least ten
        // characters for substring to succeed.
        val fdate = item.fdate?.date?.substring(0, 10)
        val status: String
        // Only fstatus equal to 1 yields "已审"; null, 0 or any other value yields "未审".
        status =
            if (null != item.fstatus && 1 == item.fstatus) "已审" else "未审"
        val wlno: String = if (beiXiang) "客户图号" else "客户料号"
        val xh: String = if (beiXiang) "库位：" else "物料型号："
        // The outstanding quantity is fauxqty minus fauxcommitqty, computed in BigDecimal: 100 and
        // 40 give 60. Both values must render as numeric text for the BigDecimal constructor.
        val unqty = UIUtils.getNumBigDecimal(
            BigDecimal(UIUtils.nullClear(item.fauxqty)).subtract(
                BigDecimal(
                    UIUtils.nullClear(item.fauxcommitqty)
                )
            )
        )
        // setText returns the holder, which lets the calls chain. tv_qty_p268 shows the raw
        // fauxqty, while tv_unqty_p268 shows the difference computed above.
        helper.setText(R.id.tv_time_p268, UIUtils.nullClear(fdate))
            .setText(R.id.tv_wlname_p268, "物料名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(
                R.id.tv_system_num_p268,
                "系统单号：" + UIUtils.nullClear(item.fbillno)
            )
            .setText(
                R.id.tv_supplier_name_p268,
                "供应商：" + UIUtils.nullClear(item.fsuppliername)
            )
            .setText(
                R.id.tv_wlfnumber_p268,
                "物料代码：" + UIUtils.nullClear(item.fitemidfnumber)
            )
            .setText(R.id.tv_other_p268, "备注：" + UIUtils.nullClear(item.fnote))
            .setText(R.id.tv_model_p268, xh + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_wlno_p268, "$wlno：" + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(
                R.id.tv_makename_p268,
                "制单人：" + UIUtils.nullClear(item.fbilleridname)
            )
            .setText(R.id.tv_qty_p268, "数量：" + UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(
                R.id.tv_product_type_p268,
                "生产类型：" + UIUtils.nullClear(item.FSCTypeName)
            )
            .setText(R.id.tv_unqty_p268, "未入库：$unqty")
            .setText(R.id.tv_state_p268, status)
    }

}
