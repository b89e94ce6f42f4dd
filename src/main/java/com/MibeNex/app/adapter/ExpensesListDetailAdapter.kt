/*
 * Fills one row per ResultBean with seven labelled texts: bill note, index, in/out type name and
 * number, the two bill amounts and the currency name.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ExpensesListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpensesListDetailAdapter(layoutResId: Int, data: ArrayList<ExpensesListDetailBean.ResultBean>) :
    BaseQuickAdapter<ExpensesListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ExpensesListDetailBean.ResultBean) {
        // Each setText returns the holder, so all seven views are set in one chain. FIndex is
        // turned into a string by concatenation before nullClear sees it. FBillAmountFor and
        // FBillAmount both go through the same total formatter.
        holder.setText(R.id.tv_fnote_p326,"摘要："+ UIUtils.nullClear(item.FBillNote))
            .setText(R.id.tv_entry_p326,"序号："+ UIUtils.nullClear(""+item.FIndex))
            .setText(R.id.tv_jie_sub_p326,"借科目："+ UIUtils.nullClear(item.FInOutTypeIdName))
            .setText(R.id.tv_jie_sub_no_p326,"借科目："+ UIUtils.nullClear(item.FInOutTypeIdNumber))
            .setText(R.id.tv_amount_yuan_p326,"原币金额："+ UIUtils.getTotalBigDecimal(item.FBillAmountFor))
            .setText(R.id.tv_amount_ben_p326,"本币金额："+UIUtils.getTotalBigDecimal(item.FBillAmount))
            .setText(R.id.tv_currency_p326,"币别："+UIUtils.nullClear(item.FCurrencyIDName))
    }




}
