/*
 * Shows a paged, sortable order list loaded from the /api/app2/ysfk endpoint, with a total amount
 * on top. User actions (sort arrow, query, pull-to-refresh, retry, load-more, a filter result) set
 * the page number and refresh flag and call getSellOrder. getSellOrder rebuilds the shared
 * parameter map for one of three load modes and posts it. The response goes to succSellOrder,
 * which replaces or extends the shared list and sets the load-more footer, or to erroSellOrder,
 * which rolls back a failed next page.
 */
package com.MibeNex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ShouldReceivedAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ShouldReceivedBean;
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

public class ShouldReceivedAllActivity extends BaseActivity implements
        OnLoadMoreListener {
    private ImageView ivBack;
    private ImageView ivFilt;
    private EditText etSearch;
    private ImageView ivDelete;
    private TextView tvQuery;
    private TextView tvTotal;
    private ImageView ivSequence;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;
    private ShouldReceivedAdater adater;

    
    /**
     * Values for loadCurrent: plain list, keyword search, and condition search using the filter
     * screen's values.
     */
    private static final int LOAD_DEFAULT = 0, LOAD_MH_SEARCH = 1, LOAD_TJ_SEARCH = 2;
    
    /**
     * Extra key holding the string list the filter screen returns.
     */
    public static final String REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE";
    /**
     * Matched in onActivityResult to pick out the filter screen's result.
     */
    private static final int REQUEST_P8_CODE_FILT_CONDITION = 0x003;
    private StateView stateView;
    /**
     * Conditions from the filter screen; indexes 0 to 3 become start_time, end_time, fname and
     * fywyname, so the condition search needs four or more entries.
     */
    private ArrayList<String> listResult;
    /**
     * One map reused for every request; it is emptied only on a mode change, so the same keys are
     * overwritten while the mode stays.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Same list object the adapter displays; each change is followed by notifyDataSetChanged.
     */
    private List<ShouldReceivedBean.ResultBean.OrderBean> mSell = new ArrayList<>();
    /**
     * Marks that the next good response should clear the list before adding rows.
     */
    private boolean isRefresh = false;
    /**
     * Page sent as "page", counted from 1.
     */
    private int mPageNum = 1;
    /**
     * Held so a fresh first-page request can dispose of the previous one.
     */
    private Disposable sellDisposable;
    private int loadCurrent = LOAD_DEFAULT;
    /**
     * Sort value sent as "sort", flipped between 3 and 2 by changeSequenceData.
     */
    private int sequence = -1;
    /**
     * Keyword from the last non-blank query, kept for later pages.
     */
    private String searchKeyWord = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_should_received_all);
        // initData sets the arrow image and requests data, so the views and adapter must be set up
        // first.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_p12_goods_back);
        ivFilt = findViewById(R.id.iv_p12_filtration);
        etSearch = findViewById(R.id.et_p12_goods_search);
        ivDelete = findViewById(R.id.iv_p12_goods_delete);
        tvQuery = findViewById(R.id.tv_p12_goods_query);
        tvTotal = findViewById(R.id.tv_p12_total);
        ivSequence = findViewById(R.id.iv_p12_sequence);
        flContent = findViewById(R.id.fl_p12_goods_content);
        refreshLayout = findViewById(R.id.sw_p12_goods_refresh);
        rvOrder = findViewById(R.id.rv_p12_goods);

        
        // The state view covers the content frame; the empty_data layout acts as its retry view
        // for empty results.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adater = new ShouldReceivedAdater(R.layout.goods_p12_item_layout, mSell);
        adater.getLoadMoreModule().setEnableLoadMore(true);
        // Reaching the list end calls onLoadMore here.
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);


    }

    private void initData() {

        // Toggled straight away by changeSequenceData: a stored 3 leads to a first request with 2,
        // and -1 or 2 leads to 3.
        sequence = UIUtils.getMemorySequence();
        changeSequenceData();

    }

    private void initListener() {
        ivSequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSequenceData();
            }
        });

        ivFilt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen's answer arrives in onActivityResult.
                Intent intent = new Intent(ShouldReceivedAllActivity.this, ShouldReceivedFiltConditionActivity.class);
                baseStartActivityForResult(intent, REQUEST_P8_CODE_FILT_CONDITION);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        tvQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideInput(ivBack);

                // A query resets to page one and replaces the list.
                isRefresh = true;  
                mPageNum = 1;
                String trim = etSearch.getText().toString().trim();

                // An empty box reloads the plain list; the earlier searchKeyWord stays stored.
                if (null != trim && !trim.isEmpty()) {
                    searchKeyWord = trim;
                    getSellOrder(LOAD_MH_SEARCH);
                } else {
                    getSellOrder(LOAD_DEFAULT);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Reuses loadCurrent so the next page has the same filters; failLoadMore undoes this
        // increment on failure.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    
    /**
     * First page of the current mode, replacing the list.
     */
    private void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(loadCurrent);

    }

    // Toggles the sort order arrow, remembers the current order and reloads from the first page.
    private void changeSequenceData() {

        // -1 or 2 shows the down arrow and sets 3; 3 shows the up arrow and sets 2; other values
        // leave the sort alone and just reload.
        switch (sequence) {
            case -1:
            case 2:
                ivSequence.setImageResource(R.mipmap.ic_arrow_down_gray);
                UIUtils.setMemorySequence(sequence);
                sequence = 3;
                break;
            case 3:
                ivSequence.setImageResource(R.mipmap.ic_arrow_up_gray);
                UIUtils.setMemorySequence(sequence);
                sequence = 2;
                break;
            default:
                break;
        }

        refreshData();

    }

    // Fills the request parameters for the given load mode and requests one page.
    private void getSellOrder(int searchType) {

        // A search type of -1 falls into the default case.
        switch (searchType) {

            case -1:
            case LOAD_DEFAULT:
                KLog.e(ShouldReceivedAllActivity.class, "exception", "default");

                // Switching modes empties the map, so filter-only keys like fywyname vanish, and
                // restarts at page 1.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", "");
                map.put("fname", "");
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);


                break;

            case LOAD_MH_SEARCH:
                KLog.e(ShouldReceivedAllActivity.class, "exception", "mh");

                if (LOAD_MH_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_MH_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", searchKeyWord);
                map.put("fname", "");
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;

            case LOAD_TJ_SEARCH:

                KLog.e(ShouldReceivedAllActivity.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                // Reads listResult as stored by onActivityResult just before this call.
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                map.put("keyword", "");
                map.put("fname", listResult.get(2));
                map.put("fywyname", listResult.get(3));
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
        }


        KLog.e(ShouldReceivedAllActivity.class, "exception", String.format("%s-", new JSONObject(map).toString()));

        // Only page-one requests cancel the earlier one, so a slower stale reply cannot overwrite
        // a reload; next-page requests do not cancel.
        if (mPageNum == 1 && sellDisposable != null) sellDisposable.dispose();
        // RxLife.toMain observes on the main thread and disposes with the activity's lifecycle.
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ysfk"))
                .addAll(new JSONObject(map).toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(result -> {
                    KLog.e(ShouldReceivedAllActivity.class, "exception", result);
                    succSellOrder(result);
                }, error -> {
                    KLog.e(ShouldReceivedAllActivity.class, "exception", error.getMessage());
                    erroSellOrder(error);
                });

    }

    
    private void succSellOrder(String result) {

        stopRefresh();

        // fastjson fills code, message, result.order and totalPrice from the body.
        ShouldReceivedBean sellOrderBean = JSON.parseObject(result, ShouldReceivedBean.class);

        // Any code other than 200 shows the server message and leaves the list as it was; a failed
        // load-more page is stepped back.
        if (sellOrderBean.code != 200) {
            failLoadMore();
            UIUtils.showToastDefault(sellOrderBean.message);
        } else {

            List<ShouldReceivedBean.ResultBean.OrderBean> order = sellOrderBean.result.order;

            // Set by refresh, query and filter, and cleared here and when a request fails.
            if (isRefresh) {
                mSell.clear();
                isRefresh = false;
            }


            // A list emptied by a refresh shows the content again, then switches to the empty
            // retry view if this page has no rows, notifying the adapter so stale rows go.
            if (mSell.isEmpty()) {
                stateView.showContent();

                if (order.isEmpty()) {
                    stateView.showRetry();
                    adater.notifyDataSetChanged();
                }
            }

            if (!order.isEmpty()) {
                KLog.e(ShouldReceivedAllActivity.class, "exception", loadCurrent);

                mSell.addAll(order);
                adater.notifyDataSetChanged();

                // Updated only on a page with rows; an empty result keeps the old total text.
                setTotalPrice(sellOrderBean.totalPrice);
            }

            // A page of exactly 10 rows (the sent limit) may have more after it. For example, 25
            // rows load as 10, 10 and 5, and the 5 ends loading.
            if (order.size() == 10) {
                adater.getLoadMoreModule().loadMoreComplete();
            } else {
                adater.getLoadMoreModule().loadMoreEnd();
            }

        }
    }

    private void erroSellOrder(Throwable error) {

        // Stops the spinner, rolls back a failed next page and shows the error text.
        stopRefresh();
        failLoadMore();
        UIUtils.showToastDefault(error.getMessage());

    }

    private void failLoadMore() {
        // Only a load-more can have isRefresh false and a page above 1 at this point, since a
        // refresh keeps isRefresh true until here. For example, a failed page 2 returns to 1 and
        // marks the footer failed.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
    }

    
    private void setTotalPrice(String totalPrice) {
        // "合计" is the total label; UIUtils.getTotalBigDecimal formats the amount string.
        tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice)));
    }

    
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Leaving the filter screen without a result delivers no intent.
        if (null == data) {
            return;
        }


        if (requestCode == REQUEST_P8_CODE_FILT_CONDITION && resultCode == Activity.RESULT_OK) {

            listResult = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE);
            // With no conditions returned, the current mode and list stay as they are.
            if (null != listResult && !listResult.isEmpty()) {
                isRefresh = true;
                mPageNum = 1;
                getSellOrder(LOAD_TJ_SEARCH);
            }

        }
    }
}
