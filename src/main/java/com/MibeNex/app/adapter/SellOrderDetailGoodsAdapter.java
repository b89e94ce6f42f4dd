/*
 * Binds one sales shipping notice line (AddNew02SellOrderBean) into a row of the sales detail
 * list. The flow matches the purchase detail adapter: all label strings are built first, then
 * written to the row. Last, seven optional views are shown and filled, or hidden, as one group.
 * Price visibility comes from the sales-side setting key, read once when the adapter is
 * constructed. Each row's remove icon is registered as a child click view, so removal is handled
 * by the screen's child-click listener.
 */
package com.MibeNex.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.AddNew02SellOrderBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

/**
 * 销售出货通知单商品适配器
 *
 */
public class SellOrderDetailGoodsAdapter extends BaseQuickAdapter<AddNew02SellOrderBean, BaseViewHolder> {
    /**
     * Captured at construction, so toggling the sales price setting needs a new adapter. When
     * false, the two plain price labels and the two tax-inclusive price labels appear with empty
     * values.
     */
    private final boolean booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE");//价格展示的值
    /**
     * Fixed for the adapter's lifetime; it selects which branch at the end of convert runs.
     */
    private final boolean xingYiTeng = UIUtils.isXingYiTeng();
    public SellOrderDetailGoodsAdapter(int layoutResId, List<AddNew02SellOrderBean> data) {
        super(layoutResId, data);
        // Registering the remove icon routes its taps to the item child click callback rather than
        // the row click.
        addChildClickViewIds(R.id.iv_order_goods_remove);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddNew02SellOrderBean item) {
        TextView tv_single_text1 = helper.getView(R.id.tv_single_text1);
        TextView tv_single_text2 = helper.getView(R.id.tv_single_text2);
        TextView tv_single_fauxqty = helper.getView(R.id.tv_single_fauxqty);
        TextView tv_single_helpcode = helper.getView(R.id.tv_single_helpcode);
        TextView tv_single_text3 = helper.getView(R.id.tv_single_text3);
        TextView tv_single_text4 = helper.getView(R.id.tv_single_text4);
        TextView tv_single_fbakqty = helper.getView(R.id.tv_single_fbakqty);

        String num = String.format("数量: %s%s", UIUtils.getNumBigDecimal(item.fqty), UIUtils.nullClear(item.funitidname));
        String warehouse = "仓库: " + UIUtils.nullClear(item.fdefaultlocname);
        String single = "单价: ";//单价
        String totalPrice = "金额: ";
        if (booValue) {
            single = "单价: ¥" + UIUtils.getPriceBigDecimal(item.fprice);
            // The amount is the quantity multiplied by the unit price, then formatted. For
            // example, quantity 4 and price 1.25 give 5.00 before getTotalBigDecimal formats it.
            // This is computed only when prices may be shown.
            totalPrice = "金额: ¥" + UIUtils.getTotalBigDecimal(item.fqty.multiply(new BigDecimal(item.fprice)));
        }
        String fmodel = "规格：" + UIUtils.nullClear(item.fmodel);
        String ch_fentrytext1 = "软件校验码：" + UIUtils.nullClear(item.FEntryText1);//软件校验码
        String ch_fentrytext2 = "加工工序：" + UIUtils.nullClear(item.FEntryText2);//加工工序
        String ch_fauxqty = "订单数量：" + UIUtils.getNumBigDecimal(item.FAuxQty);//订单数量

        String ch_fitemidhelpcode = "参数：" + UIUtils.nullClear(item.fitemidhelpcode);//参数
        String ch_fentrytext3 = "标记：" + UIUtils.nullClear(item.FEntryText3);//标记
        String ch_fentrytext4 = "包装方式：" + UIUtils.nullClear(item.FEntryText4);//包装方式
        String ch_fbakqty = "备品数量：" + UIUtils.getNumBigDecimal(item.fbakqty);//备品数量
        // The tax rate is displayed regardless of booValue.
        String ch_fcess = "税率：" + UIUtils.getPriceBigDecimal(item.FCESS);
        String ch_fitemidnumber = "物料代码：" + UIUtils.nullClear(item.fitemidnumber);//物料代码
        // Sales lines take the tax amount from FTaxAmt, whereas the purchase adapter uses
        // FTaxAmount on the same bean.
        String ch_fTaxAmt = "税额：" + UIUtils.getNumBigDecimal(item.FTaxAmt);
        String ch_FAuxTaxPrice = "含税单价：" + (booValue ? UIUtils.getPriceBigDecimal(item.FAuxTaxPrice) : "");
        String ch_FAllAmount = "含税金额：" + (booValue ? UIUtils.getPriceBigDecimal(item.FAllAmount) : "");

        helper.setText(R.id.tv_goods_name, item.fname);
        helper.setText(R.id.tv_num, num);
        helper.setText(R.id.tv_single_price, single);
        helper.setText(R.id.tv_warehouse, warehouse);
        helper.setText(R.id.tv_total_price, totalPrice);
        helper.setText(R.id.tv_single_fcess,ch_fcess);
        helper.setText(R.id.tv_single_fmodel,fmodel);
        helper.setText(R.id.tv_single_wuliao_no,ch_fitemidnumber);
        helper.setText(R.id.tv_total_tax_amount,ch_fTaxAmt);
        helper.setText(R.id.tv_total_tax_price,ch_FAuxTaxPrice);
        helper.setText(R.id.tv_tax_total_price,ch_FAllAmount);

        //额外字段，不一样的控件需要单独处理显示
        if (xingYiTeng) {
            tv_single_text1.setVisibility(View.VISIBLE);
            tv_single_text2.setVisibility(View.VISIBLE);
            tv_single_fauxqty.setVisibility(View.VISIBLE);
            tv_single_helpcode.setVisibility(View.VISIBLE);
            tv_single_text3.setVisibility(View.VISIBLE);
            tv_single_text4.setVisibility(View.VISIBLE);
            tv_single_fbakqty.setVisibility(View.VISIBLE);

            tv_single_text1.setText(ch_fentrytext1);
            tv_single_text2.setText(ch_fentrytext2);
            tv_single_fauxqty.setText(ch_fauxqty);
            tv_single_helpcode.setText(ch_fitemidhelpcode);
            tv_single_text3.setText(ch_fentrytext3);
            tv_single_text4.setText(ch_fentrytext4);
            tv_single_fbakqty.setText(ch_fbakqty);
        } else {
            tv_single_text1.setVisibility(View.GONE);
            tv_single_text2.setVisibility(View.GONE);
            tv_single_fauxqty.setVisibility(View.GONE);
            tv_single_helpcode.setVisibility(View.GONE);
            tv_single_text3.setVisibility(View.GONE);
            tv_single_text4.setVisibility(View.GONE);
            tv_single_fbakqty.setVisibility(View.GONE);
        }
    }

}
