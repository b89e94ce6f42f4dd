/*
 * Binds each AddNew02SellOutBean to one row of the selected-goods list. A row shows the name,
 * quantity with unit, unit price, warehouse and line amount, each formatted through UIUtils
 * helpers.
 */
package com.MibeNex.app.ui.activity;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.AddNew02SellOutBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.math.BigDecimal;
import java.util.List;

public class AddSelectedGoodsOutAdapter extends BaseQuickAdapter<AddNew02SellOutBean, BaseViewHolder> {


    public AddSelectedGoodsOutAdapter(int layoutResId, @Nullable List<AddNew02SellOutBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddNew02SellOutBean addNew02SellOutBean) {
        String goodsNumString = String.format("数量: %s%s", UIUtils.getNumBigDecimal(addNew02SellOutBean.fqty), addNew02SellOutBean.funitidname);
        String goodsPriceString = "单价: ¥" + UIUtils.getPriceBigDecimal(addNew02SellOutBean.fprice);
        String goodsWarehouseString = "仓库: " + UIUtils.nullClear(addNew02SellOutBean.fdefaultlocname);
        // The line amount is fqty times fprice converted to BigDecimal: for example, quantity 3 at
        // price 2.5 gives 7.5, which getTotalBigDecimal then formats. A missing warehouse name
        // goes through nullClear.
        String goodsSumPriceString = "金额: ¥" + UIUtils.getTotalBigDecimal(addNew02SellOutBean.fqty.multiply(new BigDecimal(addNew02SellOutBean.fprice)));
        KLog.e(getContext().getClass(), "exception", goodsSumPriceString);


        helper.setText(R.id.tv_add_item_name, addNew02SellOutBean.fname);
        helper.setText(R.id.tv_add_item_num, goodsNumString);
        helper.setText(R.id.tv_add_item_single_price, goodsPriceString);
        helper.setText(R.id.tv_add_item_warehouse, goodsWarehouseString);
        helper.setText(R.id.tv_add_item_total_price, goodsSumPriceString);
    }
}
