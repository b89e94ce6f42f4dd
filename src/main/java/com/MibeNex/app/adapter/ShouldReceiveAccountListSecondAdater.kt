/*
 * Binds second-level receivable-account rows, with the shown fields chosen by a grouping key that
 * the caller sets through fromGroupByText. For each row, convert first fills the name, seller,
 * dates and day counts according to that key, masking with *** the fields the grouping does not
 * cover. It then writes the three amount fields for every key. The key is read at bind time, so
 * changing it needs a rebind to update the visible rows.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.ShouldReceiveAccountListBean.ResultBean.OrderBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 应收账款的列表页面(二级页面)
 */
class ShouldReceiveAccountListSecondAdater(
    layoutResId: Int,
    data: ArrayList<OrderBean>
) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Empty by default, so rows show all fields until another key is set.
     */
    private var groupStr = "";//分组的索引值，用于显示数据
    /**
     * "" 客户+业务员 1客户 2业务员
     */
    fun fromGroupByText(indexStr: String) {
        // No refresh happens here; only rows bound afterwards use the new key.
        groupStr = indexStr;
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        // Key "1" keeps the customer, "2" keeps the seller and "" keeps everything; any other key
        // writes bare labels.
        when (groupStr) {
            "1",
            -> {
                holder.setText(
                    R.id.tv_p528_client_name,
                    "客户：" + UIUtils.nullClear(item.fTranName) + "(" + UIUtils.nullClear(item.fTranNumber) + ")"
                )
                    .setText(R.id.tv_p528_seller, "业务员：***")
                    .setText(R.id.tv_p528_yjsrq, "应结日期：***")
                    .setText(R.id.tv_p528_orderfdata, "单据日期：***")
                    .setText(R.id.tv_p528_gqts, "拖款：***天")
                    .setText(R.id.tv_p528_qiankuanfdata, "欠款：***天")
            }
            "2",
            -> {
                holder.setText(R.id.tv_p528_client_name, "客户：***")
                    .setText(R.id.tv_p528_seller, "业务员：" + UIUtils.nullClear(item.fempname))
                    .setText(R.id.tv_p528_yjsrq, "应结日期：***")
                    .setText(R.id.tv_p528_orderfdata, "单据日期：***")
                    .setText(R.id.tv_p528_gqts, "拖款：***天")
                    .setText(R.id.tv_p528_qiankuanfdata, "欠款：***天")
            }
            "",
            -> {
                holder.setText(
                    R.id.tv_p528_client_name,
                    "客户：" + UIUtils.nullClear(item.fTranName) + "(" + UIUtils.nullClear(item.fTranNumber) + ")"
                )
                    .setText(R.id.tv_p528_seller, "业务员：" + UIUtils.nullClear(item.fempname))
                    .setText(R.id.tv_p528_yjsrq, "应结日期：" + UIUtils.nullClear(item.fdatejs?.date?.substring(0, 10)))
                    .setText(R.id.tv_p528_orderfdata, "单据日期：" + UIUtils.nullClear(item.fDate?.date?.substring(0, 10)))
                    .setText(R.id.tv_p528_gqts, "拖款：" + UIUtils.getNumBigDecimal("${item.fgqdaycnt2}") + "天")
                    .setText(R.id.tv_p528_qiankuanfdata, "欠款：" + UIUtils.getNumBigDecimal("${item.fqkdaycnt}") + "天")
            }
            else -> {
                holder.setText(R.id.tv_p528_client_name, "客户：")
                    .setText(R.id.tv_p528_seller, "业务员：")
                    .setText(R.id.tv_p528_yjsrq, "应结日期：")
                    .setText(R.id.tv_p528_orderfdata, "单据日期：")
                    .setText(R.id.tv_p528_gqts, "拖款：天")
                    .setText(R.id.tv_p528_qiankuanfdata, "欠款：天")
            }
        }
        holder.setText(
            R.id.tv_p528_fbillfamount,
            "单据金额：" + UIUtils.getTotalBigDecimal(item.fbillsumamount)
        )
        holder.setText(
            R.id.tv_p528_yjsfamount,
            "已结算：" + UIUtils.getTotalBigDecimal(item.fyjsamount)
        )
        holder.setText(R.id.tv_p528_wjsfamount, "未结算：" + UIUtils.getTotalBigDecimal(item.fwjsamount))
    }
}
