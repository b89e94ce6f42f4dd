/*
 * Shows each SellClearListBean.ResultBean as a settlement row: customer, due date, customer code,
 * settlement method, bill number, salesperson, currency, tax rate, amount, unsettled amount and
 * order number, with the view ids not matching their content.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SellClearListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellClearListAdapter(layoutResId: Int, data: ArrayList<SellClearListBean.ResultBean>) :
    BaseQuickAdapter<SellClearListBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: SellClearListBean.ResultBean){
        // View ids and content differ: tv_fbillno_p327 holds the customer, tv_fauxqty_p327 the
        // salesperson and tv_state_p327 the amount, so go by the label text when changing a line.
        holder.setText(R.id.tv_fbillno_p327,"客户: ${UIUtils.nullClear(item.ftranname)}")
            .setText(R.id.tv_time_p327,"应结日期: ${UIUtils.nullClear(item.fdatejs?.date?.substring(0,10))}")
            .setText(R.id.tv_client_p327,"客户代码: ${UIUtils.nullClear(item.ftrannumber)}")
            .setText(R.id.tv_department_p327,"结算方式: ${UIUtils.nullClear(item.fsettleidname)}")
            .setText(R.id.tv_billername_p327,"系统单号: ${UIUtils.nullClear(item.fbillno)}")
            .setText(R.id.tv_fauxqty_p327,"业务员: ${UIUtils.nullClear(item.fempname)}")
            .setText(R.id.tv_fempidname_p327,"币别: ${UIUtils.nullClear(item.fcurrencyidname)}")
            .setText(R.id.tv_fbillnogl_p327,"税率: ${UIUtils.getNumBigDecimal(item.ftaxrateh)}")
            .setText(R.id.tv_state_p327,"金额: ${UIUtils.getTotalBigDecimal(item.fbillsumamount)}")
            .setText(R.id.tv_wjs_p327,"未结算: ${UIUtils.getTotalBigDecimal(item.fwjsamount)}")
            .setText(R.id.tv_order_p327,"订单号: ${UIUtils.nullClear(item.forderbillno)}")
    }

}
