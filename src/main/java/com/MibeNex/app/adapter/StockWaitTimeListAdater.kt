/*
 * Fills one stock-age row for each StockWaitTimeListBean.ResultBean. Each row shows stock
 * quantity, name, mnemonic, spec, warehouse, two code fields, amount and age in days.
 * UIUtils.isNingXinT is read once when the adapter is built, and that flag picks the labels for
 * the help-code and item-number fields in every row.
 */
package com.MibeNex.app.adapter

import com.MibeNex.app.R
import com.MibeNex.app.bean.StockWaitTimeListBean
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StockWaitTimeListAdater(layoutResId: Int, datas:ArrayList<StockWaitTimeListBean.ResultBean>) :
    BaseQuickAdapter<StockWaitTimeListBean.ResultBean, BaseViewHolder>(layoutResId,datas),LoadMoreModule{

    /**
     * The flag is read only at construction, so the labels do not change for this adapter's
     * lifetime even if the result of isNingXinT changes later.
     */
    private val ningXin=UIUtils.isNingXinT()
    override fun convert(holder: BaseViewHolder, item: StockWaitTimeListBean.ResultBean) {
        val ftm: String
        val fnumber: String
        // When true, fitemidhelpcode gets the brand label and fitemidnumber the manufacturer part
        // label; otherwise they get the customer part and item code labels.
        if(ningXin){
            ftm="品牌"
            fnumber="原厂料号"
        }else{
            ftm="客户料号"
            fnumber="物料代码"
        }

        // waitTime is turned into a string before getNumBigDecimal formats it, and the result is
        // shown with a days suffix.
        holder.setText(R.id.tv_p500_goods_stock, "库存："+ UIUtils.getNumBigDecimal(item.fqty))
            .setText(R.id.tv_p500_goods_name, "物料名称: ${UIUtils.nullClear(item.fitemidname)}")
            .setText(R.id.tv_p500_zhujima, "助记码: ${UIUtils.nullClear(item.fitemidnote)}")
            .setText(R.id.tv_p500_goods_size, "规格："+ UIUtils.nullClear(item.fmodel))
            .setText(R.id.tv_p500_goods_house, "仓库: ${UIUtils.nullClear(item.fstockidname)}")
            .setText(R.id.tv_p500_pinpai, "${ftm}: ${UIUtils.nullClear(item.fitemidhelpcode)}")
            .setText(R.id.tv_p500_goods_num, "${fnumber}: ${UIUtils.nullClear(item.fitemidnumber)}")
            .setText(R.id.tv_p500_total,"金额: ${UIUtils.getTotalBigDecimal(item.fbal)}")
            .setText(R.id.tv_p500_goods_cgzt,"库龄: ${UIUtils.getNumBigDecimal(item.waitTime.toString())} 天")
    }
}
