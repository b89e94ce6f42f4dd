/*
 * Fills one client-relationship list row from a ClinetRelationshipBean.ResultBean each time the
 * list calls convert. Every value goes through nullClear, and most get a Chinese label prefix.
 * LoadMoreModule allows the data list to grow page by page.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ClinetRelationshipBean
import com.MibeNex.app.utils.UIUtils.Companion.nullClear
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//客户关系管理
class ClientRelationshipAdapter(layoutResId:Int, data:MutableList<ClinetRelationshipBean.ResultBean>): BaseQuickAdapter< ClinetRelationshipBean.ResultBean, BaseViewHolder>(layoutResId,data),
    LoadMoreModule{
    /**
     * fMobileNumber fills both tv_p89_phone and tv_p89_mobile_phone, while fPhone fills
     * tv_p89_fphone. Two of these views share the "电话：" label.
     */
    override fun convert(holder: BaseViewHolder, item: ClinetRelationshipBean.ResultBean) {
        // The three date fields (fbeginTradeDate, fDateYY, flastTradeDate) keep only the first 10
        // characters of date. A null object or date bypasses substring. A shorter string makes
        // substring throw.
        holder.setText(R.id.tv_p89_item_time,nullClear(item.fbeginTradeDate?.date?.substring(0,10)))
            .setText(R.id.tv_p89_item_name,nullClear(item.fName))
            .setText(R.id.tv_p89_next_time,"下次预约："+nullClear(item.fDateYY?.date?.substring(0,10)))
            .setText(R.id.tv_p89_personer,"业务员："+nullClear(item.femployeename))
            .setText(R.id.tv_p89_phone,"电话："+nullClear(item.fMobileNumber))
            .setText(R.id.tv_p89_seller,"联系人："+nullClear(item.fContact))
            .setText(R.id.tv_p89_fshortname,"简称："+nullClear(item.fShortName))
            .setText(R.id.tv_p89_fhelpcode,"助记码："+nullClear(item.fHelpCode))
            .setText(R.id.tv_p89_fphone,"电话："+nullClear(item.fPhone))
            .setText(R.id.tv_p89_last_time,"最近跟进："+nullClear(item.flastTradeDate?.date?.substring(0,10)))
            .setText(R.id.tv_p89_ok_client,"签约客户："+nullClear(item.fOtherAPAcctIDNumber))
            .setText(R.id.tv_p89_mobile_phone,"手机号码："+nullClear(item.fMobileNumber))
            .setText(R.id.tv_p89_address,"地址："+nullClear(item.fAddress))
    }
}
