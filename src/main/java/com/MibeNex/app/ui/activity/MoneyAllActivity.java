/*
 * Pages through orders from the /api/app2/zjhz endpoint ten at a time and shows the reported total
 * price. A request runs in one of three modes, kept in loadCurrent: a plain list, a keyword search
 * from the search box, or a filter returned by MoneyAllFiltConditionActivity. getSellOrder fills
 * the shared request map for that mode and posts it as JSON. isRefresh and mPageNum tell the
 * response handlers whether to replace or append and which page to roll back after a failed
 * load-more. Swipe refresh, retry, the sort toggle, the query button and a new filter dispose any
 * request in flight before reloading.
 */
package com.MibeNex.app.ui.activity;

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
import com.MibeNex.app.adapter.MoneyAllAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.MoneyAllBean;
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

public class MoneyAllActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Request modes for getSellOrder and loadCurrent: LOAD_DEFAULT sends no keyword or filter,
     * LOAD_MH_SEARCH sends searchKeyWord, and LOAD_TJ_SEARCH sends the two values in listResult.
     */
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_MH_SEARCH = 1;
    private static final int LOAD_TJ_SEARCH = 2;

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

    private MoneyAllAdater adater;

    /**
     * Request body reused across calls; getSellOrder clears it only when the mode changes and
     * otherwise overwrites the same keys.
     */
    private Map<String, Object> map = new HashMap<>();
    private List<MoneyAllBean.ResultBean.OrderBean> mSell = new ArrayList<>();

    /**
     * True while the next response should replace the list rather than append to it; both response
     * handlers leave it false afterwards.
     */
    private boolean isRefresh = false;
    /**
     * Page to request next, starting at 1; onLoadMore raises it before asking, and a failed
     * load-more lowers it back.
     */
    private int mPageNum = 1;
    private int loadCurrent = LOAD_DEFAULT;
    private Disposable sellDisposable;


    private StateView stateView;
    /**
     * Sort value sent to the server; changeSequenceData flips it between 3 and 2, and -1 is only
     * the starting value before the remembered one is read.
     */
    private int sequence = -1;
    private String searchKeyWord = "";

    /**
     * Filter values from MoneyAllFiltConditionActivity; LOAD_TJ_SEARCH reads entries 0 and 1, so
     * it needs at least two.
     */
    private ArrayList<String> listResult;
    private static final int REQUEST_P8_CODE_FILT_CONDITION = 0x003;

    public static final String REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_all);

        initView();
        initData();
        initListener();
    }


    private void initView() {
        ivBack = findViewById(R.id.iv_p21_goods_back);
        ivFilt = findViewById(R.id.iv_p21_filtration);
        etSearch = findViewById(R.id.et_p21_goods_search);
        ivDelete = findViewById(R.id.iv_p21_goods_delete);
        tvQuery = findViewById(R.id.tv_p21_goods_query);
        tvTotal = findViewById(R.id.tv_p21_total);
        ivSequence = findViewById(R.id.iv_p21_sequence);

        flContent = findViewById(R.id.fl_p21_goods_content);
        refreshLayout = findViewById(R.id.sw_p21_goods_refresh);
        rvOrder = findViewById(R.id.rv_p21_goods);


        //缺省页创建
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);

        //进度条颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));

        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adater = new MoneyAllAdater(R.layout.goods_p21_item_layout, mSell);
        // With load-more on, scrolling to the end calls onLoadMore; succSellOrder stops it with
        // loadMoreEnd when a page comes back short.
        adater.getLoadMoreModule().setEnableLoadMore(true);
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);

    }

    private void initData() {

        // The remembered sort is passed through changeSequenceData, which flips it once; the trace
        // there shows why the first request still uses the last sort chosen.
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

                Intent intent = new Intent(MoneyAllActivity.this, MoneyAllFiltConditionActivity.class);
                baseStartActivityForResult(intent, REQUEST_P8_CODE_FILT_CONDITION);

            }
        });
        //刷新监听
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

                // The old request is disposed so its response is not applied on top of the new
                // search.
                if (sellDisposable != null) sellDisposable.dispose();
                isRefresh = true;
                mPageNum = 1;
                String cotnnect = etSearch.getText().toString().trim();

                // An empty box falls back to the plain list. Otherwise the keyword is kept in
                // searchKeyWord, so later pages and refreshes reuse it even if the box text
                // changes.
                if (cotnnect == null || cotnnect.isEmpty()) {
                    getSellOrder(LOAD_DEFAULT);
                } else {
                    searchKeyWord = cotnnect;
                    getSellOrder(LOAD_MH_SEARCH);
                }

            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击重试
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
    }


    @Override
    public void onLoadMore() {

        // The page is raised first; if the request fails, the handlers lower it back so the next
        // scroll asks for the same page again.
        mPageNum++;

        getSellOrder(loadCurrent);
    }


    private void refreshData() {
        // Refresh keeps the current mode, so a search or filter stays applied; only the page goes
        // back to 1.
        if (sellDisposable != null) sellDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(loadCurrent);
    }

    private void changeSequenceData() {

        // Stores the value held before flipping, then sends the flipped one. Trace: a remembered
        // -1 is stored and 3 is sent with a down arrow; a tap stores 3 and sends 2 with an up
        // arrow; on the next launch the remembered 3 flips to 2, so the last sort chosen is used
        // again. Any other value skips the switch and is sent unchanged.
        switch (sequence) {
            case 2:
            case -1: {
                ivSequence.setImageResource(R.mipmap.ic_arrow_down_gray);
                UIUtils.setMemorySequence(sequence);
                sequence = 3;
            }
            break;
            case 3: {
                ivSequence.setImageResource(R.mipmap.ic_arrow_up_gray);
                UIUtils.setMemorySequence(sequence);
                sequence = 2;
            }
            break;
        }

        refreshData();
    }


    private void getSellOrder(int type) {

        switch (type) {
            case LOAD_TJ_SEARCH: {

                KLog.e(
                        MoneyAllActivity.class,
                        "exception",
                        "tj"
                );

                // Switching into a mode drops the old keys and goes back to page 1, so a page
                // number from the previous mode is not reused.
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", "");
                map.put("fname", listResult.get(0));
                map.put("fbbname", listResult.get(1));

                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);

                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
            }
            break;
            case LOAD_MH_SEARCH: {

                KLog.e(
                        MoneyAllActivity.class,
                        "exception",
                        "mh"
                );

                if (LOAD_MH_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_MH_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", searchKeyWord);
                map.put("fname", "");
                map.put("fbbname", "");

                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);

                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
            }
            break;
            case LOAD_DEFAULT:
            // A type of -1 is handled the same as LOAD_DEFAULT.
            case -1: {

                KLog.e(
                        MoneyAllActivity.class,
                        "exception",
                        "default"
                );


                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", "");
                map.put("fname", "");
                map.put("fbbname", "");

                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);

                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
            }
            break;
        }

        // The map becomes the JSON text posted as the request body.
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(
                MoneyAllActivity.class,
                "exception",
                String.format("%s-", jsonObject.toString())
        );

        // RxLife.toMain delivers results on the main thread and ties the subscription to this
        // activity's lifecycle, which is why both handlers may touch views directly.
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/zjhz"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(
                                    MoneyAllActivity.class,
                                    "exception",
                                    s
                            );

                            succSellOrder(s);
                        },
                        throwable -> {
                            KLog.e(
                                    MoneyAllActivity.class,
                                    "exception",
                                    throwable.getMessage()
                            );

                            erroSellOrder(throwable);
                        }
                );
    }

    private void succSellOrder(String s) {

        stopRefresh();

        MoneyAllBean bean = JSON.parseObject(s, MoneyAllBean.class);

        // On a non-200 code, a failed load-more gives back its page increment and lets the adapter
        // offer a retry; a failed refresh leaves the current rows as they are.
        if (bean.code != 200) {
            UIUtils.showToastDefault(bean.message);
            if (!isRefresh) {
                mPageNum--;
                adater.getLoadMoreModule().loadMoreFail();
            }
            isRefresh = false;
            return;
        }

        List<MoneyAllBean.ResultBean.OrderBean> order = bean.result.order;

        // Only a refresh replaces the rows; a load-more appends after those already shown.
        if (isRefresh) {
            mSell.clear();

            isRefresh = false;
        }

        // The empty-data view appears only when no rows were shown and this page brought none
        // either.
        if (mSell.isEmpty()) {
            stateView.showContent();
            if (order.isEmpty()) {
                stateView.showRetry();

                adater.notifyDataSetChanged();
            }
        }

        if (!order.isEmpty()) {
            KLog.e(
                    MoneyAllActivity.class,
                    "exception",
                    loadCurrent
            );

            mSell.addAll(order);

            adater.notifyDataSetChanged();

            // The total is updated only when rows came back, so an empty page leaves the previous
            // total text in place.
            setTotalPrice(String.valueOf(bean.totalPrice));
        }

        // A full page of 10 means more may follow. Example: 23 orders arrive as 10, 10 and 3, and
        // the short third page ends loading; with exactly 20, a third request returns 0 rows and
        // ends it then.
        if (order.size() == 10) {
            adater.getLoadMoreModule().loadMoreComplete();
        } else {
            adater.getLoadMoreModule().loadMoreEnd();
        }
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();

        // Example: page 2 fails, mPageNum drops back to 1, and the next onLoadMore asks for page 2
        // again.
        if (!isRefresh) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;

        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void setTotalPrice(String totalBigDecimal) {

        tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalBigDecimal)));
    }

    private void stopRefresh() {
        // The check lets both response paths call this whether or not a swipe started the request.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_P8_CODE_FILT_CONDITION:
                if (resultCode == RESULT_OK) {
                    listResult = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE);
                    // A missing or empty result keeps the current list and mode.
                    if (listResult == null || listResult.isEmpty()) {
                        break;
                    }

                    if (sellDisposable != null) sellDisposable.dispose();
                    isRefresh = true;
                    // getSellOrder resets the page to 1 when switching into filter mode, and
                    // isRefresh makes the response replace the list.
                    getSellOrder(LOAD_TJ_SEARCH);

                }
                break;
        }
    }
}
