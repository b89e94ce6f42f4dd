/*
 * Lists items whose displayed text depends on a mode set through setCurrentSelect, choosing
 * between version, model or process name.
 */
package com.MibeNex.app.adapter;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.NumGXBean;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

public class NumGXShengBaiChuanAdapter extends BaseQuickAdapter<NumGXBean.ResultBean,BaseViewHolder> implements LoadMoreModule {

    /**
     * Defaults to 0, which matches no case, so rows show an empty string until a mode is set.
     */
    private int mSelect;
    public NumGXShengBaiChuanAdapter(int layoutResId, @Nullable List<NumGXBean.ResultBean> data) {
        super(layoutResId, data);
    }

    /**
     * Only stores the mode. Rows already bound keep their text until the adapter rebinds them, so
     * the caller has to trigger a refresh.
     */
    public void setCurrentSelect(int select) {

        this.mSelect = select;
    }

    @Override
    protected void convert(BaseViewHolder helper, NumGXBean.ResultBean item) {

        String name="";

        // Modes 5, 6 and 7 pick FVersion, FModel or GXName through nullClear; any other value
        // leaves name as "".
        switch (mSelect){

            case 5:

                name= UIUtils.nullClear(item.FVersion);

                break;

            case 6:

                name= UIUtils.nullClear(item.FModel);

                break;
            case 7:

                name= UIUtils.nullClear(item.GXName);

                break;
        }

        helper.setText(R.id.tv_sheng_num_gx_item_name,name);
    }
}
