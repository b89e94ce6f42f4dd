/*
 * Shows a paged list of sell orders with a running total, loaded by POSTing JSON to
 * /api/app2/saleCk in one of three modes: default, keyword search, or filter conditions returned
 * by GrossMarginSellFiltConditionActivity. Every load path shares the request map, the page
 * number, the current mode (loadCurrent), the isRefresh flag and the sort value. getSellOrder
 * builds the parameters and sends the request, then succSellOrder or erroSellOrder settle the list
 * and paging state. Refresh, sort toggle, query and filter results restart at page 1, while the
 * adapter's load-more callback advances the page in whichever mode was used last.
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
import com.MibeNex.app.adapter.GrossMarginSellAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.GrossMarginSellBean;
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

public class GrossMarginSellActivity extends BaseActivity implements OnLoadMoreListener {


    /**
     * Request body for getSellOrder, kept across pages and cleared only when the mode changes, so
     * keys set by one mode (such as the filter keys) are not sent in another.
     */
    private Map<String, Object> map = new HashMap<>();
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
    /**
     * Backing list shared with the adapter; each page is appended to it, and it is emptied only
     * when a successful response arrives while isRefresh is set.
     */
    private List<GrossMarginSellBean.ResultBean.OrderBean> mSell = new ArrayList<>();
    private GrossMarginSellAdater adater;
    private StateView stateView;
    /**
     * 是否刷新
     */
    private boolean isRefresh = false;
    /**
     * 1-based page sent as "page"; onLoadMore increments it and a failed load more decrements it,
     * so a retry asks for the same page again.
     */
    private int mPageNum = 1;
    /**
     * Kept so that a new page-1 request can cancel one still in flight.
     */
    private Disposable sellDisposable;
    private static final int REQUEST_P8_CODE_FILT_CONDITION = 3;
    public static final String REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE";
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_MH_SEARCH = 1;
    private static final int LOAD_TJ_SEARCH = 2;
    /**
     * Mode of the last request; refreshData and onLoadMore pass it back to getSellOrder so paging
     * stays in the same mode.
     */
    private int loadCurrent = 0;
    /**
     * Value sent as "sort"; initData replaces the -1 with the saved value, and changeSequenceData
     * swaps 2 and 3.
     */
    private int sequence = -1;
    /**
     * 搜索关键字
     */
    private String searchKeyWord = "";
    /**
     * Filter values read by index in the LOAD_TJ_SEARCH branch, which needs at least six entries.
     */
    private ArrayList<String> listResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gross_margin_sell);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_p17_goods_back);
        ivFilt = findViewById(R.id.iv_p17_filtration);
        etSearch = findViewById(R.id.et_p17_goods_search);
        ivDelete = findViewById(R.id.iv_p17_goods_delete);
        tvQuery = findViewById(R.id.tv_p17_goods_query);
        tvTotal = findViewById(R.id.tv_p17_total);
        ivSequence = findViewById(R.id.iv_p17_sequence);
        flContent = findViewById(R.id.fl_p17_goods_content);
        refreshLayout = findViewById(R.id.sw_p17_goods_refresh);
        rvOrder = findViewById(R.id.rv_p17_goods);
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adater = new GrossMarginSellAdater(R.layout.goods_p20_item_layout, mSell);
        // Load more calls onLoadMore on this activity; succSellOrder later reports through
        // loadMoreComplete or loadMoreEnd whether another page may exist.
        adater.getLoadMoreModule().setEnableLoadMore(true);
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);
    }

    private void initData() {
        // The saved value is the one from before the last toggle, so toggling once here restores
        // the last sort used: saved 3 becomes 2, and 2 was sent after that toggle.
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
                Intent intent = new Intent(GrossMarginSellActivity.this, GrossMarginSellFiltConditionActivity.class);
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
                // Only clears the box; the list reloads on the next query, which with empty text
                // falls back to the default mode.
                etSearch.setText("");
            }
        });
        tvQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideInput(ivBack);
                // A query always starts again at page 1 and replaces the list once the response
                // arrives.
                isRefresh = true;
                mPageNum = 1;
                String keyWord = etSearch.getText().toString().trim();
                if (keyWord == null || keyWord.isEmpty()) {
                    //执行初始化接口
                    getSellOrder(LOAD_DEFAULT);
                } else {
                    //执行搜索接口
                    searchKeyWord = keyWord;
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
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Reuses loadCurrent and the existing map, so only "page" changes between pages of the
        // same mode.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    private void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(loadCurrent);
    }


    /**
     * Sets the icon, saves the current value, then flips it: -1 or 2 shows the down arrow and
     * sends 3, and 3 shows the up arrow and sends 2. Any other value keeps the icon and the sort
     * unchanged. Every call reloads from page 1.
     */
    private void changeSequenceData() {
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
        }
        refreshData();
    }


    /**
     * Fills map for the requested mode, then sends it; results go to succSellOrder and failures to
     * erroSellOrder.
     */
    private void getSellOrder(int position) {
        switch (position) {
            case LOAD_DEFAULT:
            // -1 is handled the same as the default mode.
            case -1:
                //默认初始化
                KLog.e(GrossMarginSellActivity.class, "exception", "default");
                // Switching into a mode clears keys left by the previous mode and restarts at page
                // 1; staying in the same mode only overwrites the values.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }
                map.put("keyword", "");
                map.put("wuliao", "");
                map.put("fitemidnumber", "");
                map.put("fname", "");
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
            case LOAD_MH_SEARCH:
                //模糊搜索
                KLog.e(GrossMarginSellActivity.class, "exception", "mh");
                if (LOAD_MH_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_MH_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }
                map.put("keyword", searchKeyWord);
                map.put("wuliao", "");
                map.put("fitemidnumber", "");
                map.put("fname", "");
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
            case LOAD_TJ_SEARCH:
                KLog.e(GrossMarginSellActivity.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }
                map.put("keyword", "");
                // Index mapping: 0 start, 1 end, 2 fname, 3 fywyname, 4 fbillno, 5 fwlxx.
                map.put("fwlxx", listResult.get(5));
                map.put("fbillno", listResult.get(4));
                map.put("fywyname", listResult.get(3));
                map.put("fname", listResult.get(2));
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
        }
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(GrossMarginSellActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // A page-1 request cancels the earlier one, so a late response for an old page cannot be
        // appended after the list is reset; later pages leave earlier requests running.
        if (mPageNum == 1 && sellDisposable != null) sellDisposable.dispose();
        // RxLife.toMain delivers the callbacks on the main thread and ties the subscription to
        // this activity's lifecycle, so the UI can be updated directly in them.
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleCk"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                            //请求成功
                            KLog.e(GrossMarginSellActivity.class, "exception", s);
                            succSellOrder(s);
                        }
                        , e -> {
                            //请求失败
                            KLog.e(GrossMarginSellActivity.class, "exception", e.getMessage());
                            erroSellOrder(e);
                        });

    }

    private void succSellOrder(String s) {
        stopRefresh();
        GrossMarginSellBean bean = JSON.parseObject(s, GrossMarginSellBean.class);
        // A non-200 code keeps the current list and paging state and only shows the server
        // message.
        if (bean.code != 200) {
            isRefresh = false;
            UIUtils.showToastDefault(bean.message);
        } else {
            List<GrossMarginSellBean.ResultBean.OrderBean> order = bean.result.order;
            // isRefresh is cleared by a response or a failure, so after a failed refresh the
            // old list stays.
            if (isRefresh) {
                mSell.clear();
                isRefresh = false;
            }
            // With nothing shown and an empty page, the retry view (the empty_data layout)
            // replaces the list; tapping it calls refreshData.
            if (mSell.isEmpty()) {
                stateView.showContent();
                if (order.isEmpty()) {
                    stateView.showRetry();
                    adater.notifyDataSetChanged();
                }
            }
            if (!order.isEmpty()) {
                KLog.e(GrossMarginSellActivity.class, "exception", loadCurrent);
                mSell.addAll(order);
                adater.notifyDataSetChanged();
                // The total is updated only when the page has rows, so an empty result keeps the
                // previous total.
                setTotalPrice(bean.totalPrice);
            }
            // The request asks for 10 rows, so a full page means more may exist, and a shorter
            // page ends load more.
            if (order.size() == 10) {
                adater.getLoadMoreModule().loadMoreComplete();
            } else {
                adater.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    private void erroSellOrder(Throwable e) {
        stopRefresh();
        // Only a failed load more rolls back the page; a failed refresh keeps the old list and
        // page.
        if (adater.getLoadMoreModule().isLoading()) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
        UIUtils.showToastDefault(e.getMessage());
    }

    private void setTotalPrice(String money) {
        // The amount is formatted by UIUtils.getTotalBigDecimal before being shown after the "¥"
        // sign.
        tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(money)));
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no Intent is ignored for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_P8_CODE_FILT_CONDITION:
                if (resultCode == RESULT_OK) {
                    listResult = data.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE);
                    // An empty filter list also keeps the current results. Otherwise the filter
                    // mode reloads, starting at page 1.
                    if (listResult == null || listResult.isEmpty()) {
                        return;
                    }
                    isRefresh = true;
                    mPageNum = 1;
                    getSellOrder(LOAD_TJ_SEARCH);
                }
                break;
        }
    }
}
