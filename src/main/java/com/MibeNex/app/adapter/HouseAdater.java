/*
 * Lists warehouse records by FName only, writing it into the popup item's text view.
 */
package com.MibeNex.app.adapter;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.WareHouseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class HouseAdater extends BaseQuickAdapter<WareHouseBean.ResultBean, BaseViewHolder> {

    public HouseAdater(int layoutResId, @Nullable List<WareHouseBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseBean.ResultBean item) {

        helper.setText(R.id.tv_fdb_pop_text, item.FName);
    }
}
