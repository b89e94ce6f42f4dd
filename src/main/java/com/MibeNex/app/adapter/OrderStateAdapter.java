/*
 * Shows a list of strings, one row per string, by writing each string unchanged into the
 * tv_order_state_item_state view of the layout passed in.
 */
package com.MibeNex.app.adapter;

import com.MibeNex.app.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class OrderStateAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
    /**
     * The layout given here must contain a view with id tv_order_state_item_state, since convert
     * looks that id up in every row.
     */
    public OrderStateAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String bean) {
        helper.setText(R.id.tv_order_state_item_state, bean);
    }
}
