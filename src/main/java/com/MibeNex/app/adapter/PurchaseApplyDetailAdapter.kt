/*
 * Binds each purchase-application detail line to a row of a load-more list. The row shows item
 * identity, stock and in-transit quantities, prices, amounts and profit figures, all formatted
 * through UIUtils helpers. The ningxin flag, fixed at construction, changes only two labels and
 * not which fields appear. Cost 1 and profit rate 1 are the only conditional lines and collapse to
 * empty text when UIUtils.isNull reports no value.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.PurchaseApplyDetailBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PurchaseApplyDetailAdapter(layoutResId: Int, data: MutableList<PurchaseApplyDetailBean.ResultBean>
) : BaseQuickAdapter<PurchaseApplyDetailBean.ResultBean, BaseViewHolder>(
    layoutResId, data
), LoadMoreModule {
    /**
     * Assigned once in init from UIUtils.isNingXinT(), so it stays the same for the adapter's
     * whole lifetime.
     */
    private val ningxin: Boolean

    init {
        ningxin = UIUtils.isNingXinT()
    }

    /**
     * Both labels are recomputed on every bind even though they depend only on the fixed ningxin
     * flag.
     */
    override fun convert(helper: BaseViewHolder, item: PurchaseApplyDetailBean.ResultBean) {
        val kehu: String
        val wlno: String
        // With ningxin the number label reads "原厂料号" and the help-code label reads "品牌". Otherwise
        // they read "物料代码" and "客户料号".
        if (ningxin) {
            kehu = "品牌"
            wlno = "原厂料号"
        } else {
            kehu = "客户料号"
            wlno = "物料代码"
        }
        // fitemidhelpcode feeds both tv_wuliao_kehuno_p237 and tv_fhelpcode_p237. Only the second
        // label follows ningxin, so without it both rows show "客户料号" with the same value. Price
        // and profit figures pass an extra argument to UIUtils.getTotalBigDecimal: 4 for most, 6
        // for cost 2. The beihuoFAmount and flirunlv2 totals use its single-argument form.
        // flirunlv2 gets "%" appended and is written on every bind, while profit rate 1 is written
        // only when UIUtils.isNull reports a value.
        helper.setText(R.id.tv_wuliao_name_p237, "物料名称：" + UIUtils.nullClear(item.fItemIDName))
            .setText(R.id.tv_wuliao_no_p237, "$wlno：" + UIUtils.nullClear(item.fItemIDNumber))
            .setText(
                R.id.tv_wuliao_kehuno_p237,
                "客户料号：" + UIUtils.nullClear(item.fitemidhelpcode)
            )
            .setText(R.id.tv_fmodel_p237, "规格：" + UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_fhelpcode_p237, "$kehu：" + UIUtils.nullClear(item.fitemidhelpcode))
            .setText(R.id.tv_fauxqty_p237, "申请数量：" + UIUtils.getNumBigDecimal(item.fAuxQty))
            .setText(R.id.tv_fnote_p237, "备注：" + UIUtils.nullClear(item.fNote))
            .setText(R.id.tv_fitemidnote_p237, "助记码：" + UIUtils.nullClear(item.fitemidnote))
            .setText(R.id.tv_client_p237, "客户：" + UIUtils.nullClear(item.fentryText3))
            .setText(
                R.id.tv_clientprice_p237,
                "客单价：" + UIUtils.getTotalBigDecimal(item.fEntryNum1, 4)
            )
            .setText(R.id.tv_zaitufqty_p237, "在途量：" + UIUtils.getNumBigDecimal(item.fztl))
            .setText(R.id.tv_cangfqty_p237, "仓库数量：" + UIUtils.getNumBigDecimal(item.fstkqty))
            .setText(
                R.id.tv_zaitufqtyzjm_p237,
                "在途量(助记码)：" + UIUtils.getNumBigDecimal(item.balfztl)
            )
            .setText(
                R.id.tv_cangfqtyzjm_p237,
                "仓库数量(助记码)：" + UIUtils.getNumBigDecimal(item.fQtyKY)
            )
            .setText(
                R.id.tv_zaitufqtyfmodel_p237,
                "在途量(型号)：" + UIUtils.getNumBigDecimal(item.balfztlfmodel)
            )
            .setText(
                R.id.tv_cangfqtyfmodel_p237,
                "仓库数量(型号)：" + UIUtils.getNumBigDecimal(item.fQtyKYfmodel)
            )
            .setText(
                R.id.tv_fentrynum3_p237,
                "销售金额(含税)：" + UIUtils.getTotalBigDecimal(item.fEntryNum3, 4)
            )
            .setText(
                R.id.tv_beihuototal_p237,
                "备货金额：" + UIUtils.getTotalBigDecimal(item.beihuoFAmount)
            )
            .setText(R.id.tv_canuse_p237, "实际可用：" + UIUtils.getNumBigDecimal(item.balfqtytruth))
            .setText(
                R.id.tv_chengben_p237,
                "成本2：" + UIUtils.getTotalBigDecimal(item.fAuxPriceRef, 6)
            )
            .setText(
                R.id.tv_fentrynum4_p237,
                "利润率2：" + UIUtils.getTotalBigDecimal(item.flirunlv2) + "%"
            )
            .setText(R.id.tv_profit_p237, "利润：" + UIUtils.getTotalBigDecimal(item.fEntryNum2, 4))
            .setText(
                R.id.tv_profitprice_p237,
                "利润单价：" + UIUtils.getTotalBigDecimal(item.lirunPrice, 4)
            )
            .setText(
                R.id.tv_chengben1_p237,
                if (UIUtils.isNull(item.fAuxTaxPrice)) "" else "成本1：" + UIUtils.getTotalBigDecimal(
                    item.fAuxTaxPrice, 4
                )
            )
            .setText(
                R.id.tv_lirunlv_p237,
                if (!UIUtils.isNull(item.flirunlv)) "利润率1：" + UIUtils.getNumBigDecimal(
                    item.flirunlv, 2
                ) + "%" else ""
            )
    }
}
