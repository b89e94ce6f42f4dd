/*
 * Renders selected sales-order goods lines with the same name, part number, quantity, price,
 * warehouse and amount fields as the slide adapter, plus four extra entry-text rows. Whether those
 * rows show is read once from UIUtils.isXingYiTeng when the adapter is built. The result is kept
 * in a field that convert reads on every bind.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.AddNew02SellOrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class AddSelectedGoodsAdapter(layoutResId: Int, data: ArrayList<AddNew02SellOrderBean>) : BaseQuickAdapter<AddNew02SellOrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    /**
     * Assigned only in the init block, so a later change in what UIUtils.isXingYiTeng returns
     * affects only adapters created afterwards.
     */
    private val isXingYiTeng: Boolean
    override fun convert(helper: BaseViewHolder, item: AddNew02SellOrderBean) {
        helper.setText(R.id.tv_add_item_name, item.fname)
                .setText(R.id.tv_add_item_number, String.format("料号: %s", UIUtils.nullClear(item.fitemidnumber)))
                .setText(R.id.tv_add_item_num, String.format("数量: %s%s", UIUtils.getNumBigDecimal(item.fqty), item.funitidname))
                .setText(R.id.tv_add_item_single_price, "单价: ¥" + UIUtils.getPriceBigDecimal(item.fprice))
                .setText(R.id.tv_add_item_warehouse, "仓库: " + UIUtils.nullClear(item.fdefaultlocname))
                .setText(R.id.tv_add_item_total_price, "金额: ¥" + UIUtils.getTotalBigDecimal(item.fqty.multiply(BigDecimal(UIUtils.getPriceBigDecimal(item.fprice)))))
                .setGone(R.id.tv_add_item_01, !isXingYiTeng)
                .setGone(R.id.tv_add_item_02, !isXingYiTeng)
                .setGone(R.id.tv_add_item_03, !isXingYiTeng)
                .setGone(R.id.tv_add_item_05, !isXingYiTeng)
                .setText(R.id.tv_add_item_01, "软件校验码：" + UIUtils.nullClear(item.fEntryText1))
                .setText(R.id.tv_add_item_02, "加工工序：" + UIUtils.nullClear(item.fEntryText2))
                .setText(R.id.tv_add_item_03, "标记：" + UIUtils.nullClear(item.fEntryText3))
                .setText(R.id.tv_add_item_05, "包装方式：" + UIUtils.nullClear(item.fEntryText4))
    }

    init {
        isXingYiTeng = UIUtils.isXingYiTeng()
    }
}
