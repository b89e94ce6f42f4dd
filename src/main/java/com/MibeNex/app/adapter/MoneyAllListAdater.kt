/*
 * Fills one ledger row per result item in a load-more BaseQuickAdapter. Text fields go through
 * UIUtils.nullClear and the four amounts through UIUtils.getTotalBigDecimal, and each value is
 * then placed after its Chinese label.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyAllBean.ResultBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 总账
 */
class MoneyAllListAdater(layoutResId: Int, data: ArrayList<ResultBean>) : BaseQuickAdapter<ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ResultBean) {
        // All seven texts are set in one chained call because each setText returns the same
        // holder; each label is a fixed Chinese prefix joined to the formatted value.
        holder.setText(R.id.tv_p23_a1, "科目代码：" + UIUtils.nullClear(item.facctidnumber))
                .setText(R.id.tv_p23_a2, "科目名称：" + UIUtils.nullClear(item.facctidname))
                .setText(R.id.tv_p23_a3, "币别名称：" + UIUtils.nullClear(item.fname))
                .setText(R.id.tv_p23_a4, "年初余额：" + UIUtils.getTotalBigDecimal(item.fbegamount))
                .setText(R.id.tv_p23_a5, "本年借方：" + UIUtils.getTotalBigDecimal(item.fdebitamount))
                .setText(R.id.tv_p23_a6, "本年贷方：" + UIUtils.getTotalBigDecimal(item.fcreditamount))
                .setText(R.id.tv_p23_a7, "年末余额：" + UIUtils.getTotalBigDecimal(item.fbalamount))
    }
}
