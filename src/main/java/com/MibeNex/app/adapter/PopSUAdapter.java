/*
 * Binds plain strings into rows of the given layout, one row per string, writing each one into the
 * tv_fdb_pop_text view.
 */
package com.MibeNex.app.adapter;

import com.MibeNex.app.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * pop的适配器
 */
public class PopSUAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
    public PopSUAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String bean) {
        // Each row's layout must contain tv_fdb_pop_text. The string is shown exactly as it is in
        // the list.
        helper.setText(R.id.tv_fdb_pop_text, bean);
    }
}
