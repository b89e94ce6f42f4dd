/*
 * Binds each process-warning record into a list row. The xingYiteng flag, read once at
 * construction, and an index stored through receiverStart together decide which optional rows
 * appear. convert writes most labels through chained setText calls, and a few through TextView
 * references fetched from the holder. index is read only inside convert, so a value passed to
 * receiverStart affects only the rows bound after the call.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.MibeNex.app.R
import com.MibeNex.app.bean.ProcessWarningBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.util.ArrayList

class ProcessWarningAdater(
    layoutResId: Int,
    data: ArrayList<ProcessWarningBean.ResultBean>,
) : BaseQuickAdapter<ProcessWarningBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {

    /**
     * Read once at construction; it switches the parameter label and which order-number rows are
     * shown.
     */
    private var xingYiteng: Boolean = UIUtils.isXingYiTeng()


    // 9 shows the receiver-start view instead of the photo line
    private var index = -1

    /**
     * Every visibility that can change is set on each call, so a recycled row never keeps an
     * earlier row's state.
     */
    override fun convert(helper: BaseViewHolder, item: ProcessWarningBean.ResultBean) {
        val tvStart: TextView = helper.getView(R.id.tv_p52_add_complete)
        val tvReceiver: TextView = helper.getView(R.id.tv_p52_add_receiver_start)

        val tvPhoto: TextView = helper.getView(R.id.tv_p55_order_photo)
        val llOther: LinearLayout = helper.getView(R.id.ll_p55_other)
        val tvDdNum: TextView = helper.getView(R.id.tv_p55_dd_num)
        val tvLsNum: TextView = helper.getView(R.id.tv_p55_ls_num)
        val tvLcNum: TextView = helper.getView(R.id.tv_p55_lc_num)
        val tvGxNum: TextView = helper.getView(R.id.tv_p55_gx_num)

        // With the flag set, the parameter row shows FHelpCode; otherwise it repeats fupc, which
        // also fills the order-number row.
        val param =
            if (xingYiteng == true) "参数：${UIUtils.nullClear(item.FHelpCode)}" else "生产订单号：${
                UIUtils.nullClear(item.fupc)
            }"

        // The time row uses safe calls, so a null FActionTime or date gives nullClear a null. A
        // date shorter than 19 characters still makes substring throw.
        helper.setText(R.id.tv_p55_order_number, "订单号：${UIUtils.nullClear(item.fupc)}")
            .setText(
                R.id.tv_p55_time,
                "时间：${UIUtils.nullClear(item.FActionTime?.date?.substring(0, 19))}"
            )
            .setText(R.id.tv_p55_gx_name, "工序名称：${UIUtils.nullClear(item.FName)}")
            .setText(R.id.tv_p55_type_num, "型号：${UIUtils.nullClear(item.fmodel)}")
            .setText(R.id.tv_p55_worker_id, "员工ID：${UIUtils.nullClear(item.FEmpCode)}")
            .setText(R.id.tv_p55_worker_name, "员工：${UIUtils.nullClear(item.fempname)}")
            .setText(R.id.tv_p55_client_name, "客户代码：${UIUtils.nullClear(item.kehufnumber)}")
            .setText(R.id.tv_p55_state, "状态：${UIUtils.nullClear(item.factionname)}")
            .setText(
                R.id.tv_p55_order_num,
                "订单数量：${UIUtils.getNumBigDecimal(item.FQty?.toString())}"
            )
            .setText(
                R.id.tv_p55_lsh_num,
                "流水号数量：${UIUtils.getNumBigDecimal(item.FQtyTL)}"
            )
            .setText(R.id.tv_p55_type_param, param)
            .setText(
                R.id.tv_p55_machine_num,
                "机台号：${UIUtils.nullClear(item.FJTNumber)}"
            )
        // These labels are written straight to the cached TextViews rather than through the
        // holder; the effect on screen is the same.
        val gxNumStr = java.lang.String.format(
            "工序代码：%s",
            UIUtils.nullClear(item.FGXCode)
        )
        tvGxNum.text = gxNumStr

        val lcNumStr = java.lang.String.format(
            "流程单号：%s",
            UIUtils.nullClear(item.FBillNo)
        )
        tvLcNum.text = lcNumStr

        val photoStr = java.lang.String.format(
            "照片留存：%s",
            UIUtils.nullClear(item.FPhotoPath)
        )
        tvPhoto.text = photoStr

        //状态为启动时  开始按钮显示
        if ("启动" == UIUtils.nullClear(item.factionname)) {
            tvStart.visibility = View.VISIBLE
        } else {
            tvStart.visibility = View.GONE
        }
        // Traced together with the block below, llOther ends up visible only when index is not 9
        // and xingYiteng is set. When index is 9 it stays hidden, because the later xingYiteng
        // branch never touches it.
        if (index == 9) {
            tvReceiver.visibility = View.VISIBLE
            tvPhoto.visibility = View.GONE
            llOther.visibility = View.GONE
        } else {
            tvReceiver.visibility = View.GONE
            tvPhoto.visibility = View.VISIBLE
            // The four extra text fields are filled only while their container is visible.
            if (xingYiteng == true) {
                llOther.visibility = View.VISIBLE
                helper.setText(
                    R.id.tv_p55_other_1,
                    "软件校验码：" + UIUtils.nullClear(item.FTxt3)
                )
                    .setText(
                        R.id.tv_p55_other_2,
                        "标记：" + UIUtils.nullClear(item.FTxt5)
                    )
                    .setText(
                        R.id.tv_p55_other_3,
                        "加工工序：" + UIUtils.nullClear(item.FTxt4)
                    )
                    .setText(
                        R.id.tv_p55_other_4,
                        "包装方式：" + UIUtils.nullClear(item.FTxt6)
                    )
            }
        }

        // The two branches are exclusive: the system and serial numbers, or the flow number and
        // process code.
        if (xingYiteng == true) {
            // 单号 流水
            tvDdNum.visibility = View.VISIBLE
            tvLsNum.visibility = View.VISIBLE

            tvLcNum.visibility = View.GONE
            tvGxNum.visibility = View.GONE

            val lsStr = java.lang.String.format(
                "流水号：%s",
                UIUtils.nullClear(item.FSeqNo)
            )
            tvLsNum.text = lsStr

            val ddStr = java.lang.String.format(
                "系统单号：%s",
                UIUtils.nullClear(item.khFbillno)
            )
            tvDdNum.text = ddStr

        } else {
            // 流程单号 工序代码
            tvDdNum.visibility = View.GONE
            tvLsNum.visibility = View.GONE

            tvLcNum.visibility = View.VISIBLE
            tvGxNum.visibility = View.VISIBLE
            // Hides the extra-field container for the non-flag layout even when index is not 9,
            // overriding nothing set earlier in this call.
            llOther.visibility = View.GONE
        }
        // The selection image is the same for every row; no item field is consulted.
        helper.setImageResource(R.id.iv_p55_select, R.mipmap.blue_checkbox_normal)
    }

    /**
     * Only stores the value and does not refresh the list, so rows already on screen keep their
     * state until they are rebound.
     */
    fun receiverStart(index: Int) {
        this.index = index
    }
}
