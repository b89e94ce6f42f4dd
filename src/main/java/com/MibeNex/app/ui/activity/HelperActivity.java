/*
 * Shows support phone and QQ values taken from a key/value list passed in the launching intent,
 * and lets the user tap either one to open the dialer or call launchQQ with the value.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ComponyBean;

import java.util.ArrayList;
import java.util.List;

public class HelperActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvHelperPhone;
    private TextView tvHelperQq;
    private List<ComponyBean.ResultBean> resultLits;
    private String strQQ;
    private String strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_helper_back);
        tvHelperPhone = findViewById(R.id.tv_helper_phone);
        tvHelperQq = findViewById(R.id.tv_helper_qq);
    }

    private void initData() {
        Intent intent = getIntent();
        // The "COMPONY_INFO" extra is cast to an ArrayList of ComponyBean.ResultBean; if it is
        // absent, setTextInfo returns early and both values stay null.
        resultLits = (ArrayList<ComponyBean.ResultBean>) intent.getSerializableExtra("COMPONY_INFO");
        setTextInfo(resultLits);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHelperPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));
                baseStartActivity(dial);
            }
        });
        tvHelperQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQQ(strQQ);
            }
        });
    }

    /**
     * Scans every entry and keeps the fvalue of FOnlineKFDH as the phone and of FOnlineKFQQ as the
     * QQ, ignoring other keys; if a key appears more than once, the last entry wins. A null or
     * empty list leaves both labels as the layout set them.
     */
    private void setTextInfo(List<ComponyBean.ResultBean> beanResult) {
        if (beanResult == null || beanResult.isEmpty()) {
            return;
        }
        String fKey;
        for (int i = 0; i < beanResult.size(); i++) {
            fKey = beanResult.get(i).fkey;
            switch (fKey) {
                case "FOnlineKFDH":
                    strPhone = beanResult.get(i).fvalue;
                    break;
                case "FOnlineKFQQ":
                    strQQ = beanResult.get(i).fvalue;
                    break;
            }
        }
        tvHelperPhone.setText(String.format("电话：  %s", strPhone));
        tvHelperQq.setText(String.format("QQ：  %s", strQQ));
    }
}
