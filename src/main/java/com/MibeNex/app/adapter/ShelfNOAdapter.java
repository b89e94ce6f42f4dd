/*
 * Shows one storage-location result per row: warehouse, location number, type, material number and
 * four quantities. Each value is joined to its label and passed through a UIUtils helper before
 * display. LoadMoreModule lets the list page in further results.
 */
package com.MibeNex.app.adapter;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.ShelfNOBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

/**
 *P180-货位号
 *
 */
public class ShelfNOAdapter extends BaseQuickAdapter<ShelfNOBean.ResultBean, BaseViewHolder> implements LoadMoreModule {

    public ShelfNOAdapter(int layoutResId, List<ShelfNOBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShelfNOBean.ResultBean item) {
        String house = "仓库：" + UIUtils.nullClear(item.FStockIDName);
        String number = "货位号：" + UIUtils.nullClear(item.FNumber);
        String type = "类别：" + UIUtils.nullClear(item.FType);
        String wuliao_no = "料号：" + UIUtils.nullClear(item.fitemidnumber);
        // The four numeric fields go through getNumBigDecimal, and the text fields go through
        // nullClear, so every quantity uses one display format. Each label string is written to
        // its own view id in the block below.
        String factor = "系数：" + UIUtils.getNumBigDecimal(item.FCoeQty);
        String capacity = "容量：" + UIUtils.getNumBigDecimal(item.FMaxQty);
        String basic_num = "基本数量：" + UIUtils.getNumBigDecimal(item.fqty);
        String float_num = "浮动数量：" + UIUtils.getNumBigDecimal(item.fbosqty);

        helper.setText(R.id.tv_p180_house, house);
        helper.setText(R.id.tv_p180_no, number);
        helper.setText(R.id.tv_p180_type, type);
        helper.setText(R.id.tv_p180_wuliao_no, wuliao_no);
        helper.setText(R.id.tv_p180_factor, factor);
        helper.setText(R.id.tv_p180_capacity, capacity);
        helper.setText(R.id.tv_p180_basic_num, basic_num);
        helper.setText(R.id.tv_p180_float_num, float_num);
    }

}
