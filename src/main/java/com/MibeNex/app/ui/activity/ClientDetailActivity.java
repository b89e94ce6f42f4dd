/*
 * Shows one client's details from the ClientBean.ResultBean that ClientActivity passes,
 * serialized, under DETAIL_BEAN. initView reads the bean and fills the text views before
 * initListener wires the back button and the phone icon. The phone icon opens the dialer with the
 * number currently shown.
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
import com.MibeNex.app.bean.ClientBean;
import com.MibeNex.app.utils.UIUtils;

/**
 * 手机端客户详情界面
 */
public class ClientDetailActivity  extends BaseActivity{
    /**
     * Intent extra key under which the caller puts the serialized client bean.
     */
    public static final String DETAIL_BEAN = "DETAIL_BEAN";
    //控件
    private ImageView ivBack;
    private TextView tvNum;
    private TextView tvName;
    private TextView tvPhone;
    private ImageView ivPhone;
    private TextView tvPerson;
    private TextView tvAddress;
    private TextView tvFfax;
    private TextView tvEmail;
    private TextView tvSetType;
    private TextView tvSellName;
    //其他
    private ClientBean.ResultBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        initView();
        initData();
        initListener();
    }
    /**
     * Reads the bean first because setContactContent, called at the end, fills the views from it.
     */
    private void initView() {
        //初始化数据
        bean = (ClientBean.ResultBean) getIntent().getSerializableExtra(DETAIL_BEAN);
        //获取控件
        ivBack = findViewById(R.id.iv_p78_back);
        tvNum = findViewById(R.id.tv_p78_contact_num);
        tvName = findViewById(R.id.tv_p78_contact_name);
        tvPhone = findViewById(R.id.tv_p78_contact_phone);
        ivPhone = findViewById(R.id.iv_p78_contact_phone);
        tvPerson = findViewById(R.id.tv_p78_contact_person);
        tvAddress = findViewById(R.id.tv_p78_contact_address);
        tvFfax = findViewById(R.id.tv_p78_contact_ffax);
        tvEmail = findViewById(R.id.tv_p78_contact_email);
        tvSetType = findViewById(R.id.tv_p78_contact_set_type);
        tvSellName = findViewById(R.id.tv_p78_contact_sell_name);
        //设置数据
        setContactContent();
    }

    private void initListener() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //联系电话
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the number from the text view rather than the bean, so an empty or blank
                // display stops here with a toast instead of dialing.
                String phone = tvPhone.getText().toString().trim();
                if(UIUtils.isNull(phone)){
                    UIUtils.showToastDefault("请先获取客户信息");
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));// 跳到拨号盘
                baseStartActivity(intent);
            }
        });

    }

    private void setContactContent() {
        // customerid is concatenated to an empty string so that its value becomes text before
        // nullClear.
        tvNum.setText(UIUtils.nullClear(""+bean.customerid));
        tvName.setText(UIUtils.nullClear(bean.FName));
        tvPhone.setText(UIUtils.nullClear(bean.FPhone));
        tvPerson.setText(UIUtils.nullClear(bean.FContact));
        tvAddress.setText(UIUtils.nullClear(bean.FAddress));
        tvFfax.setText(UIUtils.nullClear(bean.FFax));
        tvEmail.setText(UIUtils.nullClear(bean.FEmail));
    }

    private void initData() {

    }
}
