/*
 * Binds each production-in order to a list row: header fields become labeled text, FStatus becomes
 * an audit label, and the order's temp entries fill a nested two-column grid run by
 * ProductInListAdapterAdapter. Entries whose FRepHide is 1 are removed from the order's own temp
 * list before the grid is built, so binding changes the bean itself. The customer-number label is
 * chosen by a flag read once, when the adapter is created.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductInListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductInListAdapter(layoutResId: Int, data: ArrayList<ProductInListBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<ProductInListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * This is read only at construction, so a later change to the underlying setting does not
     * relabel the rows.
     */
    private var beiXiang = UIUtils.isBeiXiang()

    override fun convert(helper: BaseViewHolder, item: ProductInListBean.ResultBean.OrderBean) {
        val state: String
        // FStatus 0 gives 未审, 1 gives 已审, and any other value gives a single space. Because of
        // this, the state view is overwritten on every bind.
        when (item.FStatus) {
            0 -> state = "未审"
            1 -> state = "已审"
            else -> state = " "
        }
        val clientNumName = if (beiXiang) "客户图号：" else "客户料号："
        helper.setText(R.id.tv_p115_xt_num, "系统单号: " + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_p115_time,"时间: " + UIUtils.nullClear(item.fTime))
            .setText(R.id.tv_fauxqty_p115, "实收数量: ${UIUtils.getNumBigDecimal(item.fauxqty)}")
            .setText(R.id.tv_plan_no_p115, "计划单号: " + UIUtils.nullClear(item.FMOBillNo))
            .setText(R.id.tv_product_type_p115, "生产类型: " + UIUtils.nullClear(item.fbilltypeidname))
            .setText(R.id.tv_in_deparment_p115, "入库部门: " + UIUtils.nullClear(item.fdepartmentidfname))
            .setText(R.id.tv_fitemidnumber_p115, "物料代码: " + UIUtils.nullClear(item.fitemidfnumber))
            .setText(R.id.tv_fitemidname_p115, "物料名称: " + UIUtils.nullClear(item.fitemidfname))
            .setText(R.id.tv_tu_number_p115, "$clientNumName${UIUtils.nullClear(item.fitemidhelpcode)}")
            .setText(R.id.tv_stock_p115, "入库仓库: " + UIUtils.nullClear(item.FDCStockIDname))
            .setText(R.id.tv_p115_state, state)

        val temps = item.temp
        // A row with null or empty temp clears rv_p115_params and returns here.
        if (temps.isNullOrEmpty()) {
            // Dropping the adapter keeps a recycled row from showing the nested grid of the order
            // it was bound to before.
            helper.getView<RecyclerView>(R.id.rv_p115_params).adapter = null
            return
        }

        val iterator = temps.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.FRepHide == null) {
                continue
            }
            if (1 == next.FRepHide) {
                // Removal goes through the iterator and edits item.temp in place. A later rebind
                // of the same order finds these entries already gone, while an entry with a null
                // FRepHide is kept.
                iterator.remove()
            }
        }

        val mRvParamsDetail: RecyclerView = helper.getView(R.id.rv_p115_params)
        mRvParamsDetail.layoutManager = GridLayoutManager(context, 2)
        val adapter = ProductInListAdapterAdapter(R.layout.product_in_item_item_layout, temps)
        mRvParamsDetail.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
