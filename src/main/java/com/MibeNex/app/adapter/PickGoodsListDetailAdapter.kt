/*
 * Lists the material lines of a picking document, one row per line, with model, name, internal
 * code, quantity, warehouse stock quantity and unit. convert gives each value a Chinese label;
 * both quantities go through UIUtils.getNumBigDecimal and text goes through nullClear. Quantity
 * and unit sit in separate text views here, unlike the payment detail rows that join them.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PickGoodsListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PickGoodsListDetailAdapter(layoutResId: Int, data: ArrayList<PickGoodsListDetailBean.ResultBean>) :
    BaseQuickAdapter<PickGoodsListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PickGoodsListDetailBean.ResultBean) {
        holder
            .setText(R.id.tv_model_p278, "物料型号: ${UIUtils.nullClear(item.fitemidmodel)}")
            .setText(R.id.tv_good_name_p278, "品名：${UIUtils.nullClear(item.fitemidname)}")
            .setText(R.id.tv_wuliao_no_p278, "物料内码: ${UIUtils.nullClear(item.fnumber)}")
            .setText(R.id.tv_num_p278, "数量: ${UIUtils.getNumBigDecimal(item.fauxqty)}")
            .setText(R.id.tv_warehouse_num_p278, "仓库数量: ${UIUtils.getNumBigDecimal(item.fstkqty)}")
            .setText(R.id.tv_unit_p278, "单位: ${UIUtils.nullClear(item.funitidname)}")
    }
}
