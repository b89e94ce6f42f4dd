/*
 * Binds one purchase order line item (AddNew02SellOrderBean) into a row of the purchase detail
 * list. Two flags are read once when the adapter is built: whether prices may be shown, and
 * whether a block of seven extra fields is shown. convert first builds every label string, then
 * writes them to the row's views, and last shows or hides the seven optional views as one group.
 * The remove icon on each row is registered as a child click target, so the screen handles removal
 * through the adapter's child-click listener.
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
 *进销存-采购详情商品适配器
 *
 */
public class PurchaseOrderDetailGoodsAdapter extends BaseQuickAdapter<AddNew02SellOrderBean, BaseViewHolder> {
    /**
     * Read once at construction, so a change to this setting only applies to a newly created
     * adapter. When false, unit price, amount, tax-inclusive unit price and tax-inclusive amount
     * still show their labels, but with no value after them.
     */
    private final boolean booValue = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE");//价格展示的值
    /**
     * Also fixed for the adapter's lifetime; convert uses it to decide whether the seven extra
     * views are visible and filled.
     */
    private final boolean xingYiTeng = UIUtils.isXingYiTeng();

    public PurchaseOrderDetailGoodsAdapter(int layoutResId, List<AddNew02SellOrderBean> data) {
        super(layoutResId, data);
        // Taps on a row's remove icon reach the hosting screen through the library's item child
        // click callback instead of the normal row click.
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
        String single = "单价: ";
        String totalPrice = "金额: ";
        if (booValue) {
            single = "单价: ¥" + UIUtils.getPriceBigDecimal(item.fprice);
            // The line amount is quantity times unit price, worked out before formatting. For
            // example, quantity 3 and price 2.5 give 7.5, which getTotalBigDecimal then turns into
            // display text. This only runs when prices are visible.
            totalPrice = "金额: ¥" + UIUtils.getTotalBigDecimal(item.fqty.multiply(new BigDecimal(item.fprice)));
        }
        String fmodel = "规格：" + UIUtils.nullClear(item.fmodel);
        String ch_fentrytext1 = "软件校验码：" + UIUtils.nullClear(item.FEntryText1);
        String ch_fentrytext2 = "加工工序：" + UIUtils.nullClear(item.FEntryText2);
        String ch_fauxqty = "订单数量：" + UIUtils.getNumBigDecimal(item.FAuxQty);

        String ch_fitemidhelpcode = "参数：" + UIUtils.nullClear(item.fitemidhelpcode);
        String ch_fentrytext3 = "标记：" + UIUtils.nullClear(item.FEntryText3);
        String ch_fentrytext4 = "包装方式：" + UIUtils.nullClear(item.FEntryText4);
        String ch_fbakqty = "备品数量：" + UIUtils.getNumBigDecimal(item.fbakqty);
        // Tax rate and tax amount are shown whatever the price setting is; only the price and
        // amount fields depend on booValue.
        String ch_fcess = "税率：" + UIUtils.getPriceBigDecimal(item.FCESS);
        String ch_fitemidnumber = "物料代码：" + UIUtils.nullClear(item.fitemidnumber);//物料代码
        // Purchase lines read the tax from FTaxAmount, while the sales detail adapter reads
        // FTaxAmt from the same bean type.
        String ch_fTaxAmt = "税额：" + UIUtils.getNumBigDecimal(item.FTaxAmount);
        String ch_FAuxTaxPrice = "含税单价：" + (booValue ? UIUtils.getPriceBigDecimal(item.FAuxTaxPrice) : "");
        String ch_FAllAmount = "含税金额：" + (booValue ? UIUtils.getPriceBigDecimal(item.FAllAmount) : "");

        helper.setText(R.id.tv_goods_name, item.fname);
        helper.setText(R.id.tv_num, num);
        helper.setText(R.id.tv_single_price, single);
        helper.setText(R.id.tv_warehouse, warehouse);
        helper.setText(R.id.tv_total_price, totalPrice);
        helper.setText(R.id.tv_single_fcess, ch_fcess);
        helper.setText(R.id.tv_single_fmodel, fmodel);
        helper.setText(R.id.tv_single_wuliao_no, ch_fitemidnumber);
        helper.setText(R.id.tv_total_tax_amount, ch_fTaxAmt);
        helper.setText(R.id.tv_total_tax_price, ch_FAuxTaxPrice);
        helper.setText(R.id.tv_tax_total_price, ch_FAllAmount);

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
