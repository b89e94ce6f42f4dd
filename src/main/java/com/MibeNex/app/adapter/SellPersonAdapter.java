/*
 * Shows each salesperson result as a row holding its number and name. Implementing LoadMoreModule
 * lets the library attach load-more paging to this list.
 */
package com.MibeNex.app.adapter;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.SellPersonBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 *进销存-销售员
 *
 */
public class SellPersonAdapter extends BaseQuickAdapter<SellPersonBean.ResultBean, BaseViewHolder> implements LoadMoreModule {

    public SellPersonAdapter(int layoutResId, List<SellPersonBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SellPersonBean.ResultBean item) {

        // String.valueOf turns FNumber into text whatever its declared type, while FName is passed
        // to setText as it is.
        helper.setText(R.id.tv_sell_person_item_num, String.valueOf(item.FNumber));
        helper.setText(R.id.tv_sell_person_item_name, item.FName);
    }

}
