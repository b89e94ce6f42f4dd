/*
 * Presents account balance rows with load-more paging: subject name, currency name, opening
 * balance, this month's debit and credit, and closing balance. Each field is a label followed by a
 * black value written by setTextColorBlack, and amounts are run through UIUtils.getTotalBigDecimal
 * first.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.MoneyAllBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

public class MoneyAllAdater extends BaseQuickAdapter<MoneyAllBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {

    public MoneyAllAdater(int layoutResId, @Nullable List<MoneyAllBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MoneyAllBean.ResultBean.OrderBean item) {

        TextView goodsName = helper.getView(R.id.tv_p23_goods_name);//科目名称
        TextView goodsNum = helper.getView(R.id.tv_p23_goods_num);//币别
        TextView goodsSize = helper.getView(R.id.tv_p23_goods_size);//月初金额
        TextView goodsStock = helper.getView(R.id.tv_p23_goods_stock);//本月借方
        TextView goodsSellPrice = helper.getView(R.id.tv_p23_goods_sell_price);//本月贷方
        TextView goodsHouse = helper.getView(R.id.tv_p23_goods_house);//月末余额

        // The view ids are named goods_* while the text written into them is account data. Match
        // fields by id and by the inline comments above, not by the id names, when changing the
        // layout.
        setTextColorBlack(goodsName, "科目名称：", item.facctidname);
        setTextColorBlack(goodsNum, "币别名称：", item.fcurrencyidname);
        // The opening and closing balance labels end with "¥", while the debit and credit labels
        // do not, so those two values show without a currency sign.
        setTextColorBlack(goodsSize, "月初金额：¥", UIUtils.getTotalBigDecimal(item.FBegAmount));
        setTextColorBlack(goodsStock, "本月借方：", UIUtils.getTotalBigDecimal(item.FDebitAmount));
        setTextColorBlack(goodsSellPrice, "本月贷方：", UIUtils.getTotalBigDecimal(item.FCreditAmount));
        setTextColorBlack(goodsHouse, "月末余额：¥", UIUtils.getTotalBigDecimal(item.FBalAmount));
    }

    /**
     * Null or empty inputs become "" so concatenation and the span offsets work on actual text.
     * The black span runs from the label's length to the end of the string.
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
