/*
 * Fills each row of a pageable process-time list from a ResultBean record by writing labelled text
 * into fixed view IDs. Three flags from UIUtils are read once, when the adapter is built. They
 * pick which source field some rows show and which groups of rows are hidden. For each item,
 * convert first writes every text, then sets the selection checkbox image, then applies the
 * visibility groups. Because the flags never change afterwards, every row in one adapter uses the
 * same layout choices.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessTimeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

/**
 * Rows come from the supplied ArrayList; LoadMoreModule lets the list append further pages through
 * the library's load-more handling.
 */
class ProcessTimeAdater(
    layoutResId: Int,
    data: ArrayList<ProcessTimeListBean.ResultBean>,
) : BaseQuickAdapter<ProcessTimeListBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {

    /**
     * Read once at construction; it decides whether the employee ID row shows FSCEmpcode or
     * FEmpCode.
     */
    private val yiXinYing: Boolean = UIUtils.isYiXinYing()

    /**
     * Read once; it swaps the first row between FHelpCode and fupc and picks which group of
     * order-number rows is visible in convert.
     */
    private var xingYiteng: Boolean = UIUtils.isXingYiTeng()

    /**
     * Read once; it controls only whether the ll_p52_zhuanyi block is shown.
     */
    private var juZhongYeJin: Boolean = UIUtils.isJuZhongYeJin()

    /**
     * Called by the library for each visible position, so recycled holders are fully rewritten
     * here: every text and visibility is set on each call.
     */
    override fun convert(helper: BaseViewHolder, item: ProcessTimeListBean.ResultBean) {
        // The zero check uses the formatted hour text, so only an exact "0" result drops the
        // betweentime suffix. If the formatted value were 2.5, the text would read 总工时：2.5
        // (betweentime).
        val totalTime = if ("0" == UIUtils.getNumBigDecimal(item.FHourSJ)) {
            "总工时：0"
        } else {
            "总工时：" + UIUtils.getNumBigDecimal(item.FHourSJ) + " (${item.betweentime})"
        }

        // Each setText returns the holder, so the whole chain writes one view per call. The time
        // row calls substring(0, 19) on FActionTime.date without a null guard, so FActionTime and
        // its date must be non-null and at least 19 characters long.
        helper.setText(

            R.id.tv_p52_type_param,
            if (xingYiteng == true) "参数：${UIUtils.nullClear(item.FHelpCode)}"
            else "生产订单号：${UIUtils.nullClear(item.fupc)}"
        )
            .setText(R.id.tv_p52_item_status, "状态：${UIUtils.nullClear(item.factionname)}")
            .setText(R.id.tv_p52_gx_name, "工序名称：${UIUtils.nullClear(item.FName)}")
            .setText(R.id.tv_p52_time, "时间：${item.FActionTime.date.substring(0, 19)}")
            .setText(R.id.tv_p52_total_time, totalTime)
            .setText(
                R.id.tv_p52_error_num,
                "不良品：${UIUtils.getNumBigDecimal(item.FQtyBLP)}"
            )
            .setText(
                R.id.tv_p52_error_name,
                "不良内容：${UIUtils.nullClear(item.Fqtyblpnr)}"
            )
            .setText(
                R.id.tv_p52_succ_num,
                "良品数量：${UIUtils.getNumBigDecimal(item.FQtyLP)}"
            )
            .setText(
                R.id.tv_p52_worker_id,
                if (yiXinYing) "员工ID：" + UIUtils.nullClear(item.FSCEmpcode)
                else "员工ID：" + UIUtils.nullClear(item.FEmpCode)
            )
            .setText(
                R.id.tv_p52_worker_name,
                "员工：" + UIUtils.nullClear(item.fempname)
            )
            .setText(
                R.id.tv_p52_machine_num,
                "机台号：" + UIUtils.nullClear(item.FEntryText1)
            )
            .setText(
                R.id.tv_p52_type_num,
                "型号：" + UIUtils.nullClear(item.fmodel)
            )
            .setText(
                R.id.tv_p52_client_name,
                "客户简称：" + UIUtils.nullClear(item.ftranidname)
            )
            .setText(
                R.id.tv_p52_error_time,
                "异常时间：" + UIUtils.nullClear(UIUtils.getNumBigDecimal(item.FHourYC))
            )
            .setText(
                R.id.tv_p52_error_other,
                "异常备注：" + UIUtils.nullClear(item.ycremark)
            )
            .setText(
                R.id.tv_p52_order_num,
                "订单数量：${UIUtils.getNumBigDecimal(item.FQty?.toString())}"
            )
            .setText(
                R.id.tv_p52_order_photo,
                "照片留存：" + UIUtils.nullClear(item.FPhotoPath)
            )
            .setText(
                R.id.tv_p52_lc_num,
                "流程单号：" + UIUtils.nullClear(item.FBillNo)
            )
            .setText(
                R.id.tv_p52_other_1,
                "软件校验码：" + UIUtils.nullClear(item.FTxt3)
            )
            .setText(
                R.id.tv_p52_other_2,
                "标记：" + UIUtils.nullClear(item.FTxt5)
            )
            .setText(
                R.id.tv_p52_other_3,
                "加工工序：" + UIUtils.nullClear(item.FTxt4)
            )
            .setText(
                R.id.tv_p52_other_4,
                "包装方式：" + UIUtils.nullClear(item.FTxt6)
            )
            .setText(
                R.id.tv_p52_xt_num,
                "系统单号：" + UIUtils.nullClear(item.khFbillno)
            )
            .setText(
                R.id.tv_p52_ls_num,
                "流水号：" + UIUtils.nullClear(item.FSeqNo)
            )
            .setText(
                R.id.tv_p52_zhuanyi,
                "转移单号：" + UIUtils.nullClear(item.FEntryText3)
            )
            .setText(
                R.id.tv_p52_cengshu,
                "烧结层数：" + UIUtils.nullClear(item.FEntryText4)
            )
            .setText(
                R.id.tv_p52_zhouhao,
                "舟号：" + UIUtils.nullClear(item.FSubGroup)
            )
        // An isSelect of exactly 1 gives blue_checkbox_normal, and any other value, including 0,
        // gives blue_checkbox_press.
        when {
            item.isSelect == 1 -> {
                helper.setImageResource(R.id.iv_select_p52, R.mipmap.blue_checkbox_normal)
            }
            else -> {
                helper.setImageResource(R.id.iv_select_p52, R.mipmap.blue_checkbox_press)
            }
        }
        when {
            // setGone(id, true) hides a view. Each branch sets all four views, so exactly one of
            // the two groups is visible: the flow-number row alone, or the system-number,
            // serial-number and extra-field rows.
            xingYiteng == true -> {
                helper.setGone(R.id.tv_p52_lc_num, true)
                    .setGone(R.id.ll_p52_other, false)
                    .setGone(R.id.tv_p52_ls_num, false)
                    .setGone(R.id.tv_p52_xt_num, false)
            }
            else -> {
                helper.setGone(R.id.tv_p52_lc_num, false)
                    .setGone(R.id.tv_p52_xt_num, true)
                    .setGone(R.id.tv_p52_ls_num, true)
                    .setGone(R.id.ll_p52_other, true)
            }
        }
        when {
            // The transfer-number block appears only when the flag is set; otherwise it is removed
            // from layout, not just made invisible.
            juZhongYeJin == true -> {
                helper.setGone(R.id.ll_p52_zhuanyi, false)
            }
            else -> {
                helper.setGone(R.id.ll_p52_zhuanyi, true)
            }
        }

    }


}
