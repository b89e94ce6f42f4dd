/*
 * Lets the user pick a process in three steps and returns the choice to the calling activity. One
 * POST fetches up to 300 rows into mPersons. Level one lists the deduplicated rows; a click
 * narrows to that version's rows with one row per model, and a second click lists every row
 * matching both version and model. currentLevel, the one/two/three lists and mPersonsEnd, which
 * the adapter displays, change together so that a click position always indexes the list on
 * screen. Picking at level three sets RESULT_OK with the process number, name and joined path,
 * then finishes.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.NumGXShengBaiChuanAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.NumGXBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class NumGXShengBaiChuanActivity extends BaseActivity {

    /**
     * Three distinct level markers, each passed to the adapter through setCurrentSelect whenever
     * the level changes.
     */
    public static final int SELECT_LEVEL_ONE = 5;
    public static final int SELECT_LEVEL_TWO = 6;
    public static final int SELECT_LEVEL_THREE = 7;

    /**
     * Decides which list a click indexes and whether pull-to-refresh reloads; it returns to level
     * one only through filterOneDate.
     */
    public int currentLevel = SELECT_LEVEL_ONE;

    private ImageView ivBack;
    private FrameLayout flSellPersonRoot;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvSellPerson;
    private NumGXShengBaiChuanAdapter adapter;
    private TextView tvSelect;
    private StateView stateView;
    /**
     * Set by refreshData so the next successful response clears mPersons and one before adding
     * rows; succSellOrder resets it.
     */
    private boolean isRefresh = false;

    /**
     * mPersons holds every fetched row and is the source for all three levels; mPersonsEnd is the
     * list handed to the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<NumGXBean.ResultBean> mPersons = new ArrayList<>();
    private List<NumGXBean.ResultBean> mPersonsEnd = new ArrayList<>();
    /**
     * Only ever set to 1 here, so each request asks for the first page.
     */
    private int mPageNum = 1;
    private ArrayList<NumGXBean.ResultBean> one = new ArrayList<>();
    private ArrayList<NumGXBean.ResultBean> two = new ArrayList<>();
    private ArrayList<NumGXBean.ResultBean> three = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_num_g_x);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_p152_back);
        flSellPersonRoot = findViewById(R.id.fl_p152_root);
        refreshLayout = findViewById(R.id.sw_p152_refresh);
        rvSellPerson = findViewById(R.id.rv_p152_person);
        tvSelect = findViewById(R.id.tv_select_gx);

        // StateView overlays the root layout; its retry view is the empty_data layout, shown when
        // the server returns no rows, and tapping it fetches again.
        stateView = StateView.inject(flSellPersonRoot);
        stateView.setRetryResource(R.layout.empty_data);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvSellPerson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new NumGXShengBaiChuanAdapter(R.layout.sheng_bai_chuan_num_gx_item_layout, mPersonsEnd);
        adapter.setCurrentSelect(currentLevel);
        rvSellPerson.setAdapter(adapter);
    }

    private void initData() {
        refreshData();
    }

    private void initListener() {
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading is allowed only at level one; at deeper levels the spinner is just
                // stopped, so a pull never discards a partial choice.
                if (SELECT_LEVEL_ONE == currentLevel) {
                    refreshData();
                } else {
                    stopRefresh();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mPersonsEnd, which at each level holds the same items in the
                // same order as one, two or three.
                switch (currentLevel) {
                    case SELECT_LEVEL_ONE: {
                        NumGXBean.ResultBean selectOne = one.get(position);
                        tvSelect.setText(selectOne.FVersion);
                        filterTwoDate(selectOne.FVersion);
                    }
                    break;
                    case SELECT_LEVEL_TWO: {
                        String oldData = tvSelect.getText().toString().trim();
                        NumGXBean.ResultBean selectTwo = two.get(position);
                        // With title V1 and model M1, the title becomes V1-M1.
                        tvSelect.setText(String.format("%s-%s", oldData, selectTwo.FModel));
                        // Passes the row's own version rather than the title text, so matching
                        // uses exact field values.
                        filterThreeDate(selectTwo.FVersion, selectTwo.FModel);
                    }
                    break;
                    case SELECT_LEVEL_THREE: {
                        String oldData = tvSelect.getText().toString().trim();
                        NumGXBean.ResultBean selectThree = three.get(position);
                        // Continuing the example, picking process B yields V1-M1-B as the full
                        // name.
                        String all = oldData + "-"+selectThree.GXName;
                        Intent extraIntent = new Intent();
                        extraIntent.putExtra("GX_NUM_BEAN",selectThree.GXNumber);
                        extraIntent.putExtra("GX_NUM_BEAN_NAME",selectThree.GXName);
                        extraIntent.putExtra("GX_NUM_BEAN_ALL_NAME",all);
                        setResult(RESULT_OK,extraIntent);
                        finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title clears the path and goes back to level one, reusing the cached
                // one list without a new request.
                tvSelect.setText("");
                filterOneDate();
            }
        });
    }

    /**
     * Each reload starts from page 1 and marks the response as a replacement, not an append.
     */
    private void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        getSellPerson();
    }

    private void stopRefresh(){
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    // 获取工序列表
    private void getSellPerson() {
        // Request body: up to 300 rows for the logged-in user's database, company and user id; no
        // further pages are requested.
        Map<String, String> params = new HashMap<>();
        params.put("limit", "300");
        params.put("page", String.valueOf(mPageNum));
        params.put("db", UIUtils.getUserBean().strFDBNumber);
        params.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        params.put("loginid", String.valueOf(UIUtils.getUserBean().FUserID));

        JSONObject jsonObject = new JSONObject(params);
        String message = String.format("%s-", jsonObject.toString());
        KLog.e(NumGXShengBaiChuanActivity.class, "exception", message);

        // RxLife.toMain delivers the callbacks on the main thread and binds the subscription to
        // this activity's lifecycle, so the callbacks can touch views.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/goodsshelves/getGXList"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(NumGXShengBaiChuanActivity.class, "exception", s);
                    succSellOrder(s);
                }, throwable -> {
                    String errorMessage = throwable.getMessage();
                    KLog.e(NumGXShengBaiChuanActivity.class, "exception", errorMessage);
                    erroSellOrder(throwable);
                });
    }

    /**
     * Errors only stop the spinner and show the message; the lists and the level stay as they
     * were.
     */
    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succSellOrder(String s) {
        // Stops the spinner first so that it stops on every path, including the early return for
        // an empty body.
        stopRefresh();

        if (null == s || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }

        NumGXBean numGXBean = JSON.parseObject(s, NumGXBean.class);
        // A code other than 200 only shows the server message and leaves the cached lists
        // untouched.
        if (numGXBean.code != 200) {
            UIUtils.showToastDefault(numGXBean.message);
        } else {

            List<NumGXBean.ResultBean> result = numGXBean.result;
            if (isRefresh) {
                mPersons.clear();
                one.clear();
                isRefresh = false;
            }
            // When nothing is cached, show the content, and switch to the empty view if the server
            // also sent no rows.
            if (mPersons.isEmpty()) {
                stateView.showContent();
                if (result.isEmpty()) {
                    stateView.showRetry();
                    adapter.notifyDataSetChanged();
                }
            }
            if (!result.isEmpty()) {
                mPersons.addAll(result);
            }
            // Marks loading as finished, since all rows arrive in this one request.
            adapter.getLoadMoreModule().loadMoreEnd();
            // one was cleared on refresh, so filterOneDate rebuilds it from the new rows and
            // returns the screen to level one.
            filterOneDate();
        }
    }

    private void filterOneDate() {
        // one is built only while it is empty, and later calls reuse it. It keeps the first row of
        // each version, in server order.
        if (one.isEmpty() && !mPersons.isEmpty()) {
            // The LinkedHashSet drops rows that are equal under ResultBean's equals and hashCode,
            // while keeping fetch order.
            final HashSet<NumGXBean.ResultBean> hashSet = new LinkedHashSet<>(mPersons);
            // one is empty at this point, so seeding all with it adds nothing, and one ends up as
            // the deduplicated mPersons.
            HashSet<NumGXBean.ResultBean> all = new LinkedHashSet<NumGXBean.ResultBean>(one);
            all.addAll(hashSet);
            one.addAll(new ArrayList<>(all));
        }
        currentLevel = SELECT_LEVEL_ONE;
        adapter.setCurrentSelect(currentLevel);
        mPersonsEnd.clear();
        mPersonsEnd.addAll(one);
        adapter.notifyDataSetChanged();
    }

    private void filterTwoDate(String key) {
        // Rebuilt from mPersons on every call, so earlier level-two results never leak in.
        two.clear();
        if (!mPersons.isEmpty()) {
            for (NumGXBean.ResultBean bean : mPersons) {
                String fVersion = bean.FVersion;
                if (key.equals(fVersion)) {
                    two.add(bean);
                }
            }
            // keep one entry per model
            HashMap<String, NumGXBean.ResultBean> mapBean = new LinkedHashMap<>();
            for (NumGXBean.ResultBean bean : two) {
                // A later bean with the same FModel replaces an earlier one, at the place of the
                // first.
                mapBean.put(bean.FModel, bean);
            }
            // Example: rows (V1,M1,A), (V1,M1,B), (V1,M2,C) with key V1 give two = [B, C], with B
            // in M1's slot and therefore first.
            two.clear();
            for (String k : mapBean.keySet()) {
                NumGXBean.ResultBean resultBean = mapBean.get(k);
                two.add(resultBean);
            }
        }

        // The level switches even when two ends up empty, which leaves an empty list on screen.
        currentLevel = SELECT_LEVEL_TWO;
        adapter.setCurrentSelect(currentLevel);
        mPersonsEnd.clear();
        mPersonsEnd.addAll(two);
        adapter.notifyDataSetChanged();
    }

    private void filterThreeDate(String fVersion, String fModel) {
        three.clear();
        if (!two.isEmpty()) {
            // Matches on FModel and FVersion across all fetched rows, so every bean needs a non-null FModel.
            for (NumGXBean.ResultBean bean : mPersons) {
                // Scans mPersons rather than two, because two holds only one row per model; in the
                // example, choosing M1 gives three = [A, B].
                if (bean.FModel.equals(fModel) && fVersion.equals(bean.FVersion)) {
                    three.add(bean);
                }
            }
        }
        currentLevel = SELECT_LEVEL_THREE;
        adapter.setCurrentSelect(currentLevel);
        mPersonsEnd.clear();
        mPersonsEnd.addAll(three);
        adapter.notifyDataSetChanged();
    }
}
