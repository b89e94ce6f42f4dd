/*
 * Binds one current-stock record per list row, picking which descriptive fields to show from the
 * group mode set through fromGroupByText, and which price and quantity views to show from the
 * ningXin flag. convert first builds every label string, then sets them in one chained setText
 * call, then applies the ningXin-specific texts and hidden views, and last loads a thumbnail when
 * images are on. The flags are read once when the adapter is built, but the group mode can change
 * between binds.
 */
package com.MibeNex.app.adapter

import android.view.View
import android.widget.ImageView
import com.MibeNex.app.R
import com.MibeNex.app.bean.CurrentStockBean
import com.MibeNex.app.utils.GlideUtils
import com.MibeNex.app.utils.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 当前库存的适配器
 */
class CurrentStockAdater(layoutResId: Int, data: ArrayList<CurrentStockBean.ResultBean.OrderBean> ) : BaseQuickAdapter<CurrentStockBean.ResultBean.OrderBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    /**
     * Read once at construction, so every row this adapter binds uses the same value; a changed
     * setting needs a new adapter.
     */
    private val ningXin: Boolean  =UIUtils.isNingXinT()
    private val xiYangDianZi: Boolean  =UIUtils.isXiYangDianZi()
    /**
     * Only the value 2 turns on the thumbnail; any other value hides it.
     */
    private val showImage :Int=UIUtils.getShowImage()
    /**
     * Group mode code; the empty default shows every descriptive field.
     */
    private var groupStr = ""


    /**
     * 设置分组方式
     */
    fun fromGroupByText(indexStr: String) {
        // Only rows bound after this call change, so the caller must refresh the list for visible
        // rows to update.
        groupStr = indexStr
    }


    override fun convert(holder: BaseViewHolder, item: CurrentStockBean.ResultBean.OrderBean) {
        val img: ImageView = holder.getView<ImageView>(R.id.iv_img_p8)

        // Label prefixes for the part-number, code and purchase-price lines; ningXin swaps all
        // three for its own wording.
        var pinpaiStr = "客户料号"
        var numStr = "物料代码"
        var orderPriceStr = "采购价格"

        if (ningXin){
            pinpaiStr = "品牌"
            numStr = "原厂料号"
            orderPriceStr = "成本1"
        }

        // Fields the group mode does not pick keep this placeholder: with groupStr "2" only the
        // warehouse line gets a real value and the other descriptive lines show ***.
        var packageName: String = "***"
        var pinpaiName = "***"
        var groupByNum = "***"
        var groupByName = "***"
        var groupByHouse = "***"
        var groupSize = "***"
        var groupZhujima = "***"
        var groupXili = "***"
        var forderpriceStr = "***"
        var planpriceStr = "***"
        when (groupStr) {
            "1" -> {
                groupByNum = "$numStr: ${UIUtils.nullClear(item.fitemidnumber)}"
            }
            "2" -> {
                groupByHouse = "仓库: ${UIUtils.nullClear(item.fstockidname)}"
            }
            "3" -> {
                groupByName = "物料名称: ${UIUtils.nullClear(item.fitemidname)}"
            }
            "5" -> {
                pinpaiName = "${pinpaiStr}: ${UIUtils.nullClear(item.fitemidhelpcode)}"
            }
            "6" -> {
                groupZhujima = "助记码: ${UIUtils.nullClear(item.fitemidnote)}"
            }
            "7" -> {
                groupXili = "系列: ${UIUtils.nullClear(item.FVersion)}"
            }
            "" -> {
                // The empty mode is the only one that fills package, spec and both price strings,
                // so those lines show *** in every single-field mode.
                groupXili = "系列: ${UIUtils.nullClear(item.FVersion)}"
                packageName = "封装: ${UIUtils.nullClear(item.FChartNumber)}"
                pinpaiName = "${pinpaiStr}: ${UIUtils.nullClear(item.fitemidhelpcode)}"
                groupByNum = "${numStr}: ${UIUtils.nullClear(item.fitemidnumber)}"
                groupByHouse = "仓库: ${UIUtils.nullClear(item.fstockidname)}"
                groupByName = "物料名称: ${UIUtils.nullClear(item.fitemidname)}"
                groupZhujima = "助记码: ${UIUtils.nullClear(item.fitemidnote)}"
                groupSize = "规格：${UIUtils.nullClear(item.fmodel)}"
                forderpriceStr = "${orderPriceStr}：${UIUtils.getTotalBigDecimal(item.FOrderPrice, 6)}"
                planpriceStr = "成本2：${UIUtils.getTotalBigDecimal(item.fplanprice, 6)}"


            }
            else -> {
                // 未知的分组方式：全部清空
                packageName = ""
                pinpaiName = ""
                groupByNum = ""
                groupByName = ""
                groupByHouse = ""
                groupSize = ""
                groupZhujima = ""
                groupXili = ""
                forderpriceStr = ""
                planpriceStr = ""
            }
        }


        // Stock, plan price, plan amount, sales-pending, available and purchase-in-transit lines
        // are set on every bind, whatever the group mode.
        holder.setText(R.id.tv_p8_goods_stock, "库存：${UIUtils.getNumBigDecimal(item.fqty)}")
                .setText(R.id.tv_p8_goods_name, groupByName)
                .setText(R.id.tv_p8_zhujima, groupZhujima)
                .setText(R.id.tv_p8_goods_size, groupSize)
                .setText(R.id.tv_p8_goods_house, groupByHouse)
                .setText(R.id.tv_p8_pinpai, pinpaiName)
                .setText(R.id.tv_p8_goods_num, groupByNum)
                .setText(R.id.tv_p8_plan_fprice, "计划价：${UIUtils.getPriceBigDecimal(item.fplanprice)}")
                .setText(R.id.tv_p8_plan_total, "计划金额：${UIUtils.getTotalBigDecimal(item.FPlanAmount)}")

                .setText(R.id.tv_p8_goods_xsdf, "销售待发: ${UIUtils.getNumBigDecimal(item.fxsjhl)}")
                .setText(R.id.tv_p8_goods_truth_num, "实际可用: ${UIUtils.getNumBigDecimal(item.fqtyky)}")
                .setText(R.id.tv_p8_goods_cgzt, "采购在途: ${UIUtils.getNumBigDecimal(item.fztl)}")
                .setText(R.id.tv_p8_xilie, groupXili)

                .setText(R.id.tv_p8_forderprice, forderpriceStr)

        // Each branch hides the views the other branch fills; since the flag never changes for
        // this adapter, a recycled row never needs them shown again.
        if (ningXin){
            // Package and cost-2 price reuse the group-mode strings, so they show *** unless
            // groupStr is empty; the cost-1 amount line is blank when UIUtils.isNull flags it.
            holder.setText(R.id.tv_p8_kuzhu, "库存(助记码): ${UIUtils.getNumBigDecimal(item.fbalQtyKY)}")
                .setText(R.id.tv_p8_daiku, "待发(助记码): ${UIUtils.getNumBigDecimal(item.balfztl)}")
                .setText(R.id.tv_p8_fchartnumber, packageName)
                .setText(R.id.tv_p8_forderpricefamount, if(UIUtils.isNull(item.FOrderPriceFamount)) "" else "金额(成本1): ${UIUtils.getTotalBigDecimal(item.FOrderPriceFamount)}" )
                .setText(R.id.tv_p8_fplanprice,  planpriceStr)
                .setText(R.id.tv_p8_fplanpriceFamount, "金额(成本2)：${UIUtils.getTotalBigDecimal(item.fplanpriceFamount)}")

                .setGone(R.id.ll_p8_total, true)
                .setGone(R.id.ll_p8_plan_total, true)
        } else {
            holder.setText(R.id.tv_p8_total, "金额: ${UIUtils.getTotalBigDecimal(item.fbal)}" )
                .setText(R.id.tv_p8_fprice, "单价：${UIUtils.getPriceBigDecimal(item.FOrderPrice)}")
                .setGone(R.id.tv_p8_fchartnumber, true)
                .setGone(R.id.tv_p8_kuzhu, true)
                .setGone(R.id.tv_p8_daiku, true)
                .setGone(R.id.tv_p8_fplanprice, true)
                .setGone(R.id.tv_p8_fplanpriceFamount, true)
        }


        if(2==showImage){
            // file_src holds comma-separated paths; the loop keeps the first one that contains
            // uploads and jpg, jpeg or png in any letter case, anywhere in the path.
            var httpUrls = item.file_src?.split(",")
            var imageUrl = ""
            // 只取第一张符合条件的图片
            if (httpUrls != null && httpUrls.isNotEmpty()) {
                for (imagePath in httpUrls) {
                    if (imagePath.contains("uploads") && (imagePath.contains("jpg", true) || imagePath.contains("jpeg", true) || imagePath.contains("png", true))) {
                        val parts = imagePath.replace("\\", "/", true).split("uploads")
                        if (parts.isNotEmpty()) {
                            if(parts.size >= 2){
                                imageUrl = UIUtils.getHttpUrl("/uploads${parts[1]}")
                                break
                            }

                        }
                    }
                }
            }
            // The view is shown and GlideUtils is called even when no path matched and imageUrl is
            // still empty.
            img.visibility = View.VISIBLE
            GlideUtils.loadRoundCorner(context, UIUtils.dip2px(13),imageUrl,img)
        } else {
            img.visibility = View.GONE
        }
    }
}
