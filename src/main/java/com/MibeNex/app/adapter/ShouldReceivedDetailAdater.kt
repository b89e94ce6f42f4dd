/*
 * Fills one row of the receivable detail list for each ShouldReceivedDetailBean.ResultBean. Each
 * field gets a fixed Chinese label and is written into its TextView in the row layout. Text fields
 * pass through UIUtils.nullClear, and numeric fields pass through the UIUtils formatter that
 * matches their kind. Rows are read from the list given to the constructor, and LoadMoreModule
 * lets a screen add further pages of records to it.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceivedDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShouldReceivedDetailAdater(layoutResId: Int,datas:ArrayList<ShouldReceivedDetailBean.ResultBean>) :
    BaseQuickAdapter<ShouldReceivedDetailBean.ResultBean, BaseViewHolder>(layoutResId,datas),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShouldReceivedDetailBean.ResultBean) {
        // The date keeps only the first ten characters of fdate.date. A null fdate or date reaches
        // nullClear as null, but a non-null date string must hold at least ten characters for
        // substring to succeed.
        holder.setText(R.id.tv_data_p256, "日期："+ UIUtils.nullClear(item.fdate?.date?.substring(0,10)))
            .setText(R.id.tv_xtno_p256, "系统单号："+ UIUtils.nullClear(item.fbillno))
            .setText(R.id.tv_ddno_p256, "订单单号："+ UIUtils.nullClear(item.forderbillno))
            .setText(R.id.tv_wlname_p256, "物料："+ UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_wlxh_p256, "型号："+ UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_num_p256, "数量："+ UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(R.id.tv_unit_p256, "单位："+ UIUtils.nullClear(item.funitidname))
            .setText(R.id.tv_djtype_p256, "单据类型："+ UIUtils.nullClear(item.fbilltype))
            .setText(R.id.tv_price_p256, "单价："+ UIUtils.getPriceBigDecimal(item.fconsignprice))
            .setText(R.id.tv_total_p256, "销售金额："+ UIUtils.getTotalBigDecimal(item.fconsignamount))
            .setText(R.id.tv_sktotal_p256, "收款金额："+ UIUtils.getTotalBigDecimal(item.freceiveamount))
            .setText(R.id.tv_totalother_p256, "应收余额："+ UIUtils.getTotalBigDecimal(item.famountbal))
            .setText(R.id.tv_other_p256, "摘要："+ UIUtils.nullClear(item.fexplanation))
    }
}
