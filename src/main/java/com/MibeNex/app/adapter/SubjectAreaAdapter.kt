/*
 * Shows one account per row, with its number and its name, in the p27 item views. The rows come
 * from the list passed in and can grow through LoadMoreModule.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.SubjectAreaBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SubjectAreaAdapter(layoutResId: Int,datas: ArrayList<SubjectAreaBean.ResultBean>) : BaseQuickAdapter<SubjectAreaBean.ResultBean,
        BaseViewHolder>(layoutResId,datas), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SubjectAreaBean.ResultBean) {
        // The number is joined to an empty string first, so nullClear receives a String whatever
        // type FAcctIDNumber has.
        holder
                .setText(R.id.tv_p27_item_num, UIUtils.nullClear(""+item.FAcctIDNumber ))
                .setText(R.id.tv_p27_item_name, UIUtils.nullClear(item.FAcctIDName ))
    }
}
