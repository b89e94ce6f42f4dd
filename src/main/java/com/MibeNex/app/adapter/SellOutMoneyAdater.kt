/*
 * Binds each gross-margin sales row into its list item, with load-more support from the base
 * adapter. The group code stored by fromGroupByText decides which descriptive fields show real
 * values. An empty code shows every field, a recognised code shows only the grouped field and
 * masks the rest with asterisks, and any other code blanks them. The ningXin flag, read once at
 * construction, changes two labels and hides the brand, cost 2, profit 2 and rate 2 rows when
 * false. The summary figures at the bottom are filled for every row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.GrossMarginSellBean
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.utils.UIUtils.Companion.getNumBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.getTotalBigDecimal
import com.MibeNex.app.utils.UIUtils.Companion.isNull
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 *销售商品毛利
 */
class SellOutMoneyAdater(layoutResId: Int, data: ArrayList<GrossMarginSellBean.ResultBean.OrderBean>) :
    BaseQuickAdapter<GrossMarginSellBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    /**
     * Group code chosen by the caller; empty means ungrouped. It is read on every convert call.
     */
    private var groupStr = ""//group类型
    private var ningXin = false

    /**
     * Only stores the code, so rows already on screen keep their old layout until the caller has
     * them bound again.
     */
    fun fromGroupByText(indexStr: String) {
        groupStr = indexStr
    }

    /**
     * Read once per adapter instance, so a later change in what UIUtils.isNingXinT returns is not
     * seen here.
     */
    init {
        this.ningXin = UIUtils.isNingXinT()
    }

    override fun convert(
        holder: BaseViewHolder,
        item: GrossMarginSellBean.ResultBean.OrderBean
    ) {
        // Under ningXin the material-code and cost-amount labels take their alternate wording; the
        // values shown come from the same fields either way.
        val materialCode: String
        val costType: String
        if (ningXin) {
            costType = "成本2金额"
            materialCode = "原厂料号"
        } else {
            costType = "成本金额"
            materialCode = "物料代码"
        }
        // Every path below writes all fourteen descriptive fields, which matters because view
        // holders are reused and would otherwise keep another row's text. In grouped mode this
        // pass masks all of them first, so each case below only has to overwrite its one grouped
        // field.
        if (groupStr != "") {
            //按分组显示时，其余字段以***占位
            holder.setText(R.id.tv_p20_hpelpcode, "***")
                .setText(R.id.tv_p20_note, "***")
                .setText(R.id.tv_p20_client_name, "***")
                .setText(R.id.tv_p20_sell_name, "***")
                .setText(R.id.tv_p20_order_data, "***")
                .setText(R.id.tv_p20_order_num, "***")
                .setText(R.id.tv_p20_wl_num, "***")
                .setText(R.id.tv_p20_wl_name, "***")
                .setText(R.id.tv_p20_wl_type, "***")
                .setText(R.id.tv_p20_sell_price, "***")
                .setText(R.id.tv_p20_forderprice, "***")
                .setText(R.id.tv_p20_fplanprice, "***")
                .setText(R.id.tv_p20_warehouse, "***")
                .setText(R.id.tv_p20_fversion, "***")
        }
        when (groupStr) {
            ""->{
                // The date line keeps the first ten characters of fDate.date; if fDate or its date
                // is null, the safe calls pass null into nullClear. Cost 1 is left empty when
                // isNull flags fOrderPrice, while cost 2 is always formatted.
                holder.setText(R.id.tv_p20_hpelpcode, "品牌：".plus(UIUtils.nullClear(item.fitemidhelpcode)))
                    .setText(R.id.tv_p20_note, "助记码：".plus(UIUtils.nullClear(item.fitemidnote)))
                    .setText(R.id.tv_p20_client_name, "客户：".plus(UIUtils.nullClear(item.fsupplyidname)))
                    .setText(R.id.tv_p20_sell_name, "业务员：".plus(UIUtils.nullClear(item.fempidname)))
                    .setText(R.id.tv_p20_order_data, "日期："+UIUtils.nullClear(item.fDate?.date?.substring(0,10)))
                    .setText(R.id.tv_p20_order_num, "出库单号：".plus(UIUtils.nullClear(item.fBillNo)))
                    .setText(R.id.tv_p20_wl_num, "${materialCode}："+UIUtils.nullClear(item.fitemidnumber))
                    .setText(R.id.tv_p20_wl_name, "物料名称："+UIUtils.nullClear(item.fitemidname))
                    .setText(R.id.tv_p20_wl_type, "型号：".plus(UIUtils.nullClear(item.fModel)))
                    .setText(R.id.tv_p20_sell_price, "销售单价：".plus(item.fConsignPrice.getTotalBigDecimal(6)))
                    .setText(R.id.tv_p20_forderprice, if (item.fOrderPrice.isNull()) "" else "成本1："+item.fOrderPrice.getTotalBigDecimal(4))
                    .setText(R.id.tv_p20_fplanprice, "成本2：".plus(item.fplanprice.getTotalBigDecimal(4)))
                    .setText(R.id.tv_p20_warehouse, "仓库：".plus(UIUtils.nullClear(item.fstockname)))
                    .setText(R.id.tv_p20_fversion, "系列：".plus(UIUtils.nullClear(item.fversion)))
            }
            "5"->{//品牌
                // For example, with groupStr "5" the row shows the brand line here and asterisks
                // in the other thirteen fields set above.
                holder.setText(R.id.tv_p20_hpelpcode, "品牌：".plus(UIUtils.nullClear(item.fitemidhelpcode)))
            }
            "8"->{//客户
                holder.setText(R.id.tv_p20_client_name, "客户：".plus(UIUtils.nullClear(item.fsupplyidname)))
            }
            "9"->{//业务员
                holder.setText(R.id.tv_p20_sell_name, "业务员：".plus(UIUtils.nullClear(item.fempidname)))
            }
            "1"->{//物料代码
                holder.setText(R.id.tv_p20_wl_num, "${materialCode}："+UIUtils.nullClear(item.fitemidnumber))
            }
            "3"->{//物料名称
                holder.setText(R.id.tv_p20_wl_name, "物料名称："+UIUtils.nullClear(item.fitemidname))
            }
            "2"->{//仓库
                holder.setText(R.id.tv_p20_warehouse, "仓库：".plus(UIUtils.nullClear(item.fstockname)))
            }
            "7"->{//系列
                holder.setText(R.id.tv_p20_fversion, "系列：".plus(UIUtils.nullClear(item.fversion)))
            }
            else->{//重置
                // Reached for a non-empty code with no case here, such as "6", and blanks all
                // fourteen fields, replacing the asterisks written above.
                holder.setText(R.id.tv_p20_hpelpcode,"")
                    .setText(R.id.tv_p20_note,"")
                    .setText(R.id.tv_p20_client_name,"")
                    .setText(R.id.tv_p20_sell_name,"")
                    .setText(R.id.tv_p20_order_data,"")
                    .setText(R.id.tv_p20_order_num,"")
                    .setText(R.id.tv_p20_wl_num,"")
                    .setText(R.id.tv_p20_wl_name,"")
                    .setText(R.id.tv_p20_wl_type, "")
                    .setText(R.id.tv_p20_sell_price,"")
                    .setText(R.id.tv_p20_forderprice,"")
                    .setText(R.id.tv_p20_fplanprice,"")
                    .setText(R.id.tv_p20_warehouse,"")
                    .setText(R.id.tv_p20_fversion,"")
            }
        }
        // Runs whatever the group code is. Rows hidden when ningXin is false still get their text
        // written, and profit 1 and rate 1 fall back to empty text when isNull flags their source
        // value.
        holder.setGone(R.id.tv_p20_hpelpcode,!ningXin)
            .setGone(R.id.tv_p20_fplanprice, !ningXin)
            .setText(R.id.tv_p20_sell_gross_margin,if (item.famountg.isNull()) "" else "利润1：".plus(item.famountg.getTotalBigDecimal()))
            .setText(R.id.tv_p20_gross_profit_tate, if (item.fmlv.isNull()) "" else "利率1：".plus(item.fmlv.getTotalBigDecimal(2))+"%")
            .setGone(R.id.tv_p20_chunprofit, !ningXin)
            .setText(R.id.tv_p20_chunprofit,"利润2：".plus(item.famountC.getTotalBigDecimal()))
            .setGone(R.id.tv_p20_chunptotal, !ningXin)
            .setText(R.id.tv_p20_chunptotal, "利率2：".plus(item.fclv.getTotalBigDecimal(2))+"%")
            .setText(R.id.tv_p20_level, UIUtils.nullClear(item.rownumber))
            .setText(R.id.tv_p20_sell_num, "销售数量：".plus(item.fAuxQty.getNumBigDecimal()))
            .setText(R.id.tv_p20_sell_total_price, "销售金额："+item.fConsignAmount.getTotalBigDecimal())
            .setText(R.id.tv_p20_cost_total_price, "${costType}：".plus(item.fAmount.getTotalBigDecimal()))
    }
}
