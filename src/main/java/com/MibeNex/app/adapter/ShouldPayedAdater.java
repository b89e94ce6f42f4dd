/*
 * Lists accounts payable documents, one row per order. The transaction name is the title, followed
 * by buyer, contact, settlement method and balance due. Each of these four lines is built by
 * setTextColorBlack, which leaves the label in the view's own color and paints only the value
 * black. LoadMoreModule supports paging.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.ShouldPayedBean;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * 应付单据
 */

public class ShouldPayedAdater extends BaseQuickAdapter<ShouldPayedBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {

    public ShouldPayedAdater(int layoutResId, List<ShouldPayedBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShouldPayedBean.ResultBean.OrderBean item) {

        helper.setText(R.id.tv_p13_goods_name, item.ftranname);
        ImageView mImage = helper.getView(R.id.iv_p13_good_img);
        TextView mSize = helper.getView(R.id.tv_p13_goods_size);//采购员
        TextView mStock = helper.getView(R.id.tv_p13_goods_stock);//联系人
        TextView mSellPrice = helper.getView(R.id.tv_p13_goods_sell_price);//结算方式
        TextView mHouse = helper.getView(R.id.tv_p13_goods_house);//应付金额
        setTextColorBlack(mSize, "采购员：", item.fempidname);
        setTextColorBlack(mStock, "联系人：", item.FContact);
        setTextColorBlack(mSellPrice, "结算方式：", item.fsetidname);//如果值是null，拼接的title显示为null，修改为显示个空
        // The balance is turned into text by getTotalBigDecimal first, because setTextColorBlack
        // only accepts strings.
        setTextColorBlack(mHouse, "应付金额: ", UIUtils.getTotalBigDecimal(item.fbalamount));
        GlideUtils.load(getContext(), "", mImage);
    }
    /**
     * 设置指定文字颜色
     */
    private void setTextColorBlack(TextView text, String message, String colorStr) {
        // Null or empty parts become "", so the joined text never shows the word null and the span
        // offsets below stay within bounds.
        if (message == null || message.isEmpty()) {
            message = "";
        }
        if (colorStr == null || colorStr.isEmpty()) {
            colorStr = "";
        }
        SpannableStringBuilder colorSpan = new SpannableStringBuilder(message + colorStr);
        // The span covers exactly the value. With a four-character label and the value "abc", it
        // runs from offset 4 to 7. An empty value gives a zero-length span, so only the label
        // shows. With EXCLUSIVE_INCLUSIVE, text appended later at the end would also be black.
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), message.length(), message.length() + colorStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setText(colorSpan);
    }
}
