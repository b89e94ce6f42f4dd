/*
 * Read-only counterpart of WuLiaoScanEditAdapter for ShelfEditBean results: each row gets ten
 * labelled text fields, including warehouse name, serial number fTxt2 and lot number fLotNo, with
 * no background colouring and no comparison of quantities.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 物料信息适配器
 */
class WuLiaoScanEditDetailAdapter(layoutResId: Int, data: ArrayList<ShelfEditBean.ResultBean>) :
    BaseQuickAdapter<ShelfEditBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ShelfEditBean.ResultBean) {
        // The time label keeps only the first 19 characters of fTime.date, and a null fTime or
        // date passes null on to nullClear through the safe calls.
        holder.setText(R.id.tv_p551_time, "时间: " + UIUtils.nullClear(item.fTime?.date?.substring(0,19)))
            .setText(R.id.tv_p551_num, "物料代码: " + UIUtils.nullClear(item.fitemidnumber))
            .setText(R.id.tv_p551_name, "物料: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p551_name_type, "型号:  " + UIUtils.nullClear(item.fModel))
            .setText(R.id.tv_p551_basic_num, "实收数量: " + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p551_wuliao_type, "客户料号: " + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_p551_house, "仓库: " + UIUtils.nullClear(item.fstockidname))
            .setText(R.id.tv_p551_fentryid, "分录号: " + UIUtils.nullClear(item.fentryid.toString() + ""))
            .setText(R.id.tv_p551_ftxt2, "序列号: " + UIUtils.nullClear(item.fTxt2))
            .setText(R.id.tv_p551_flotno, "批号: " + UIUtils.nullClear(item.fLotNo))
    }
}
