/*
 * Renders goods rows. The name and number go in as plain text. Spec, stock and retail price are
 * written as a label followed by a black value through setTextColorBlack, and stock and price are
 * first formatted by UIUtils.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.GoodsBean;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GoodsAdater extends BaseQuickAdapter<GoodsBean.ResultBean, BaseViewHolder> {

    public GoodsAdater(int layoutResId, @Nullable List<GoodsBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsBean.ResultBean item) {

        helper.setText(R.id.tv_goods_name, item.fname);

        ImageView imageView = helper.getView(R.id.iv_good_img);

        TextView guige = helper.getView(R.id.tv_goods_size);
        TextView kucun = helper.getView(R.id.tv_goods_stock);
        TextView lingshou = helper.getView(R.id.tv_goods_sell_price);

        helper.setText(R.id.tv_goods_num, item.fnumber);

        setTextColorBlack(guige, "规格：", item.fmodel);

        setTextColorBlack(kucun, "库存：", UIUtils.getNumBigDecimal(item.stkQty));


        // The yuan sign is prepended to the value, so it falls inside the black span rather than
        // the label.
        setTextColorBlack(lingshou, "零售价：", "¥" + UIUtils.getPriceBigDecimal(item.fsaleprice));

        GlideUtils.load(getContext(), "", imageView);
    }

    /**
     * Null or empty parts are replaced by "" before concatenation, so the text never contains
     * "null" and the span bounds use real lengths. Example: "规格：" (3 chars) plus "A1" gives a span
     * from 3 to 5; an empty value gives a zero-length span.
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

        // With EXCLUSIVE_INCLUSIVE, text inserted at the end of the value also takes the black
        // color, while text inserted before it does not.
        stringBuilder.setSpan(colorSpan, name.length(), name.length() + num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(stringBuilder);
    }
}
