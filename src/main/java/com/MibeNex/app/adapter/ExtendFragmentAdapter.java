/*
 * Shows a fixed menu of text labels, each paired with a rounded-corner icon chosen by the row's
 * position rather than by its text.
 */
package com.MibeNex.app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.UIUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ExtendFragmentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ExtendFragmentAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.setText(R.id.tv_item_text,item);

        int position=helper.getAdapterPosition();

        int i=0;

        // Positions 0, 1 and 2 map to three mipmap icons; any other position leaves i at 0.
        // Because the icons follow list order, reordering the strings moves labels away from their
        // icons.
        switch (position){

            case 0:

                i=R.mipmap.icon_0701;

                break;

            case 1:

                i=R.mipmap.icon_0702;

                break;

            case 2:

                i=R.mipmap.icon_0703;

                break;
        }

        ImageView imageView=helper.getView(R.id.iv_item_img);

        // The 9 dp corner radius is converted to pixels before being passed to the loader.
        GlideUtils.loadCorner(getContext(), UIUtils.dip2Px(9),i,imageView);
    }
}
