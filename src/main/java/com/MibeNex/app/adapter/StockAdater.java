/*
 * Lists current stock per material. The name and material number go in as plain text.
 * Specification, quantity on hand, amount and warehouse are label-plus-value lines, and
 * setTextColorBlack paints only the value black. Quantity and amount are formatted by UIUtils
 * helpers before display, and LoadMoreModule supports paging.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.CurrentStockBean;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 * 看行情的库存
 */

public class StockAdater extends BaseQuickAdapter<CurrentStockBean.ResultBean.OrderBean, BaseViewHolder> implements LoadMoreModule {
    public StockAdater(int layoutResId, List<CurrentStockBean.ResultBean.OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CurrentStockBean.ResultBean.OrderBean item) {
        helper.setText(R.id.tv_p8_goods_name, item.fitemidname);
        ImageView mImage = helper.getView(R.id.iv_p8_good_img);
        TextView mSize = helper.getView(R.id.tv_p8_goods_size);
        TextView mStock = helper.getView(R.id.tv_p8_goods_stock);
        TextView mSellPrice = helper.getView(R.id.tv_p8_goods_sell_price);
        TextView mHouse = helper.getView(R.id.tv_p8_goods_house);
        helper.setText(R.id.tv_p8_goods_num, item.fitemidnumber);
        setTextColorBlack(mSize, "规格：", item.FModel);
        setTextColorBlack(mStock, "库存：", UIUtils.getNumBigDecimal(item.fqty));
        // The currency sign is added before the call, so this value is never empty, and the sign
        // is painted black together with the number.
        setTextColorBlack(mSellPrice, "金额：", "¥" + UIUtils.getPriceBigDecimal(item.Fbal));
        setTextColorBlack(mHouse, "仓库: ", UIUtils.nullClear(item.fstockidname));//如果值是null，拼接的title显示为null，修改为显示个空
        GlideUtils.load(getContext(), "", mImage);
    }
    /**
     * 设置指定文字颜色
     */
    private void setTextColorBlack(TextView text, String message, String colorStr) {
        // Null or empty parts are swapped for "", so the word null never appears and the span
        // offsets stay inside the text.
        if (message == null || message.isEmpty()) {
            message = "";
        }
        if (colorStr == null || colorStr.isEmpty()) {
            colorStr = "";
        }
        SpannableStringBuilder colorSpan = new SpannableStringBuilder(message + colorStr);
        // The span runs from the label's length to the end of the text. For example, a
        // three-character label followed by "500" gives offsets 3 to 6. An empty value produces a
        // zero-length span. EXCLUSIVE_INCLUSIVE means text appended at the end would turn black
        // too.
        colorSpan.setSpan(new ForegroundColorSpan(Color.BLACK), message.length(), message.length() + colorStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text.setText(colorSpan);
    }
}
