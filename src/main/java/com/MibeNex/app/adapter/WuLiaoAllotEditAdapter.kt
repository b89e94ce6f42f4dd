/*
 * Lists transfer-order lines with name, code, bill quantity, detail quantity and entry id. Each
 * row is coloured by comparing detail quantity fQtyX against bill quantity fqty: red when higher,
 * green when equal, white when lower.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.WuLiaoAllotEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *
 * 调拨单
 */
class WuLiaoAllotEditAdapter(layoutResId: Int, data: ArrayList<WuLiaoAllotEditBean.ResultBean>) :
    BaseQuickAdapter<WuLiaoAllotEditBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WuLiaoAllotEditBean.ResultBean) {
        holder.setText(R.id.tv_p532_name, "物料名称: " + UIUtils.nullClear(item.fitemidname))
            .setText(R.id.tv_p532_fnumber, "物料代码: " + UIUtils.nullClear(item.fitemidfnumber))
            .setText(R.id.tv_p532_fqty, "单据数量: " + UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p532_fqtyx, "明细数量:  " + UIUtils.getNumBigDecimal(item.fQtyX))
            .setText(R.id.tv_p532_fentryid, "分录:  " + UIUtils.nullClear("${item.fentryid}"))
        // Both quantities are converted with toBigDecimal so the comparison below is numeric.
        val big = UIUtils.getNumBigDecimal(item.fQtyX).toBigDecimal()
        val fqty = UIUtils.getNumBigDecimal(item.fqty).toBigDecimal()
        // BigDecimal.compareTo ignores scale, so 5.0 against 5.00 gives 0 and the row turns green,
        // while 6 against 5 gives 1 and the row turns red.
        when (big.compareTo(fqty)) {
            1 -> {//>
                // toInt() is required because an ARGB literal above Int range is typed as Long;
                // the alpha byte keeps the colour fully opaque.
                holder.setBackgroundColor(R.id.ll_root_p532, 0xFFFF0000.toInt())
            }
            0 -> { //==
                holder.setBackgroundColor(R.id.ll_root_p532, 0xFF00FF00.toInt())
            }
            else -> {//<
                holder.setBackgroundColor(R.id.ll_root_p532, 0xFFFFFFFF.toInt())
            }
        }
    }
}
