/*
 * Collects a settlement-type record from a form and posts it as JSON to the settleInsert endpoint.
 * The record holds a number, a name, a settle day, a reconciliation day, a month type and grace
 * days. onCreate calls initView, initData and initListener in that order, because the listeners
 * attach to views that initView must look up first. The month type is picked in a full-screen
 * popup whose two buttons set currentMonthType and the label text. Save checks the inputs, builds
 * the request map and sends it; succHead handles the reply and erroHead shows network failures as
 * a toast.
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
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.rxjava.rxlife.RxLife;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class AddPayTypeActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvSave;
    private EditText etSellNum;
    private EditText etSellName;
    private EditText etSellDate;
    private EditText etDateCheck;
    private EditText etDateDelay;
    private TextView tv_p162_settle_month_type;
    private View inflate;
    private LinearLayout ll_pop_p163_root;
    private TextView tv_pop_p163_cancle;
    private TextView tv_pop_p163_ok;
    private PopupWindow popupWindow;
    /**
     * Stays -1 until a popup button is pressed; -1 is sent as an empty string in fmthtype, while 0
     * or 1 is sent as its digit.
     */
    private int currentMonthType=-1;//0当月结算、1次月结算

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_type);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The popup content is inflated once, with no parent, so that initListener can wire its
        // buttons before the PopupWindow is created in showPop.
        inflate = View.inflate(this, R.layout.pop_month_type_layout, null);
        ll_pop_p163_root=inflate.findViewById(R.id.ll_pop_p163_root);
        tv_pop_p163_cancle=inflate.findViewById(R.id.tv_pop_p163_cancle);
        tv_pop_p163_ok=inflate.findViewById(R.id.tv_pop_p163_ok);
        ivBack = (ImageView) findViewById(R.id.iv_p162_back);
        tvSave = (TextView) findViewById(R.id.tv_p162_save);
        etSellNum = (EditText) findViewById(R.id.et_p162_settle_num);
        etSellName = (EditText) findViewById(R.id.et_p162_settle_name);
        etSellDate = (EditText) findViewById(R.id.et_p162_settle_day);
        etDateCheck = (EditText) findViewById(R.id.et_p162_settle_day_check);
        tv_p162_settle_month_type = (TextView) findViewById(R.id.tv_p162_settle_month_type);
        etDateDelay = (EditText) findViewById(R.id.et_p162_settle_day_delay);
    }

    /**
     * Must run after initView, since every listener here is set on a view that initView found,
     * including the popup buttons.
     */
    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_p162_settle_month_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitHttp();
            }
        });

        tv_pop_p163_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button with this id picks type 0, current-month settlement, closes the popup
                // and shows that label.
                currentMonthType=0;
                dismissPop();
                tv_p162_settle_month_type.setText("当月结算");
            }
        });

        tv_pop_p163_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other popup button picks type 1, next-month settlement.
                currentMonthType=1;
                dismissPop();
                tv_p162_settle_month_type.setText("次月结算");
            }
        });
    }

    /**
     * All five fields are trimmed, and only the number and the name are required. The settle day
     * and the grace days are sent as typed, even when empty.
     */
    private void commitHttp() {
        String sellNum = etSellNum.getText().toString().trim();
        String sellName = etSellName.getText().toString().trim();
        String sellDate = etSellDate.getText().toString().trim();
        String dateCheck = etDateCheck.getText().toString().trim();
        String dateDelay = etDateDelay.getText().toString().trim();

        if (UIUtils.isNull(sellNum)) {
            UIUtils.showToastDefault("请输入结算编号");
            return;
        }

        if (UIUtils.isNull(sellName)) {
            UIUtils.showToastDefault("请输入结算编号");
            return;
        }

        // The reconciliation day is optional, but if given it must lie in 1..31: "15" passes,
        // while "0" or "32" shows a toast and stops the save.
        if (!UIUtils.isNull(dateCheck)) {
            double dateCheckDouble = Double.parseDouble(dateCheck);
            if (dateCheckDouble < 1 || dateCheckDouble > 31) {
                UIUtils.showToastDefault("请修改对帐日期");
                return;
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("fname", sellName);
        map.put("fnumber", sellNum);
        map.put("fdayjs", sellDate);
        map.put("fdzr", dateCheck);
        map.put("fmthtype", currentMonthType == -1 ? "" : String.valueOf(currentMonthType));
        map.put("fdaykx", dateDelay);
        // The database key comes from the logged-in user bean and goes into every request.
        map.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(this.getClass(), "exception", String.format("%s-", jsonObject.toString()));
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/base/settleInsert"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(this.getClass(), "exception", s);
                    succHead(s);
                }, throwable -> {
                    KLog.e(this.getClass(), "exception", throwable.getCause());
                    erroHead(throwable);
                });
    }

    private void erroHead(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * fastjson parses the reply, and code must be an integer for the cast to work. On 200 the
     * activity finishes; the server message is shown in every case.
     */
    private void succHead(String s) {
        Map map = JSON.parseObject(s);
        int code = (int) map.get("code");
        if (code == 200) {
            finish();
        }
        UIUtils.showToastDefault((String) map.get("message"));
    }

    private void initData() {

    }

    /**
     * The popup is built on first use and reused afterwards. ivBack serves only as the anchor for
     * centring, and the isShowing check prevents a second show.
     */
    private void showPop() {
        if (null == popupWindow) {
            popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissPop() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before teardown so that its window does not outlive the activity.
        dismissPop();
        super.onDestroy();
    }
}
