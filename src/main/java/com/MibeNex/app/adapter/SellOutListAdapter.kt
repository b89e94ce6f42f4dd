/*
 * Binds one sell-out order row. It works out an approval label and a scan-status label, sets the
 * row background from fAuxName8 and fills the header texts. It then shows the order's temp entries
 * in a nested two-column grid through SellOutListAdapterAdapter. Entries with fRepHide == 1 are
 * removed from item.temp itself before the inner adapter receives that list, so binding changes
 * the order bean. When temp is null or empty, the nested adapter is cleared instead.
 */
package com.MibeNex.app.adapter

import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.MibeNex.app.R
import com.MibeNex.app.bean.SellOutListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

class SellOutListAdapter(layoutResId: Int, data: ArrayList<SellOutListBean.ResultBean.OrderBean>) : BaseQuickAdapter<SellOutListBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SellOutListBean.ResultBean.OrderBean) {
        // Only fStatus == 1 gives the approved label; any other value, null included, gives the
        // unapproved one.
        val fstate = if (item.fStatus == 1) "审核" else "未审"
        val fscan: String
        // A quantity above zero means scanning has started. The raw ictFqty is then compared with
        // fauxqty: 3 against 5 gives "scanning", and 5 against 5 (or more) gives "scanned". Zero
        // or below gives "not scanned".
        var scannedQty = BigDecimal(UIUtils.getNumBigDecimal(item.ictFqty))
        val result = scannedQty.compareTo(BigDecimal.ZERO)
        if (result > 0) {
            if (BigDecimal(item.ictFqty).compareTo(BigDecimal(item.fauxqty)) == -1) {
                fscan = "扫描中"
            } else {
                fscan = "已扫描"
            }
        } else {
            fscan = "未扫描"
        }
        // White is set explicitly in the other case so a recycled row does not keep a previous
        // row's green.
        if (UIUtils.isNull(item.fAuxName8)) holder.setBackgroundColor(R.id.ll_p117_root, Color.WHITE) else holder.setBackgroundColor(R.id.ll_p117_root, UIUtils.getColor(R.color.color_green))
        holder.setText(R.id.tv_p117_xt_num, "系统单号: ${UIUtils.nullClear(item.fBillNo)}") //系统单号
                .setText(R.id.tv_p117_time, "时间: ${UIUtils.nullClear(item.fTime?.substring(0, 10))}")//时间
                .setText(R.id.tv_fcustidname_p117, "客户: ${UIUtils.nullClear(item.fcustidname)}")//客户
                .setText(R.id.tv_fauxqty_p117, "实发数量: ${UIUtils.getNumBigDecimal(item.fauxqty)}")//实发数量
                .setText(R.id.tv_ftext4_p117, "备注: ${UIUtils.nullClear(item.fText4)}")//备注
                .setText(R.id.tv_ftext1_p117, "出货通知: ${UIUtils.nullClear(item.fText1)}")//出货通知
                .setText(R.id.tv_p117_state, fstate)//状态(审核)
                .setText(R.id.tv_p117_scan, fscan)//扫描状态
        val temp = item.temp
        if (temp == null || temp.isEmpty()) {
            // Clearing the adapter stops a recycled holder from showing another order's grid. The
            // return skips the grid setup below.
            holder.getView<RecyclerView>(R.id.rv_p117_params).adapter = null
            return
        } else {
            // The iterator's remove avoids the ConcurrentModificationException a for-each removal
            // would raise. The removal is permanent on item.temp, so later binds of the same item
            // see the already filtered list.
            val iterator = temp.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (1 == next.fRepHide) {
                    iterator.remove()
                }
            }
        }
        val rvP117Params = holder.getView<RecyclerView>(R.id.rv_p117_params)
        // A new layout manager and inner adapter are created on every bind, so nothing from the
        // holder's previous order is reused.
        rvP117Params.layoutManager = GridLayoutManager(context, 2)
        val adapter = SellOutListAdapterAdapter(R.layout.sell_out_item_item_layout, temp)
        rvP117Params.adapter = adapter
        adapter.notifyDataSetChanged()
    }
}
