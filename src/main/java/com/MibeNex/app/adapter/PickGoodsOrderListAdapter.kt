/*
 * Binds picking orders to a paged list, one row per order, showing time, approval status,
 * customer, material, bill numbers, note, maker and quantity. convert sets eleven text views in
 * one chain. The time string ftime is shown whole through nullClear, without being cut to ten
 * characters as in the payment adapters.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PickGoodsOrderListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PickGoodsOrderListAdapter(layoutResId: Int, data: ArrayList<PickGoodsOrderListBean.ResultBean>) :
    BaseQuickAdapter<PickGoodsOrderListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PickGoodsOrderListBean.ResultBean) {
        // The status view shows 审核 only when fstatus is exactly 1; null or any other value shows
        // 未审. The 物料编码 label is filled from fhelpcode, and the quantity goes through
        // getNumBigDecimal.
        holder.setText(R.id.tv_time_p259, UIUtils.nullClear(item.ftime))
            .setText(R.id.tv_fstatus_p259, if (item.fstatus != null && 1 == item.fstatus) "审核" else "未审")
            .setText(R.id.tv_wlname_p259, "物料名称：${UIUtils.nullClear(item.fitemidname)}")
            .setText(R.id.tv_system_num_p259, "系统单号：${UIUtils.nullClear(item.fbillno)}")
            .setText(R.id.tv_client_name_p259, "客户：${UIUtils.nullClear(item.ftranidname)}")
            .setText(R.id.tv_fupc_p259, "内部单号：${UIUtils.nullClear(item.fupc)}")
            .setText(R.id.tv_other_p259, "备注：${UIUtils.nullClear(item.fnote)}")
            .setText(R.id.tv_model_p259, "物料型号：${UIUtils.nullClear(item.fitemidmodel)}")
            .setText(R.id.tv_wlno_p259, "物料编码：${UIUtils.nullClear(item.fhelpcode)}")
            .setText(R.id.tv_makename_p259, "制单人：${UIUtils.nullClear(item.fbilleridname)}")
            .setText(R.id.tv_qty_p259, "数量：${UIUtils.getNumBigDecimal(item.fauxqty)}")

    }
}
