/*
 * Lists pause reasons, one row per ResultBean, showing only each row's FName in the
 * tv_type_wuliao_item view after passing it through UIUtils.nullClear.
 */
package com.MibeNex.app.adapter;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.PauseReasonBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PauseAdapter extends BaseQuickAdapter<PauseReasonBean.ResultBean, BaseViewHolder> implements LoadMoreModule {
    public PauseAdapter(int layoutResId, List<PauseReasonBean.ResultBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PauseReasonBean.ResultBean bean) {
        // Other PauseReasonBean fields, such as FID or FNumber, are not shown. The row layout must
        // hold tv_type_wuliao_item.
        helper.setText(R.id.tv_type_wuliao_item, UIUtils.nullClear(bean.FName));
    }
}
