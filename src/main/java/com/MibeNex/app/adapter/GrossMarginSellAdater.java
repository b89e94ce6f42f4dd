/*
 * Displays gross-margin sales lines with load-more paging. Each row sets the supplier name as
 * plain text and writes every other field as a label plus a black value via setTextColorBlack.
 * Quantity and tax rate go through the number formatter, unit prices through the price formatter,
 * and amounts, margin and margin rate through the total formatter.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.GrossMarginSellBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

public class GrossMarginSellAdater extends BaseQuickAdapter<GrossMarginSellBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {

    public GrossMarginSellAdater(int layoutResId, @Nullable List<GrossMarginSellBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GrossMarginSellBean.ResultBean.OrderBean item) {

        helper.setText(R.id.tv_p20_client_name, item.fsupplyidname);

        TextView seller = helper.getView(R.id.tv_p20_sell_name);
        TextView date = helper.getView(R.id.tv_p20_order_data);
        TextView ordernum = helper.getView(R.id.tv_p20_order_num);
        TextView wlnum = helper.getView(R.id.tv_p20_wl_num);
        TextView wlname = helper.getView(R.id.tv_p20_wl_name);
        TextView wltype = helper.getView(R.id.tv_p20_wl_type);

        TextView sellnum = helper.getView(R.id.tv_p20_sell_num);
        TextView taxRate = helper.getView(R.id.tv_p20_tax_rate);
        TextView sellprice = helper.getView(R.id.tv_p20_sell_price);
        TextView selltotalprice = helper.getView(R.id.tv_p20_sell_total_price);
        TextView costprice = helper.getView(R.id.tv_p20_cost_price);
        TextView costtotalprice = helper.getView(R.id.tv_p20_cost_total_price);
        TextView sellgross = helper.getView(R.id.tv_p20_sell_gross_margin);
        TextView tate = helper.getView(R.id.tv_p20_gross_profit_tate);

        setTextColorBlack(seller, "销售员：", item.fempidname);
        // Keeps only the first ten characters of the date string. FDate and its date field must be
        // non-null, and the string must be at least ten characters long, or substring throws.
        setTextColorBlack(date, "日期：", item.FDate.date.substring(0, 10));
        setTextColorBlack(ordernum, "单据编号：", item.FBillNo);
        setTextColorBlack(wlnum, "物料代码：", item.fitemidnumber);
        setTextColorBlack(wlname, "物料名称：", item.fitemidname);
        setTextColorBlack(wltype, "物料型号：", item.FModel);

        setTextColorBlack(sellnum, "销售数量：", UIUtils.getNumBigDecimal(item.FAuxQty));
        setTextColorBlack(taxRate, "税率：", UIUtils.getNumBigDecimal(item.FTaxRate));
        // Here the "¥" is part of the label, so it keeps the default color and the black span
        // starts after it. Example: "销售单价：¥" is six characters, so the span begins at index 6.
        setTextColorBlack(sellprice, "销售单价：¥", UIUtils.getPriceBigDecimal(item.FConsignPrice));
        setTextColorBlack(selltotalprice, "销售金额：¥", UIUtils.getTotalBigDecimal(item.FConsignAmount));
        setTextColorBlack(costprice, "成本单价：¥", UIUtils.getPriceBigDecimal(item.FAuxPrice));
        setTextColorBlack(costtotalprice, "成本金额：¥", UIUtils.getTotalBigDecimal(item.FAmount));
        setTextColorBlack(sellgross, "销售毛利：¥", UIUtils.getTotalBigDecimal(item.famountg));
        // The margin rate uses the total formatter like the amounts, and its label carries no
        // currency sign.
        setTextColorBlack(tate, "毛利率：", UIUtils.getTotalBigDecimal(item.fmlv));
    }

    /**
     * Null or empty label and value become "" so the span offsets line up with the concatenated
     * string. Only the value part, from the label's length to the end, is colored black.
     */
    private void setTextColorBlack(TextView textView, String name, String num) {

        if (name == null || name.isEmpty()) {

            name = "";
        }

        if (num == null || num.isEmpty()) {

            num = "";
        }
        String result = name + num;

        //富文本颜色改变

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(result);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);

        stringBuilder.setSpan(colorSpan, name.length(), name.length() + num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(stringBuilder);
    }
}
