/*
 * Binds client records into a contact list whose rows show a name, contact person and phone, plus
 * an initial-letter header. convert compares each item's first pinYin character with the item
 * before it in mClient. It shows the header only at position 0 or where that letter changes, so
 * the list is expected to arrive sorted by pinYin. mClient is the same list reference handed to
 * the base adapter, which keeps those position lookups in step with the rows.
 */
package com.MibeNex.app.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.MibeNex.app.R;
import com.MibeNex.app.bean.ClientBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chad.library.adapter.base.module.LoadMoreModule;

import java.util.List;

public class ContactAdater extends BaseQuickAdapter<ClientBean.ResultBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Kept so convert can read the neighbouring item by adapter position.
     */
    private List<ClientBean.ResultBean> mClient;

    public ContactAdater(int layoutResId, @Nullable List<ClientBean.ResultBean> data) {
        super(layoutResId, data);
        mClient=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ClientBean.ResultBean item) {

        int position=helper.getAdapterPosition();

        helper.setText(R.id.tv_contact_item_nick_name,item.FName);

        helper.setText(R.id.tv_contact_item_name,"联系人: "+item.FContact);

        helper.setText(R.id.tv_contact_item_phone,"手机: "+item.FPhone);


        TextView letter=helper.getView(R.id.tv_contact_letter);

        // pinYin must be non-null and at least one character long, or substring throws.
        String currentLetter=item.pinYin.substring(0,1);

        // Example: letters A, A, B show the header on rows 0 and 2 and hide it on row 1. Both
        // branches set visibility because recycled row views keep their previous state.
        if(position>0){

            ClientBean.ResultBean previousItem=mClient.get(position-1);

            String previousLetter=previousItem.pinYin.substring(0,1);

            if(!previousLetter.equals(currentLetter)){

                letter.setVisibility(View.VISIBLE);
                letter.setText(currentLetter);

            }else {

                letter.setVisibility(View.GONE);
            }
        }else{

            letter.setVisibility(View.VISIBLE);
            letter.setText(currentLetter);
        }



    }

    /**
     * Concatenates name and num and colors only the num part red. Null or empty parts become "" so
     * the span offsets match the built text.
     */
    private void setTextColorRed(TextView textView, String name, String num) {

        if (name == null || name.isEmpty()) {

            name = "";
        }

        if (num == null || num.isEmpty()) {

            num = "";
        }
        String result = name + num;

        //富文本颜色改变

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(result);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);

        stringBuilder.setSpan(colorSpan, name.length(), name.length() + num.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(stringBuilder);
    }
}
