/*
 * Lists accounts receivable documents, one row per order. The transaction name is the title,
 * followed by salesperson, contact, settlement method and amount receivable. Each of these four
 * lines is built by setTextColorBlack, which keeps the label in the view's default color and
 * paints only the value black. LoadMoreModule supports paging.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.ShouldReceivedBean;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * 应收单据
 */

public class ShouldReceivedAdater extends BaseQuickAdapter<ShouldReceivedBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {

    public ShouldReceivedAdater(int layoutResId, List<ShouldReceivedBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouldReceivedBean.ResultBean.OrderBean item) {

        helper.setText(R.id.tv_p12_goods_name, item.ftranname);
        ImageView mImage = helper.getView(R.id.iv_p12_good_img);
        TextView mSize = helper.getView(R.id.tv_p12_goods_size);//销售员
        TextView mStock = helper.getView(R.id.tv_p12_goods_stock);//联系人
        TextView mSellPrice = helper.getView(R.id.tv_p12_goods_sell_price);//结算方式
        TextView mHouse = helper.getView(R.id.tv_p12_goods_house);//应收金额
        setTextColorBlack(mSize, "销售员：", item.fempidname);
        setTextColorBlack(mStock, "联系人：", item.FContact);
        setTextColorBlack(mSellPrice, "结算方式：", item.fsetidname);//如果值是null，拼接的title显示为null，修改为显示个空
        // getTotalBigDecimal turns the balance into a string before it is passed on, since
        // setTextColorBlack takes strings only.
        setTextColorBlack(mHouse, "应收金额: ", UIUtils.getTotalBigDecimal(item.fbalamount));
        GlideUtils.load(getContext(), "", mImage);
    }
    /**
     * 设置指定文字颜色
     */
    private void setTextColorBlack(TextView text, String message, String colorStr) {
        // Null or empty inputs are replaced with "", which keeps the word null out of the text and
        // keeps the span offsets valid.
        if (message == null || message.isEmpty()) {
            message = "";
        }
        if (colorStr == null || colorStr.isEmpty()) {
            colorStr = "";
        }
        SpannableStringBuilder colorSpan = new SpannableStringBuilder(message + colorStr);
        // The black span starts at the end of the label and ends at the end of the text. For a
        // three-character label and the value "12.50", it runs from offset 3 to 8. An empty value
        // yields a zero-length span. EXCLUSIVE_INCLUSIVE lets text added at the end inherit the
        // black color.
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), message.length(), message.length() + colorStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setText(colorSpan);
    }
}
