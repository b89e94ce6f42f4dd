/*
 * Binds each ShelfCommitBean.ResultBean to one list row: it formats item name, quantity, internal
 * code and time into labelled strings, writes them into four TextViews, then picks the row
 * background from isSuccess. The adapter keeps no state of its own, and the rows' data comes from
 * the list the library holds.
 */
package com.MibeNex.app.adapter

import android.widget.LinearLayout
import com.MibeNex.app.R
import com.MibeNex.app.bean.ShelfCommitBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShelfEditLuBingAdapter(layoutResId: Int, data: MutableList<ShelfCommitBean.ResultBean>?) :
    BaseQuickAdapter<ShelfCommitBean.ResultBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ShelfCommitBean.ResultBean) {

        // The row container whose background is recoloured below, fetched once so both branches
        // can use it.
        val ll = holder.getView<LinearLayout>(R.id.ll_bg_p216)

        val fitemidname = "品名：" + UIUtils.nullClear(item.fitemidname)
        val fauxqtysm = "数量：" + UIUtils.getNumBigDecimal(item.fauxqtysm)
        val fitemidhelpcode = "内码：" + UIUtils.nullClear(item.fitemidhelpcode)
        // Keeps the first 19 characters of the date string, so it needs at least that many; a null
        // ftime or date yields null before nullClear sees it.
        val ftime = "时间：" + UIUtils.nullClear(item.ftime?.date?.substring(0,19))

        holder.setText(R.id.tv_no_nei_p216,fitemidhelpcode)
            .setText(R.id.tv_num_p216,fauxqtysm)
            .setText(R.id.tv_name_p216,fitemidname)
            .setText(R.id.tv_time_p216,ftime)

        // Rows with isSuccess == 2 are highlighted
        if (item.isSuccess != null && item.isSuccess == 2) {
            // Both branches set a colour because the library reuses row views; without the white
            // branch, a reused row would keep an earlier item's highlight. Null and every value
            // other than 2 get white.
            ll.setBackgroundColor(UIUtils.getColor(R.color.color_70e93a57))

        } else {
            ll.setBackgroundColor(UIUtils.getColor(R.color.white))

        }

    }

}
