/*
 * Binds one client-relationship follow-up record to a list row. The list calls convert for each
 * row it shows, and convert copies fields of a ResultBean into TextViews through nullClear.
 * LoadMoreModule lets more records be added to the data list page by page.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ClientRelationDetailBean
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//客户关系跟进详情
class ClientRelationDetailAdapter(layoutResId:Int, data:ArrayList<ClientRelationDetailBean.ResultBean>):
    BaseQuickAdapter<ClientRelationDetailBean.ResultBean,BaseViewHolder>(layoutResId,data),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: ClientRelationDetailBean.ResultBean) {
        // The registration date keeps the first 19 characters of fDate.date. A null fDate or date
        // skips substring through the safe calls and passes null to nullClear. A string shorter
        // than 19 characters makes substring throw.
        holder.setText(R.id.tv_time_p90,"登记日期："+nullClear(item.fDate?.date?.substring(0,19)))
            .setText(R.id.tv_name_p90,"登记人："+nullClear(item.fBillerIDName))
            .setText(R.id.tv_type_p90,"类别："+nullClear(item.fType))
            .setText(R.id.tv_sketch_p90,nullClear(item.fTxt1))
            .setText(R.id.tv_question_p90,nullClear(item.fTxt2))
            .setText(R.id.tv_my_plan_p90,nullClear(item.fTxt3))
            .setText(R.id.tv_suppert_p90,nullClear(item.fTxt4))
            .setText(R.id.tv_product_type_p90,nullClear(item.fTxt5))
            .setText(R.id.tv_other_p90,nullClear(item.fTxt6))
    }

}
