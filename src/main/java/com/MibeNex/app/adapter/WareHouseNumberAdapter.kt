/*
 * Binds material rows for a sales order. Each row shows name, code, model, a committed quantity
 * whose label depends on the page mode, and a checkbox image driven by commitSelect.
 */
package com.MibeNex.app.adapter

import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrderDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 备注: 物料列表适配器
 */
class WareHouseNumberAdapter(layoutResId: Int, data: ArrayList<SellOrderDetailBean.ResultBean.EntryBean>) :
    BaseQuickAdapter<SellOrderDetailBean.ResultBean.EntryBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Page mode, starting at 0 until wareHouseState is called.
     */
    private var current = 0
    /**
     * Only changes the mode. Rows already bound keep their label until they are bound again.
     */
    fun wareHouseState(current: Int) {
        this.current = current
    }

    override fun convert(baseViewHolder: BaseViewHolder, skuListBean: SellOrderDetailBean.ResultBean.EntryBean) {
        // Mode 3, and every mode except 5, label the quantity as outbound. The default mode 0
        // therefore shows the outbound label.
        val num = when (current) {
            3 -> {
                "出库数量：" + UIUtils.getNumBigDecimal(skuListBean.commitFqty)
            }
            // Mode 5 alone labels the same commitFqty as the inbound quantity.
            5 -> {
                "入库数量：" + UIUtils.getNumBigDecimal(skuListBean.commitFqty)
            }
            else -> {
                "出库数量：" + UIUtils.getNumBigDecimal(skuListBean.commitFqty)
            }
        }

        val ivSelect = baseViewHolder.getView<ImageView>(R.id.iv_p166_select)
        baseViewHolder.setText(R.id.tv_p166_name, "物料：" + UIUtils.nullClear(skuListBean.fitemidname))
            .setText(R.id.tv_p166_no, "物料代码：" + UIUtils.nullClear(skuListBean.fitemidnumber))
            .setText(R.id.tv_p166_num, num)
            .setText(R.id.tv_p166_model, "型号：" + UIUtils.nullClear(skuListBean.fmodel))
        //页面选中效果
        when (skuListBean.commitSelect) {
            "1" -> {
                // commitSelect "1" shows the unchecked box and "2" the checked box. Any other
                // value leaves whatever image the view already shows.
                ivSelect.setImageResource(R.mipmap.blue_checkbox_normal)
            }
            "2" -> {
                ivSelect.setImageResource(R.mipmap.blue_checkbox_press)
            }
        }


    }
}
