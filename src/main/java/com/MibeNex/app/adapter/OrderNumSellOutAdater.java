/*
 * Shows the same bill-number rows as the order-number picker, using the same item layout ids: each
 * row has a system bill number and a company bill number, and it is highlighted when its select
 * flag equals 1.
 */
package com.MibeNex.app.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.OrderNumBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class OrderNumSellOutAdater extends BaseQuickAdapter<OrderNumBean.FBillNoBean, BaseViewHolder> {


    public OrderNumSellOutAdater(int layoutResId, @Nullable List<OrderNumBean.FBillNoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderNumBean.FBillNoBean item) {

        TextView nameView = helper.getView(R.id.tv_p126_item_name);

        TextView valueView = helper.getView(R.id.tv_p126_item_value);

        LinearLayout root=helper.getView(R.id.ll_p126_root);

        String nameStr = "系统单号：" + UIUtils.nullClear(item.FBillNo);

        String valueStr = "公司单号：" + UIUtils.nullClear(item.FBillNoGS);

        nameView.setText(nameStr);

        valueView.setText(valueStr);

        // The background is set in both branches because views are reused across rows. Without the
        // white reset, rows whose select is not 1 could show a stale gray highlight.
        if(1==item.select){

            root.setBackgroundResource(R.drawable.gray_rectangle_backgrand);

        }else {

            root.setBackgroundResource(R.color.white);
        }
    }
}
