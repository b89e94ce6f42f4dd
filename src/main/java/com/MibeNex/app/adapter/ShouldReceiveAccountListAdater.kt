/*
 * Binds receivable-account rows whose visible fields depend on a grouping key that the caller sets
 * through fromGroupByText. Each time a row is bound, convert fills the name, seller, date and
 * day-count fields according to that key. It then fills the amount fields for every key, and last
 * it hides the settled-amount view when the ningXin flag is set. Because the key is read at bind
 * time, rows already on screen keep their old text until the list is rebound.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceiveAccountListBean.ResultBean.OrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 应收账款的列表页面
 */
class ShouldReceiveAccountListAdater(
    layoutResId: Int,
    data: ArrayList<OrderBean>
) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Starts as the empty string, which selects the mode that shows every field.
     */
    private var groupStr = "";//分组的索引值，用于显示数据
    /**
     * Read once when the adapter is created, so a later change in what isNingXinT returns does not
     * reach an existing adapter.
     */
    private var ningXin: Boolean = UIUtils.isNingXinT();
    /**
     * "" 客户+业务员 1客户 2业务员
     */
    fun fromGroupByText(indexStr: String) {
        // Only stores the key. The caller must rebind the list, for example with
        // notifyDataSetChanged, for rows already shown to pick it up.
        groupStr = indexStr;
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // Keys other than "", "1" and "2" fall to the else branch, which writes the labels with no
        // values.
        when (groupStr) {
            "1",
            -> {
                holder.setText(
                    R.id.tv_p512_client_name,
                    "客户：" + UIUtils.nullClear(item.fTranName) + "(" + UIUtils.nullClear(item.fTranNumber) + ")"
                )
                    .setText(R.id.tv_p512_seller, "业务员：***")
                    .setText(R.id.tv_p512_yjsrq, "应结日期：***")
                    .setText(R.id.tv_p512_orderfdata, "单据日期：***")
                    .setText(R.id.tv_p512_gqts, "拖款：***天")
                    .setText(R.id.tv_p512_qiankuanfdata, "欠款：***天")
            }
            "2",
            -> {
                holder.setText(R.id.tv_p512_client_name, "客户：***")
                    .setText(R.id.tv_p512_seller, "业务员：" + UIUtils.nullClear(item.fempname))
                    .setText(R.id.tv_p512_yjsrq, "应结日期：***")
                    .setText(R.id.tv_p512_orderfdata, "单据日期：***")
                    .setText(R.id.tv_p512_gqts, "拖款：***天")
                    .setText(R.id.tv_p512_qiankuanfdata, "欠款：***天")
            }
            "",
            -> {
                holder.setText(
                    R.id.tv_p512_client_name,
                    "客户：" + UIUtils.nullClear(item.fTranName) + "(" + UIUtils.nullClear(item.fTranNumber) + ")"
                )
                    .setText(R.id.tv_p512_seller, "业务员：" + UIUtils.nullClear(item.fempname))
                    .setText(R.id.tv_p512_yjsrq, "应结日期：" + UIUtils.nullClear(item.fdatejs?.date?.substring(0, 10)))
                    .setText(R.id.tv_p512_orderfdata, "单据日期：" + UIUtils.nullClear(item.fDate?.date?.substring(0,10)))
                    .setText(R.id.tv_p512_gqts, "拖款：" + UIUtils.getNumBigDecimal(("${item.fgqdaycnt2}")).toString() + "天")
                    .setText(R.id.tv_p512_qiankuanfdata, "欠款：" + UIUtils.getNumBigDecimal(("${item.fqkdaycnt}")).toString()  + "天")
            }
            else -> {
                holder.setText(R.id.tv_p512_client_name, "客户：")
                    .setText(R.id.tv_p512_seller, "业务员：")
                    .setText(R.id.tv_p512_yjsrq, "应结日期：")
                    .setText(R.id.tv_p512_orderfdata, "单据日期：")
                    .setText(R.id.tv_p512_gqts, "拖款：天")
                    .setText(R.id.tv_p512_qiankuanfdata, "欠款：天")
            }
        }
        holder.setText(
            R.id.tv_p512_fbillfamount,
            "单据金额：" + UIUtils.getTotalBigDecimal(item.fbillsumamount)
        )
        holder.setText(
            R.id.tv_p512_yjsfamount,
            "已结算：" + UIUtils.getTotalBigDecimal(item.fyjsamount)
        )
        holder.setText(
            R.id.tv_p512_tkfamount,
            "拖款金额：" + UIUtils.getTotalBigDecimal(item.tkfamount)
        ).setText(R.id.tv_p512_wjsfamount, "未结算：" + UIUtils.getTotalBigDecimal(item.fwjsamount))
        // Runs after the text is set, so the settled amount is still written, but its view is gone
        // when ningXin is true.
        holder.setGone(R.id.tv_p512_yjsfamount, ningXin)
    }
}
