/*
 * Fills one stock-taking summary row for each StockTakingSummaryBean.ResultBean. Each row shows
 * item name, code, model and quantity, with the scan-time and worker views given fixed text. The
 * list supports page loading through LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.StockTakingSummaryBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StockTakingSummaryDetailAdapter(layoutResId: Int, dataList: ArrayList<StockTakingSummaryBean.ResultBean>) :
        BaseQuickAdapter<StockTakingSummaryBean.ResultBean, BaseViewHolder>(layoutResId, dataList), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: StockTakingSummaryBean.ResultBean) {

        val name="物料名称："+ UIUtils.nullClear(item.fitemidname)
        val number="物料代码："+ UIUtils.nullClear(item.fitemidnumber)
        val xinghao="型号："+ UIUtils.nullClear(item.fmodel)
        // The time view shows only its label, and no value from the record is added.
        val time="扫描时间："
        val num="数量："+UIUtils.getNumBigDecimal(item.FQty)
        // The worker text is an empty string, so that view is blank on every bind.
        val zhixingren=""
        holder.setText(R.id.tv_p289_fname,name)
            .setText(R.id.tv_p289_fnumber,number)
            .setText(R.id.tv_p289_time,time)
            .setText(R.id.tv_p289_fmodel,xinghao)
            .setText(R.id.tv_p289_num,num)
            .setText(R.id.tv_p289_worker,zhixingren)

    }

}
