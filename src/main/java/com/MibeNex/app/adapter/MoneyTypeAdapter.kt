/*
 * Fills each row of a money-apply type list with the bean's fInterID and fname, both passed
 * through UIUtils.nullClear.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.MoneyApplyTypeBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoneyTypeAdapter(
    layoutResId: Int,
    data: ArrayList<MoneyApplyTypeBean.ResultBean>
) : BaseQuickAdapter<MoneyApplyTypeBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule{

    /**
     * Called on every bind, so both TextViews are reset for each recycled holder.
     */
    override fun convert(holder: BaseViewHolder, item: MoneyApplyTypeBean.ResultBean) {
        // The template turns fInterID into text before nullClear sees it, so a null id would reach
        // nullClear as the string "null" rather than as null.
        holder
            .setText(
                R.id.tv_p99_item_num,
                UIUtils.nullClear("${item.fInterID}")
            )
            .setText(
                R.id.tv_p99_item_name,
                UIUtils.nullClear(item.fname)
            )
    }

}
