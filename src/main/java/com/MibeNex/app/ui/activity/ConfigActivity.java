/*
 * Shows three decimal-place settings, for quantity, unit price and amount, taken from the
 * "COMPONY_INFO" list passed in the intent, and offers a cache-clearing action. Tapping a row
 * opens one shared full-screen popup whose title and starting text depend on the row tapped.
 * currentView remembers which TextView the popup is editing. OK writes the trimmed input back into
 * that TextView; cancel and a tap on the popup root only close it. The popup layout is inflated
 * once and the PopupWindow is created on first use.
 */
package com.MibeNex.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ComponyBean;
import com.MibeNex.app.utils.UIUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends BaseActivity {

    private ImageView ivBack;
    private LinearLayout llNumNum;
    private TextView tvNumNum;
    private LinearLayout llPriceNum;
    private TextView tvPriceNum;
    private LinearLayout llProtectAmount;
    private TextView tvProtectAmount;
    /**
     * Key/value entries from the intent; setTextInfo matches them by fkey.
     */
    private List<ComponyBean.ResultBean> resultLits;
    /**
     * Popup content is inflated once in initView and reused every time the popup is shown.
     */
    private View inflate;
    private LinearLayout llPopRoot;
    private TextView tvPopTitle;
    private EditText etPopText;
    private TextView tvPopCancle;
    private TextView tvPopOk;
    private PopupWindow pop;
    /**
     * Set by showPop and read by the OK handler to know which setting to update.
     */
    private TextView currentView;
    private TextView tvClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        initView();
        initData();
        initListener();
    }

    private void initView() {

        // The popup views must be looked up here before initListener attaches their click
        // handlers.
        inflate = View.inflate(this, R.layout.pop_config_input_layout, null);
        llPopRoot = (LinearLayout)inflate.findViewById(R.id.ll_pop_root);
        tvPopTitle = (TextView) inflate.findViewById(R.id.tv_pop_title);
        etPopText = (EditText) inflate.findViewById(R.id.et_pop_text);
        tvPopCancle = (TextView) inflate.findViewById(R.id.tv_pop_cancle);
        tvPopOk = (TextView) inflate.findViewById(R.id.tv_pop_ok);


        ivBack = (ImageView) findViewById(R.id.iv_setting_back);
        llNumNum = (LinearLayout) findViewById(R.id.ll_setting_num_num);
        tvNumNum = (TextView) findViewById(R.id.tv_setting_num_num);
        llPriceNum = (LinearLayout) findViewById(R.id.ll_setting_price_num);
        tvPriceNum = (TextView) findViewById(R.id.tv_setting_price_num);
        llProtectAmount = (LinearLayout) findViewById(R.id.ll_setting_amount_num);
        tvProtectAmount = (TextView) findViewById(R.id.tv_setting_amount_num);
        tvClear = (TextView) findViewById(R.id.tv_setting_clear);
    }

    private void initData() {
        // Yields null when the extra is absent; setTextInfo returns early in that case.
        resultLits = (ArrayList<ComponyBean.ResultBean>) getIntent().getSerializableExtra("COMPONY_INFO");
        setTextInfo(resultLits);
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llNumNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(tvNumNum);
            }
        });
        llPriceNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(tvPriceNum);
            }
        });
        llProtectAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(tvProtectAmount);
            }
        });
        // A tap on the popup's root layout dismisses it just as cancel does.
        llPopRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintPop();
            }
        });
        tvPopCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintPop();
            }
        });
        tvPopOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strText = etPopText.getText().toString().trim();
                // currentView stays null only if OK is pressed before any row has opened the
                // popup.
                if(currentView!=null){
                    currentView.setText(strText);
                }
                hintPop();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
    }

    private void showPop(TextView currentView) {
        this.currentView=currentView;
        // Each row gets its own title and is prefilled with its current value; any other id leaves
        // the previous title and text.
        switch (currentView.getId()){
            case R.id.tv_setting_amount_num:
                tvPopTitle.setText("修改金额小数位(改大后不可改小)");
                etPopText.setText(currentView.getText().toString().trim());
                break;

            case R.id.tv_setting_num_num:
                tvPopTitle.setText("修改数量小数位(改大后不可改小)");
                etPopText.setText(currentView.getText().toString().trim());
                break;
            case R.id.tv_setting_price_num:
                tvPopTitle.setText("修改单价小数位(改大后不可改小)");
                etPopText.setText(currentView.getText().toString().trim());
                break;
        }

        // Created lazily at full-screen size so it covers the activity as an overlay.
        if(pop==null){
            pop = new PopupWindow(inflate,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Guards against showing the same window twice.
        if(!pop.isShowing()){
            //使其聚集
            pop.setFocusable(true);
            //设置输入法模式
            pop.setSoftInputMode(17);
            pop.showAtLocation(ivBack,Gravity.CENTER,0,0);

        }

    }

    private void hintPop(){
        // Hides the keyboard through ivBack's window before dismissing, so it does not stay up
        // after the popup closes.
        UIUtils.hideInput(ivBack);
        if(pop!=null){
            if(pop.isShowing()){
                pop.dismiss();
            }
        }
    }

    private void setTextInfo(List<ComponyBean.ResultBean> resultLits) {
        if(resultLits==null||resultLits.isEmpty()){
            return;
        }
        for (int i = 0; i < resultLits.size(); i++) {
            // Keys other than these three are ignored; if a key repeats, the later entry's value
            // wins.
            switch (resultLits.get(i).fkey){
                case "FDecimalQty":
                    tvNumNum.setText(resultLits.get(i).fvalue);
                    break;
                case "FDecimalPrice":
                    tvPriceNum.setText(resultLits.get(i).fvalue);
                    break;
                case "FDecimalAmount":
                    tvProtectAmount.setText(resultLits.get(i).fvalue);
                    break;
            }
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache(){
        // Deletes the image and video cache folders, then every cache folder, then whatever
        // UIUtils.clearCache removes, before confirming with a toast.
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofImage());
        PictureFileUtils.deleteCacheDirFile(this, PictureMimeType.ofVideo());
        PictureFileUtils.deleteAllCacheDirFile(this);
        UIUtils.clearCache();
        UIUtils.showToastDefault("清理完成");
    }

}
