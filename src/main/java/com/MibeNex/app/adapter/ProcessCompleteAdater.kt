/*
 * Binds each finished-work record to one list row, turning the record's fields into labelled text
 * lines such as time, total hours, quantities, worker and machine. Two flags from UIUtils, read
 * once when the adapter is built, pick one of three layouts. The xingYiTeng layout shows the
 * system and serial numbers and an extra block of four fields. The juZhongYeJin layout shows the
 * transfer-number row and the layer-count line. The default layout hides all of these. The adapter
 * also carries the library's load-more and drag modules.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessCompleteListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 完工
 */
class ProcessCompleteAdater(layoutResId: Int, data: MutableList<ProcessCompleteListBean.ResultBean>) :
    BaseQuickAdapter<ProcessCompleteListBean.ResultBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule, DraggableModule {
    /**
     * Read only in the init block, so a flag that changes after construction has no effect until a
     * new adapter is built.
     */
    private var xingYiTeng: Boolean = false
    private var juZhongYeJin: Boolean = false

    /**
     * Because both flags are fixed for the adapter's life, every row takes the same branch in
     * convert, so recycled views always get the same visibility set again.
     */
    init {
        xingYiTeng = UIUtils.isXingYiTeng()
        juZhongYeJin = UIUtils.isJuZhongYeJin()
    }

    /**
     * Called by BaseQuickAdapter each time a row is bound, with a view holder that may still show
     * an earlier item's values.
     */
    override fun convert(holder: BaseViewHolder, item: ProcessCompleteListBean.ResultBean) {
        val orderSystemNum = holder.getView<TextView>(R.id.tv_p38_xt_num)
        val orderSerialNum = holder.getView<TextView>(R.id.tv_p38_ls_num)
        val orderProductName = holder.getView<TextView>(R.id.tv_p38_wl_num)
        val orderProcessNum = holder.getView<TextView>(R.id.tv_p38_lc_num)

        val llOther = holder.getView<LinearLayout>(R.id.ll_p38_other)
        val tvOther1 = holder.getView<TextView>(R.id.tv_p38_other_1)
        val tvOther2 = holder.getView<TextView>(R.id.tv_p38_other_2)
        val tvOther3 = holder.getView<TextView>(R.id.tv_p38_other_3)
        val tvOther4 = holder.getView<TextView>(R.id.tv_p38_other_4)

        // If fDateSC is null, or its date is null, the line stays "时间：" with nothing after it.
        // Otherwise it shows the first 10 characters of date, so a non-null date must be at least
        // 10 characters long or substring throws.
        var strTime = "时间："
        if (item.fDateSC != null) {
            strTime =
                "时间：" + if (item.fDateSC != null && null != item.fDateSC!!.date) item.fDateSC!!.date!!.substring(
                    0,
                    10
                ) else ""
        }

        //总工时
        val strWorkTime: String
        // Compares the formatted text, not a number, with "0". A match shows "总工时：0" without
        // betweentime. A value formatted as "2.5" shows "总工时：2.5(" plus betweentime plus ")".
        if ("0" == UIUtils.getNumBigDecimal(item.fHourSJ)) {
            strWorkTime = "总工时：0"
        } else {
            strWorkTime =
                "总工时：" + UIUtils.getNumBigDecimal(item.fHourSJ) + "(" + item.betweentime + ")"

        }
        // The same view shows fHelpCode labelled "参数：" when xingYiTeng is set, and fUPC labelled
        // "生产订单号：" otherwise.
        val strProcessQrCode: String =
            "${if (xingYiTeng) "参数：" + UIUtils.nullClear(item.fHelpCode) else "生产订单号：" + UIUtils.nullClear(
                item.fUPC
            )}"

        //软件校验码
        val strCheckCode: String = "软件校验码：" + UIUtils.nullClear(item.fTxt3)
        //标记
        val strMark: String = "标记：" + UIUtils.nullClear(item.fTxt5)
        //加工工序
        val strProcessing: String = "加工工序：" + UIUtils.nullClear(item.fTxt4)
        //包装方式
        val strPacking: String = "包装方式：" + UIUtils.nullClear(item.fTxt6)

        // These strings are built for every row. The serial and system-number strings are read
        // only in the xingYiTeng branch.
        val strOrderSerialNumJZ: String = "流水号：" + UIUtils.nullClear(item.fSeqNo)
        val strOrderSystemNumJZ: String = "系统单号：" + UIUtils.nullClear(item.khFbillno)
        val strOrderProcessNumJZ: String = String.format(
            "流程单号：%s",
            UIUtils.nullClear(item.fbillno),
        )
        val strOrderProductNameJZ: String = String.format(
            "成品名称：%s", UIUtils.nullClear(item.wlfname)
        )
        // Set in every branch, although the xingYiTeng branch then hides orderProcessNum.
        orderProcessNum.text = strOrderProcessNumJZ
        orderProductName.text = strOrderProductNameJZ

        // Each setText returns the holder, which lets the fixed labels be written in one chain
        // before the layout branch runs.
        holder.setText(R.id.tv_p38_status, "状态：完工")
            .setText(R.id.tv_p38_type_param, strProcessQrCode)
            .setText(
                R.id.tv_p38_order_num,
                "订单数量：" + UIUtils.getNumBigDecimal(item.fQtyDD)
            ).setText(R.id.tv_p38_time, strTime).setText(R.id.tv_p38_total_time, strWorkTime)
            .setText(
                R.id.tv_p38_error_num,
                "不良品：" + UIUtils.getNumBigDecimal(item.fQtyBLP)
            )
            .setText(
                R.id.tv_p38_error_name,
                "不良内容：" + UIUtils.nullClear(item.fqtyblpnr)
            )
            .setText(
                R.id.tv_p38_succ_num,
                "良品数量：" + UIUtils.getNumBigDecimal(item.fQtyLP)
            )
            .setText(R.id.tv_p38_gx_name, "工序名称：" + UIUtils.nullClear(item.fName))
            .setText(R.id.tv_p38_worker_id, "员工ID：" + UIUtils.nullClear(item.fEntryText2))
            .setText(R.id.tv_p38_worker_name, "员工：" + UIUtils.nullClear(item.fEmpName))
            .setText(
                R.id.tv_p38_machine_num,
                "机台号：${UIUtils.nullClear(item.fEntryText1)}"
            )
            .setText(R.id.tv_p38_type_num, "型号：${UIUtils.nullClear(item.fmodel)}")
            .setText(
                R.id.tv_p38_client_name,
                "客户简称：${UIUtils.nullClear(item.ftranidname)}"
            )
            .setText(
                R.id.tv_p38_error_time,
                "异常时间：${UIUtils.getNumBigDecimal(item.fHourYC)}"
            )
            .setText(
                R.id.tv_p38_error_other,
                "异常备注：${UIUtils.nullClear(item.ycremark)}"
            ).setText(R.id.tv_p38_order_photo, "照片留存：${UIUtils.nullClear(item.fphotopath)}")
            .setText(R.id.tv_p38_zhuanyi, "转移单号：${UIUtils.nullClear(item.fEntryText3)}")
            .setText(R.id.tv_p38_zhouhao, "舟号：${UIUtils.nullClear(item.fSubGroup)}")
            .setText(R.id.tv_p38_cengshu, "烧结层数：${UIUtils.nullClear(item.fEntryText4)}")
            .setText(R.id.tv_p38_wl_name, "物料名称：${UIUtils.nullClear(item.wlfname)}")

        // Value 1 shows the unchecked box and 2 shows the pressed box. Any other value leaves
        // whatever image the holder showed before.
        when (item.isSelect) {
            1 -> {
                holder.setImageResource(R.id.iv_p38_select, R.mipmap.blue_checkbox_normal)
            }

            2 -> {
                holder.setImageResource(R.id.iv_p38_select, R.mipmap.blue_checkbox_press)
            }
        }

        // Tested first, so if both flags are true this layout is the one used.
        if (xingYiTeng) {
            orderSystemNum.visibility = View.VISIBLE
            orderSerialNum.visibility = View.VISIBLE

            orderSystemNum.text = strOrderSystemNumJZ
            orderSerialNum.text = strOrderSerialNumJZ

            orderProcessNum.visibility = View.GONE

            // The four extra fields (check code, mark, processing and packing) appear only in this
            // layout.
            llOther.visibility = View.VISIBLE
            tvOther1.text = strCheckCode
            tvOther2.text = strMark
            tvOther3.text = strProcessing
            tvOther4.text = strPacking
        } else if (juZhongYeJin) {
            orderSystemNum.visibility = View.GONE
            orderSerialNum.visibility = View.GONE
            llOther.visibility = View.GONE

            holder.setGone(R.id.ll_p38_zhuanyi, false)
                .setGone(R.id.tv_p38_cengshu, false)
        } else {
            // setGone with true hides them, so a row bound earlier under another state cannot
            // leave them shown.
            holder.setGone(R.id.ll_p38_zhuanyi, true)
                .setGone(R.id.tv_p38_cengshu, true)

            orderSystemNum.visibility = View.GONE
            orderSerialNum.visibility = View.GONE
            llOther.visibility = View.GONE
        }
    }
}
