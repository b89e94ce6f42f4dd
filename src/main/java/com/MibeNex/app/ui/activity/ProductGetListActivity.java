/*
 * Lists orders from /api/saleOrder/commonData in pages of 10, in one of three query modes held in
 * loadCurrent: default with an empty keyword, keyword search from etSearch, or a start and end
 * time returned by PurchaseOrderFiltConditionActivity. Each mode change goes through refreshData,
 * which disposes any running request, resets to page 1 and sets isRefresh so that succSellOrder
 * replaces mPersons instead of appending. onLoadMore appends the next page in whatever mode is
 * current. mPersons is the same list instance the adapter renders.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ProductGetListAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ProductLingLiaoListBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

//领料单

public class ProductGetListActivity extends BaseActivity implements OnLoadMoreListener {

    private ImageView ivBack, ivSellPersonAdd, ivDelete, ivfilt;
    private FrameLayout flSellPersonRoot;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvSellPerson;
    private StateView stateView;

    private ProductGetListAdapter adapter;
    /**
     * Rows rendered by the adapter, which holds this same instance, so the list is changed in
     * place.
     */
    private List<ProductLingLiaoListBean.ResultBean.OrderBean> mPersons = new ArrayList<>();
    /**
     * Set by refreshData and consumed by succSellOrder to clear mPersons before the first page is
     * added.
     */
    private boolean isRefresh = false;
    private int mPageNum = 1;
    /**
     * Kept so refreshData can dispose an in-flight list request before asking for page 1 again.
     */
    private Disposable sellPersonDisposable;

    private TextView tvQuery;
    private EditText etSearch;
    /**
     * Keyword for LOAD_MH, captured only when Query is tapped, so typing alone changes nothing.
     */
    private String searchText = "";
    /**
     * Values from the filter screen; positions 0 and 1 are sent as start_time and end_time.
     */
    private ArrayList<String> mListResult = new ArrayList<>();

    private LinearLayout llSearch;
    private View vSearch;

    /**
     * This is the request code only; the filter screen learns its caller from the separate value
     * 17 in FILT_CONDITION_FROM.
     */
    private static final int REQUEST_CODE_FILT_CONDITION = 7;//查询条件
    private static final int LOAD_DEFAULT = 3;//默认查询
    private static final int LOAD_MH = 5;//按照名称模糊查询
    private static final int LOAD_TJ = 6;//查询条件

    /**
     * Chooses which query fields getSellPerson sends; it persists, so load-more and
     * pull-to-refresh repeat the last chosen mode.
     */
    private int loadCurrent = LOAD_DEFAULT;
    public static final String REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_get_list);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_p118_back);
        ivSellPersonAdd = (ImageView) findViewById(R.id.iv_p118_add);
        flSellPersonRoot = (FrameLayout) findViewById(R.id.fl_p118_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_p118_refresh);
        rvSellPerson = (RecyclerView) findViewById(R.id.rv_p118_worker);
        etSearch = (EditText) findViewById(R.id.et_p118_search);
        ivDelete = (ImageView) findViewById(R.id.iv_p118_delete);
        tvQuery = (TextView) findViewById(R.id.tv_p118_query);
        llSearch = findViewById(R.id.ll_p118_search);
        vSearch = findViewById(R.id.v_p118_search);
        ivfilt = findViewById(R.id.iv_p118_filtration);

        stateView = StateView.inject(flSellPersonRoot);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvSellPerson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ProductGetListAdapter(R.layout.product_get_list_item_layout, mPersons);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvSellPerson.setAdapter(adapter);
    }

    private void initData() {
        loadCurrent = LOAD_DEFAULT;
        refreshData();
    }

    private void initListener() {
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text and keyword but neither changes loadCurrent nor reloads, so the
                // shown results stay until the next query.
                etSearch.setText("");
                searchText = "";
            }
        });

        ivSellPersonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductGetListActivity.this, AddProductLingLiao02Activity.class);
                baseStartActivity(intent);
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to keyword mode and capturing the trimmed text before refreshData
                // makes page 1 and every later page use this keyword.
                loadCurrent = LOAD_MH;
                searchText = etSearch.getText().toString().trim();
                refreshData();
            }
        });

        ivfilt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductGetListActivity.this, PurchaseOrderFiltConditionActivity.class);
                //告诉筛选页面是哪个列表打开的
                intent.putExtra("FILT_CONDITION_FROM", 17);
                baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; erroSellOrder steps it back on failure so a retry
        // asks for the same page.
        mPageNum++;
        getSellPerson();
    }

    private void refreshData() {
        if (sellPersonDisposable != null) sellPersonDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getSellPerson();
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        // Only a load-more failure rolls the page back and marks the load failed; a failed refresh
        // keeps page 1.
        if (!isRefresh) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succSellOrder(String s) {
        stopRefresh();
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        Map map = JSON.parseObject(s);
        // The code is read from a raw map first; a non-200 reply shows its message and clears
        // isRefresh so the old rows are kept and later pages append.
        int code = (int) map.get("code");
        if (200 != code) {
            UIUtils.showToastDefault((String) map.get("message"));
            isRefresh = false;
            return;
        }

        // The same body is then parsed into the typed bean, and the rows come from result.order.
        ProductLingLiaoListBean bean = JSON.parseObject(s, ProductLingLiaoListBean.class);
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message);
            return;
        }

        List<ProductLingLiaoListBean.ResultBean.OrderBean> order = bean.result.order;

        // The clear waits for the first page's response, so the old rows stay visible while the
        // request runs.
        if (isRefresh) {
            mPersons.clear();
            isRefresh = false;
        }

        // With no rows yet, the content view is shown; an empty first page then switches to the
        // retry view.
        if (mPersons.isEmpty()) {
            stateView.showContent();
            if (order.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }
        }

        if (!order.isEmpty()) {
            mPersons.addAll(order);
            adapter.notifyDataSetChanged();
        }

        // Exactly 10 rows leaves load-more open; fewer marks the end of the list.
        if (order.size() == 10) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd();
        }

    }

    //默认,名称，更多条件
    private void getSellPerson() {
        Map<String, Object> map = new HashMap<>();

        // Only the active mode's query fields are added; LOAD_TJ with an empty mListResult sends
        // neither a keyword nor dates.
        switch (loadCurrent) {
            case LOAD_DEFAULT:
                map.put("keyword", "");
                break;
            case LOAD_MH:
                map.put("keyword", searchText);
                break;
            case LOAD_TJ:
                if (mListResult != null && !mListResult.isEmpty()) {
                    // Requires at least two entries whenever the list is non-empty.
                    map.put("start_time", mListResult.get(0));
                    map.put("end_time", mListResult.get(1));
                }
                break;
        }

        // A page size of 10 matches the size check in succSellOrder.
        map.put("limit", "10"); //每页最大数目
        map.put("page", mPageNum); //当前第几页
        map.put("objid", "70000024");//领料单
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(ProductGetListActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        sellPersonDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(ProductGetListActivity.class, "exception", s);
                            succSellOrder(s);
                        }, e -> {
                            KLog.e(ProductGetListActivity.class, "exception", e.getMessage());
                            erroSellOrder(e);
                        }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter is applied only with an Intent, RESULT_OK and a non-empty list; otherwise the
        // current mode and rows stay as they are.
        if (data == null) return;
        if (requestCode == REQUEST_CODE_FILT_CONDITION) {//筛选返回
            if (RESULT_OK == resultCode) {
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE);
                if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                    // The values are copied into the existing mListResult, then the mode switches
                    // to LOAD_TJ and the list reloads from page 1.
                    mListResult.clear();
                    mListResult.addAll(stringArrayListExtra);

                    loadCurrent = LOAD_TJ;
                    refreshData();
                }
            }
        }
    }

}
