/*
 * Binds each sales order to a list row of an adapter that also mixes in load-more and drag
 * support. convert fills the time, customer, bill number, quantity and a status label taken from
 * fStatus. It shows the tax-inclusive amount only when a setting read once at construction is on.
 * It then builds a nested two-column grid from the order's temp list after dropping the entries
 * flagged as hidden. When temp is missing or empty, the nested grid's adapter is cleared, so a
 * recycled row never keeps another order's parameters.
 */
package com.MibeNex.app.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOrder02Bean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SellOrderAdater(layoutResId: Int, data: MutableList<SellOrder02Bean.ResultBean.OrderBean>) :
    BaseQuickAdapter<SellOrder02Bean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule,
    DraggableModule {
    /**
     * Read once when the adapter is created, so changing the setting later has no effect on this
     * adapter's rows.
     */
    private val booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE")
    override fun convert(hodler: BaseViewHolder, item: SellOrder02Bean.ResultBean.OrderBean) {
        // Status 0 and 1 get their labels; any other value shows a single space, so the reused
        // TextView is still overwritten.
        val state = when (item.fStatus) {
            0 -> {
                "未审"
            }
            1 -> {
                "已审"
            }
            else -> {
                " "
            }
        }

        // Keeps the first ten characters of fTime; a null fTime reaches nullClear as null through
        // the safe call.
        hodler.setText(R.id.tv_sell_order_item_time, UIUtils.nullClear(item.fTime?.substring(0, 10)))
            .setText(R.id.tv_sell_order_item_name, UIUtils.nullClear(item.fcustidname))
            .setText(R.id.tv_sell_order_item_num, "系统单号：" + UIUtils.nullClear(item.fBillNo))
            .setText(R.id.tv_sell_order_item_fqty, "订单数量：" + UIUtils.getNumBigDecimal(item.ordfqty).toString())
            .setText(R.id.tv_sell_order_item_state, state)

        //含税金额是否显示
        if (booValue) {
            hodler.setText(
                R.id.tv_sell_order_item_fallamount,
                "含税金额：" + UIUtils.getTotalBigDecimal(item.fAllAmount).toString()
            )
        } else {
            // Writing the bare label still replaces any amount left in a recycled row by an
            // earlier order.
            hodler.setText(R.id.tv_sell_order_item_fallamount, "含税金额：")
        }

        val temps = item.temp
        if (temps == null) {
            hodler.getView<RecyclerView>(R.id.rv_other_params).adapter = null
            return
        }

        // An empty parameter list clears the nested grid and returns.
        if (temps.isNullOrEmpty()) {
            hodler.getView<RecyclerView>(R.id.rv_other_params).adapter = null
            return
        }

        // Hidden parameters are removed from the item's own list
        val iterator = temps.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (1 == next.fRepHide) {
                iterator.remove()
            }
        }
        val view = hodler.getView<RecyclerView>(R.id.rv_other_params).apply {
            layoutManager = GridLayoutManager(this@SellOrderAdater.context, 2)
        }
        val sellorderAdapterAdapter = SellorderAdapterAdapter(R.layout.sell_order_item_item_layout, temps)
        view.adapter = sellorderAdapterAdapter
        sellorderAdapterAdapter.notifyDataSetChanged()
    }
}
