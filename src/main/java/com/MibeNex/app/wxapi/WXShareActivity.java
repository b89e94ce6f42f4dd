/*
 * Shows a share preview: the bitmap passed as bytes in the "BITMAP_BYTE" intent extra, the current
 * time and the user's name are placed in a scroll view. Pressing send renders that scroll view to
 * a bitmap and hands it to shareMediaBitmap, so the shared image is what the screen shows at that
 * moment. The back icon just closes the screen.
 */
package com.MibeNex.app.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 微信分享
 */
public class WXShareActivity extends BaseActivity {
    public static final String	FROM_INDEX			= "FROM_INDEX";
    private TextView tvDay;
    private TextView tvName;
    private ImageView ivBitmap;
    private ImageView ivBack;
    private TextView tvSend;
    private ScrollView scrollView;
    private Bitmap bitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_x_share);
        // Must run before initListener, which attaches click handlers to the views looked up here.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        byte[] byteArray = getIntent().getByteArrayExtra("BITMAP_BYTE");
        if(byteArray!=null){
            // If the bytes cannot be decoded, bitmap stays null and setDetailInfo leaves the image
            // view unchanged.
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        ivBack = (ImageView) findViewById(R.id.iv_p183_back);
        tvSend = (TextView) findViewById(R.id.tv_p183_send);
        tvDay = (TextView) findViewById(R.id.tv_p183_day);
        tvName  = (TextView) findViewById(R.id.tv_p183_name);
        ivBitmap= (ImageView) findViewById(R.id.iv_p183_bitmap);
        scrollView = (ScrollView) findViewById(R.id.scrollView_p183);
        // Called only after every view is looked up, because it writes into tvDay, tvName and
        // ivBitmap.
        setDetailInfo();
    }

    /**
     * 设置数据详情
     */
    private void setDetailInfo() {
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm 发出",Locale.getDefault());
        tvDay.setText(sdf.format(curDate));

        String userName = UIUtils.getUserBean().strUser;
        SpannableStringBuilder style = new SpannableStringBuilder("分享自   "+userName);
        // Offset 6 is the three characters of the prefix plus three spaces, so only the name is
        // styled; for a name "abc" the span covers indices 6 to 9.
        style.setSpan(new ForegroundColorSpan(Color.BLACK),6,6+userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD),6,6+userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvName.setText(style);

        //设置Bitmap
        if(bitmap!=null) {
            ivBitmap.setImageBitmap(bitmap);
        }
    }


    private void initData() {
    }

    private void initListener() {
        //back
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //send
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShareInfo();
            }
        });
    }

    private void getShareInfo() {
        // Captures the scroll view when send is clicked, so the shared image carries the time
        // shown on screen, not the time of sending.
        shareMediaBitmap("我是标题", "我是内容", "我是内容的内容", UIUtils.Companion.getBitmapByViewGroupSavaFile(scrollView), "");
    }


}
