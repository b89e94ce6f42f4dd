/*
 * Lists worker numbers, one string per row, with a delete icon on each row.
 */
package com.MibeNex.app.adapter;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ProcessStartAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ProcessStartAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
        // Registering the delete icon's id lets the adapter's child click listener receive taps on
        // it.
        addChildClickViewIds(R.id.iv_item_p31_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.setText(R.id.et_item_p31_worker_num, UIUtils.nullClear(item));
    }
}
