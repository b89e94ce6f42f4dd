/*
 * Binds one payable-detail record to each row of a RecyclerView list. BaseQuickAdapter calls
 * convert for every row it shows, and convert writes a labelled string into each text view of the
 * layout. The adapter keeps no state beyond the list given to the constructor. LoadMoreModule lets
 * the library's load-more paging append further pages to that list.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceivedDetailBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 应付明细列表的Adater
class ShouldPayedDetailAdater(layoutResId: Int, data: ArrayList<ResultBean>) :
    BaseQuickAdapter<ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultBean) {
        // The ?. chain yields null when fdate or its date is null. Otherwise the date string must
        // hold at least ten characters, because substring(0,10) keeps exactly the first ten.
        val dateStr = item.fdate?.date?.substring(0,10)

        // Each setText returns the holder, so every field of the row is filled in one chain.
        holder.setText(R.id.tv_data_p257, "日期：" + UIUtils.nullClear(dateStr))
            .setText(R.id.tv_xtno_p257, "系统单号：" + UIUtils.nullClear(item.fbillno))
            .setText(R.id.tv_ddno_p257, "订单单号：" + UIUtils.nullClear(item.forderbillno))
            .setText(R.id.tv_wlname_p257, "物料：" + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_wlxh_p257, "型号：" + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_num_p257, "数量：" + UIUtils.getNumBigDecimal(item.fauxqty))
            .setText(R.id.tv_unit_p257, "单位：" + UIUtils.nullClear(item.funitidname))
            .setText(R.id.tv_djtype_p257, "单据类型：" + UIUtils.nullClear(item.fbilltype))
            .setText(R.id.tv_price_p257, "单价：" + UIUtils.getPriceBigDecimal(item.fconsignprice))
            .setText(R.id.tv_total_p257, "采购金额：" + UIUtils.getTotalBigDecimal(item.fconsignamount))
            .setText(R.id.tv_sktotal_p257, "付款金额：" + UIUtils.getTotalBigDecimal(item.fpayamount))
            .setText(R.id.tv_totalother_p257, "应付余额：" + UIUtils.getTotalBigDecimal(item.famountbal))
            .setText(R.id.tv_other_p257, "摘要：" + UIUtils.nullClear(item.fexplanation))
    }
}
