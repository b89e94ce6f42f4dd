/*
 * Binds each order from ProductLingLiaoListBean to a list row and fills a nested two-column grid
 * from its temp entries through ProductGetListAdapterAdapter. Entries with FRepHide equal to 1 are
 * removed from the order's own temp list during binding.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ProductLingLiaoListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductLingLiaoListAdapter(layoutResId: Int, data: ArrayList<ProductLingLiaoListBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<ProductLingLiaoListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ProductLingLiaoListBean.ResultBean.OrderBean) {
        val state: String
        // Only FStatus 1 reads 審核. Every other value, including 0, falls through to 未审.
        when (item.FStatus) {
            1 -> state = "审核"
            else -> state = "未审"
        }

        helper.setText(R.id.tv_p119_xt_num, "系统单号: " + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_p119_time, "时间: " + UIUtils.nullClear(item.fTime))
            .setText(R.id.tv_fcustidname_p119, "供应商: " + UIUtils.nullClear(item.fcustidname))
            .setText(R.id.tv_fauxqty_p119, "实发数量: ${UIUtils.getNumBigDecimal(item.FAuxQty)}")
            .setText(R.id.tv_p119_state, state)
        val temps = item.temp
        // Orders with null or empty temp clear the nested grid and return here.
        if (temps.isNullOrEmpty()) {
            // Clearing the adapter stops a recycled row from keeping another order's grid.
            helper.getView<RecyclerView>(R.id.rv_p119_params).adapter = null
            return
        }

        val iterator = temps.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.FRepHide == null) {
                continue
            }
            // Removal through the iterator edits item.temp itself, so hidden entries are gone for
            // good once the row has been bound. An entry with a null FRepHide is kept.
            if (1 == next.FRepHide) {
                iterator.remove()
            }
        }

        val mRvParamsDetail: RecyclerView = helper.getView(R.id.rv_p119_params)
        // A new GridLayoutManager and a new adapter are created on every bind.
        mRvParamsDetail.layoutManager = GridLayoutManager(context, 2)
        val adapter = ProductGetListAdapterAdapter(R.layout.product_get_item_item_layout, temps)
        mRvParamsDetail.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
