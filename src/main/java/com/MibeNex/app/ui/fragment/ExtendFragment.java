/*
 * Builds a screen with a settings link, a four-column grid of entries taken from the extend_item
 * string array, and three counters filled from the server. onCreateView inflates the layout, then
 * wires views and listeners. onResume and taps on the report row both call getHeadInfo, which
 * posts the user's db number to /api/app2/kzData. RxLife hands the reply to succHead or erroHead
 * on the main thread. Grid taps at positions 0 to 3 each open one activity; any other position
 * does nothing.
 */
package com.MibeNex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ExtendFragmentAdapter;
import com.MibeNex.app.base.BaseFragment;
import com.MibeNex.app.bean.HeadOrderBean;
import com.MibeNex.app.ui.activity.CustomizeFunctionActivity;
import com.MibeNex.app.ui.activity.DetailWebActivity;
import com.MibeNex.app.ui.activity.MoneyApplyListActivity;
import com.MibeNex.app.ui.activity.OrderSettleEditActivity;
import com.MibeNex.app.ui.activity.SettingActivity;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rxjava.rxlife.RxLife;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class ExtendFragment extends BaseFragment {

    /**
     * Set from getContext() in onCreateView and used both for inflating and as the source of every
     * Intent.
     */
    private Context mContext;
    private TextView tvExtendSetting,tvDay01,tvDay02,tvDay03;
    private LinearLayout llReport;
    private RecyclerView rvExtend;
    /**
     * Arrays.asList wraps the resource array in a fixed-size list, so entries cannot be added or
     * removed, only replaced.
     */
    private List<String> items;
    private ExtendFragmentAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getContext();
        // Inflated without a parent, so the container passed to onCreateView is not used.
        View view = View.inflate(mContext, R.layout.extend_fragment_layout, null);
        //初始化视图
        initView(view);
        //初始化数据
        initData();
        //初始化监听
        initListener();
        return view;
    }

    private void initView(View view) {
        items = Arrays.asList(getResources().getStringArray(R.array.extend_item));
        tvExtendSetting = (TextView) view.findViewById(R.id.tv_extend_setting);
        rvExtend = (RecyclerView) view.findViewById(R.id.rv_extend);
        tvDay01 = (TextView) view.findViewById(R.id.tv_day_01);
        tvDay02 = (TextView) view.findViewById(R.id.tv_day_02);
        tvDay03 = (TextView) view.findViewById(R.id.tv_day_03);
        llReport = (LinearLayout) view.findViewById(R.id.ll_day_report);
        // A span count of 4 lays the entries out four per row.
        rvExtend.setLayoutManager(new GridLayoutManager(mContext, 4));
        adapter = new ExtendFragmentAdapter(R.layout.bottom_item_fragment_rv_item_layout, items);
        rvExtend.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Counters are fetched again each time the fragment resumes, so they reflect changes made
        // in the activities it opens.
        getHeadInfo();
    }

    private void initListener() {

        tvExtendSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                baseStartActivity(mContext, intent);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Positions follow the order of the extend_item array, so reordering that array
                // changes which activity each cell opens.
                switch (position) {
                    case 0:

                        Intent CustomizeIntent = new Intent(mContext, CustomizeFunctionActivity.class);
                        baseStartActivity(mContext, CustomizeIntent);
                        break;
                    case 1:
                        Intent intentWeb = new Intent(mContext, DetailWebActivity.class);
                        baseStartActivity(mContext, intentWeb);
                        break;

                    case 2:

                        Intent intentMoney = new Intent(mContext, MoneyApplyListActivity.class);
                        baseStartActivity(mContext, intentMoney);

                        break;
                    case 3:

                        Intent intentSettle = new Intent(mContext, OrderSettleEditActivity.class);
                        baseStartActivity(mContext, intentSettle);


                        break;
                }

            }
        });
        // Tapping the report row reloads the counters by hand.
        llReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHeadInfo();
            }
        });
    }

    private void getHeadInfo() {
        // The request body is the JSON object built from this single-entry map, holding only the
        // user's db number.
        Map<String, String> map = new HashMap<>();
        map.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(ExtendFragment.class,"exception",String.format("%s-", jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/kzData"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(ExtendFragment.class, "exception", s);
                    succHead(s);
                }, throwable -> {
                    KLog.e(ExtendFragment.class, "exception", throwable.getMessage());
                    erroHead(throwable);
                });
    }

    private void succHead(String infos) {
        // A null or empty reply shows a toast and leaves the counters unchanged.
        if (UIUtils.isNull(infos)) {
            UIUtils.showToastDefault("返回数据异常");
            return;
        }

        HeadOrderBean headOrderBean = JSON.parseObject(infos, HeadOrderBean.class);
        // Any code other than 200 shows the server's message. On 200, the three result fields are
        // converted to strings and formatted by getNumBigDecimal before they are displayed.
        if (headOrderBean.code != 200) {
            UIUtils.showToastDefault(headOrderBean.message);
        } else {
            HeadOrderBean.ResultBean result = headOrderBean.result;
            tvDay01.setText(UIUtils.getNumBigDecimal(String.valueOf(result.censhu)));
            tvDay02.setText(UIUtils.getNumBigDecimal(String.valueOf(result.chajian)));
            tvDay03.setText(UIUtils.getNumBigDecimal(String.valueOf(result.baobiao)));
        }
    }

    private void erroHead(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * Left empty: onCreateView still calls it, but the counters are loaded from onResume instead.
     */
    private void initData() {
    }
}
