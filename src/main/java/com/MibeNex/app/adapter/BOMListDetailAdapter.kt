/*
 * Binds each BOM detail line: material name, unit, model, code, quantity, unit price, amount,
 * supplier, warehouse, material group and attribute. The BOM number row appears only when the item
 * has one.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.BOMListDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BOMListDetailAdapter(layoutResId: Int, data: ArrayList<BOMListDetailBean.ResultBean>) : BaseQuickAdapter<BOMListDetailBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: BOMListDetailBean.ResultBean) {
        // Both branches set visibility explicitly. Holders are reused, so a row hidden for an item
        // without fbomnumber must be shown again when it is rebound to an item that has one.
        if (UIUtils.isNull(item.fbomnumber)) {
            helper.setGone(R.id.tv_bomfbillno_p601, true)
        } else {
            helper.setGone(R.id.tv_bomfbillno_p601, false)
                    .setText(R.id.tv_bomfbillno_p601, "BOM单号：" + UIUtils.nullClear(item.fbomnumber))
        }
        helper.setText(R.id.tv_fname_p601, "物料名称：" + UIUtils.nullClear(item.fitemidname))
                .setText(R.id.tv_funitname_p601, "单位：" + UIUtils.nullClear(item.funitidname))
                .setText(R.id.tv_fmodel_p601, "型号：" + UIUtils.nullClear(item.fmodel))
                .setText(R.id.tv_fnumber_p601, "物料代码：" + UIUtils.nullClear(item.fitemidnumber))
                .setText(R.id.tv_fqty_p601, "用量：" + UIUtils.getNumBigDecimal(item.fAuxQty))
                .setText(R.id.tv_fprice_p601, "单价：" + UIUtils.getPriceBigDecimal(item.fAuxPrice))
                .setText(R.id.tv_famount_p601, "金额：" + UIUtils.getTotalBigDecimal(item.fAmount))
                .setText(R.id.tv_fsupplier_p601, "供应商：" + UIUtils.nullClear(item.fSourcename))
                .setText(R.id.tv_fstockname_p601, "仓库：" + UIUtils.nullClear(item.fscstockidname))
                .setText(R.id.tv_groupname_p601, "物料组：" + UIUtils.nullClear(item.fParentIDName))
                .setText(R.id.tv_attribute_p601, "属性：" + UIUtils.nullClear(item.fErpClsIDName))

    }
}
