/*
 * Renders each order-line material as three labelled lines: 型号 from fModel, 参数 from
 * fitemidHelpCode, and 数量 from fqty. Text fields pass through nullClear, while the quantity is
 * formatted by getNumBigDecimal before the label is prepended.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WuLiaoAdater( layoutResId: Int, data: ArrayList<WuLiaoBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<WuLiaoBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WuLiaoBean.ResultBean.OrderBean) {
        holder.setText(R.id.tv_fdb_p82_item_model, "型号：" + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_fdb_p82_item_params, "参数：" + UIUtils.nullClear(item.fitemidHelpCode))
            .setText(R.id.tv_fdb_p82_item_num, "数量：" + UIUtils.getNumBigDecimal(item.fqty))
    }
}
