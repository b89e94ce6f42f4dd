/*
 * Shows a row of order-related entries, each a text label with a rounded icon picked by position.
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

public class JIAXLYOrderFragmentAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public JIAXLYOrderFragmentAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper.setText(R.id.tv_p150_item_text, item);

        int position = helper.getAdapterPosition();

        int i = 0;

        // Positions 0 to 3 map to four mipmap icons in the order written here, with 0202 before
        // 0201. A position beyond 3 leaves i at 0. Because the choice depends on position, the
        // string list must keep its order for icons and labels to match.
        switch (position) {

            case 0:

                i = R.mipmap.icon_0101;

                break;

            case 1:

                i = R.mipmap.icon_0102;

                break;
            case 2:

                i = R.mipmap.icon_0202;

                break;
            case 3:

                i = R.mipmap.icon_0201;

                break;
        }

        ImageView imageView = helper.getView(R.id.iv_p150_item_img);

        // 9 dp is converted to pixels for the corner radius.
        GlideUtils.loadCorner(getContext(), UIUtils.dip2Px(9), i, imageView);
    }
}
