/*
 * Binds each edited process record to a row with labelled lines for process name, good and
 * defective quantities, transfer number, boat number, layer count, worker and defect content. A
 * completion block is shown or hidden depending on a fromIndex value that the caller sets.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessStartSecondEditBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProcessStartSecondEditAdapter(
    layoutResId: Int,
    data: MutableList<ProcessStartSecondEditBean>
) :
    BaseQuickAdapter<ProcessStartSecondEditBean, BaseViewHolder>(layoutResId, data) {
    /**
     * Read at bind time in convert, so it starts at 0 and the completion block stays visible until
     * setFromIndex is called.
     */
    private var fromIndex :Int = 0
    override fun convert(holder: BaseViewHolder, item: ProcessStartSecondEditBean) {
        holder.setText(R.id.tv_gx_name_p360, "工序名称: ${UIUtils.nullClear(item.fName)}")
            .setText(R.id.tv_gx_lpnum_p360, "良品数量: ${UIUtils.getNumBigDecimal(item.fQtyLP)}")
            .setText(R.id.tv_gx_zhuanyi_p360, "转移单号: ${UIUtils.nullClear(item.fEntryText3)}")
            .setText(R.id.tv_gx_zhouhao_p360, "舟号: ${UIUtils.nullClear(item.fSubGroup)}")
            .setText(R.id.tv_cengshu_p360, "烧结层数: ${UIUtils.nullClear(item.fEntryText4)}")
            .setText(R.id.tv_gx_worker_p360, "职员: ${UIUtils.nullClear(item.fEmpName)}")
            .setText(R.id.tv_blp_num_p360, "不良品: ${UIUtils.getNumBigDecimal(item.fQtyBLP)}")
            .setText(R.id.tv_blp_reason_p360, "不良内容: ${UIUtils.nullClear(item.fqtyblpnr)}")
        // setGone hides ll_complete_p360 only when fromIndex is 3. Any other value shows it.
        holder.setGone(R.id.ll_complete_p360,fromIndex == 3)
    }

    /**
     * Changes only rows bound after the call. Rows already on screen keep their old visibility
     * until the adapter rebinds them.
     */
    fun setFromIndex(fromindex:Int){
        fromIndex = fromindex
    }

}
