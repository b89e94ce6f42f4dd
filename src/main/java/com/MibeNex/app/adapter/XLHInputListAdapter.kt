/*
 * Binds XLHInputListBean results into serial-number rows showing time, serial, quantity, note,
 * staff name, item code, name and spec, with a background that flags rows whose fItemID is 0.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.XLHInputListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 物料信息适配器
 */
class XLHInputListAdapter(layoutResId: Int, data: ArrayList<XLHInputListBean.ResultBean>) :
    BaseQuickAdapter<XLHInputListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: XLHInputListBean.ResultBean) {
        // An fItemID of 0 gives the half-red colour; any other value, including negatives, gives
        // white, and setting both resets recycled rows.
        if (item.fItemID != 0) {
            holder.setBackgroundColor(R.id.ll_bg_p582, UIUtils.getColor(R.color.white))
        } else {
            holder.setBackgroundColor(R.id.ll_bg_p582, UIUtils.getColor(R.color.dy_red_half))
        }
        // The time is cut to its first 19 characters and set directly, without nullClear, so a
        // null fTime passes null to setText.
        holder.setText(R.id.tv_time_p582, item.fTime?.substring(0, 19))
            .setText(R.id.tv_fxlh_p582, "序列号：" + UIUtils.nullClear(item.fXLH))
            .setText(R.id.tv_fqty_p582, "数量：" + UIUtils.getNumBigDecimal(item.fQty))
            .setText(R.id.tv_ftxt1_p582, "备注：" + UIUtils.nullClear(item.fTXT1))
            .setText(R.id.tv_user_p582, "职员：" + UIUtils.nullClear(item.fUserName))
            .setText(R.id.tv_itemfnumber_p582, "代码：" + UIUtils.nullClear(item.fitemidfnumber))
            .setText(R.id.tv_itemfname_p582, "名称：" + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_fmodel_p582, "规格：" + UIUtils.nullClear(item.fmodel))
    }
}
