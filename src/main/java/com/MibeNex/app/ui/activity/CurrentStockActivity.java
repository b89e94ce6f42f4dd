/*
 * Shows a paged stock list fetched from the server, with four ways to narrow it: plain listing, a
 * keyword typed in or returned by the scanner screen, and filter values returned by the filter
 * screen. Every load goes through getSellOrder, which fills the shared request map for the current
 * mode and posts it as JSON. The replies come back to succSellOrder or erroSellOrder on the main
 * thread. Pull-to-refresh, the sort arrow, the query button and screen results all reset to page 1
 * and set isRefresh so that the reply replaces the list, while load-more raises mPageNum and
 * appends. The sort value is read from memory on start, flipped on each arrow tap and sent with
 * every page.
 */
package com.MibeNex.app.ui.activity;

import android.Manifest;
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
import com.MibeNex.app.adapter.StockAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.CurrentStockBean;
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

/**
 * Registered as the adapter's load-more listener, so scrolling to the end of the list calls
 * onLoadMore.
 */
public class CurrentStockActivity extends BaseActivity implements
        OnLoadMoreListener {

    private ImageView ivBack;
    private ImageView ivCamera;
    private ImageView ivFilt;
    private EditText etSearch;
    private ImageView ivDelete;
    private TextView tvQuery;
    private TextView tvTotal;
    private ImageView ivSequence;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;

    private StateView stateView;

    private StockAdater adater;
    /**
     * The same list instance is handed to the adapter, so clearing or adding here followed by
     * notifyDataSetChanged is how the rows on screen change.
     */
    private List<CurrentStockBean.ResultBean.OrderBean> mSell = new ArrayList<>();
    /**
     * Request body reused across pages; it is cleared only when the load mode changes, and each
     * call rewrites all nine keys before sending.
     */
    private Map<String, Object> map = new HashMap<>();
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_MH_SEARCH = 1;
    private static final int LOAD_TJ_SEARCH = 2;
    /**
     * Mode of the last request; load-more and refresh repeat it, so paging keeps the same keyword
     * or filter.
     */
    private int loadCurrent = LOAD_DEFAULT;
    /**
     * Set before a first-page load so the reply clears mSell instead of appending to it.
     */
    private boolean isRefresh = false;
    private String searchKeyWord = "";
    private int sequence = -1; //点击序列
    /**
     * Page to request next, starting at 1; onLoadMore raises it before the request, and
     * failLoadMore lowers it again if a load-more fails.
     */
    private int mPageNum = 1;
    /**
     * Handle of the request in flight, kept so that a new first-page request can cancel a stale
     * one.
     */
    private Disposable sellDisposable;

    /**
     * 过滤条件
     */
    private static final int REQUEST_P8_CODE_FILT_CONDITION = 3;
    public static final String REQUEST_P8_CODE_FILT_CONDITION_RETURE = "REQUEST_P8_CODE_FILT_CONDITION_RETURE";
    /**
     * Filter values from the filter screen; getSellOrder reads indexes 0, 1 and 2 as fname,
     * fitemidnumber and wuliao.
     */
    private ArrayList<String> listResult;

    /**
     * 扫码界面请求code
     */
    private static final int CURRENT_STOCK_SAANER_REQUEST_CODE = 4;
    public static final String CURRENT_STOCK_SAANER_RESULT_DATA = "CURRENT_STOCK_SAANER_RESULT_DATA";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currnet_stock);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_p8_goods_back);
        ivCamera = findViewById(R.id.iv_p8_goods_camera);
        ivFilt = findViewById(R.id.iv_p8_filtration);
        etSearch = findViewById(R.id.et_p8_goods_search);
        ivDelete = findViewById(R.id.iv_p8_goods_delete);
        tvQuery = findViewById(R.id.tv_p8_goods_query);
        tvTotal = findViewById(R.id.tv_p8_total);
        ivSequence = findViewById(R.id.iv_p8_sequence);

        flContent = findViewById(R.id.fl_p8_goods_content);
        refreshLayout = findViewById(R.id.sw_p8_goods_refresh);
        rvOrder = findViewById(R.id.rv_p8_goods);

        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each page holds 10 rows (see the limit key), and load-more is on from the start;
        // succSellOrder turns it off by calling loadMoreEnd on a short page.
        adater = new StockAdater(R.layout.goods_p8_item_layout, mSell);
        adater.getLoadMoreModule().setEnableLoadMore(true);
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);
    }

    private void initData() {
        // Starts from the saved sort value; changeSequenceData flips it and then triggers the
        // first load.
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
                Intent intent = new Intent(CurrentStockActivity.this, CurrentStockFiltConditionActivity.class);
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
                // A query always starts again at page 1; an empty box falls back to the plain
                // listing, otherwise the text becomes the keyword for a search.
                UIUtils.hideInput(ivBack);
                isRefresh = true;
                mPageNum = 1;
                String search = etSearch.getText().toString().trim();
                if (search == null || search.isEmpty()) {
                    getSellOrder(LOAD_DEFAULT);
                } else {
                    searchKeyWord = search;
                    getSellOrder(LOAD_MH_SEARCH);
                }
            }
        });
        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去扫描界面
                if (hasPermission(Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(CurrentStockActivity.this, ScanerCodeActivity.class);
                    intent.putExtra("FROM_INDEX_NAME", ScanerCodeActivity.FROM_CURRENT_STOCK);
                    baseStartActivityForResult(intent, CURRENT_STOCK_SAANER_REQUEST_CODE);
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

    /**
     * mPageNum is raised before the request, so if the request fails failLoadMore can step it back
     * and the next attempt asks for the same page.
     */
    @Override
    public void onLoadMore() {
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    /**
     * Reloads page 1 in whatever mode was last used; it serves pull-to-refresh, the empty-state
     * retry tap and every sort change.
     */
    private void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(loadCurrent);
    }

    /**
     * 按照 时间倒序，正序
     */
    private void changeSequenceData() {
        switch (sequence) {
            case 2:
            case -1:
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
     * Fills map for the given mode and posts it. Switching mode clears map and forces page 1; for
     * example, after paging to page 3 of the plain listing, a keyword search starts at page 1.
     * Only the search mode sends a keyword, only the filter mode sends filter values, and all
     * modes send the page, the sort and the user's database and login id.
     */
    private void getSellOrder(int current) {
        switch (current) {
            case LOAD_DEFAULT:
            case -1: {
                KLog.e(CurrentStockActivity.class, "exception", "default");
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
                map.put("db",UIUtils.getUserBean().strFDBNumber);
                map.put("loginid",UIUtils.getUserBean().FUserID);
                break;
            }
            case LOAD_MH_SEARCH: {
                KLog.e(CurrentStockActivity.class, "exception", "mh");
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
                map.put("db",UIUtils.getUserBean().strFDBNumber);
                map.put("loginid",UIUtils.getUserBean().FUserID);
                break;
            }
            case LOAD_TJ_SEARCH: {
                KLog.e(CurrentStockActivity.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }
                map.put("keyword", "");
                map.put("wuliao", listResult.get(2));
                map.put("fitemidnumber", listResult.get(1));
                map.put("fname", listResult.get(0));
                map.put("limit", "10");
                map.put("page", mPageNum);
                map.put("sort", sequence);
                map.put("db",UIUtils.getUserBean().strFDBNumber);
                map.put("loginid",UIUtils.getUserBean().FUserID);
                break;
            }
        }
        KLog.e(CurrentStockActivity.class, "exception", String.format("%s-", new JSONObject(map).toString()));
        // Only a first-page request cancels the one in flight, so an older reply cannot land after
        // a new query; load-more requests are not cancelled.
        if (mPageNum == 1 && sellDisposable != null) sellDisposable.dispose();
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/ICInventorybal"))
                .addAll(new JSONObject(map).toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(result -> {
                    KLog.e(CurrentStockActivity.class, "exception", result);
                    succSellOrder(result);
                }, throwable -> {
                    KLog.e(CurrentStockActivity.class, "exception", throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }

    /**
     * The refresh spinner is stopped in both outcomes. A non-200 code is treated like a network
     * error: the load-more page is undone and the server message is shown.
     */
    private void succSellOrder(String s) {
        stopRefresh();
        CurrentStockBean currentStockBean = JSON.parseObject(s, CurrentStockBean.class);
        if (currentStockBean.code != 200) {
            failLoadMore();
            isRefresh = false;
            UIUtils.showToastDefault(currentStockBean.message);
        } else {
            List<CurrentStockBean.ResultBean.OrderBean> order = currentStockBean.result.order;
            // A failure also clears isRefresh, so only the reply to the refresh itself replaces
            // the list.
            if (isRefresh) {
                mSell.clear();
                isRefresh = false;
            }
            // When the list is still empty after any clearing and the page returned no rows, the
            // empty layout registered as the retry view is shown, and tapping it calls
            // refreshData.
            if (mSell.isEmpty()) {
                stateView.showContent();
                if (order.isEmpty()) {
                    stateView.showRetry();
                    adater.notifyDataSetChanged();
                }
            }
            // The total text is only updated when rows came back, so an empty result leaves the
            // last total on screen.
            if (!order.isEmpty()) {
                KLog.e(CurrentStockActivity.class, "exception", loadCurrent);
                mSell.addAll(order);
                adater.notifyDataSetChanged();
                setTotalPrice(currentStockBean.totalPrice);
            }
            // A full page of 10 leaves load-more on; a shorter one, such as 7 rows, tells the
            // adapter that there are no more pages.
            if (order.size() == 10) {
                adater.getLoadMoreModule().loadMoreComplete();
            } else {
                adater.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        failLoadMore();
        isRefresh = false;
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * The page counter is only lowered when the adapter was in a load-more, since first-page loads
     * already use page 1; for example, a failed page 2 goes back to 1, and the next load-more asks
     * for 2 again.
     */
    private void failLoadMore() {
        if (adater.getLoadMoreModule().isLoading()) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
    }

    private void setTotalPrice(String totalPrice) {
        // The raw total string is formatted by UIUtils.getTotalBigDecimal before it is shown after
        // a currency sign.
        tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(totalPrice)));
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without data is ignored for both request codes, and this also keeps a cancelled
        // screen from starting a load.
        if (intent == null) return;
        switch (requestCode) {
            case REQUEST_P8_CODE_FILT_CONDITION: {
                if (resultCode == RESULT_OK) {
                    // The filter list must be non-empty to start a filtered load. getSellOrder
                    // then reads its first three entries.
                    listResult = intent.getStringArrayListExtra(REQUEST_P8_CODE_FILT_CONDITION_RETURE);
                    if (listResult != null && !listResult.isEmpty()) {
                        isRefresh = true;
                        mPageNum = 1;
                        getSellOrder(LOAD_TJ_SEARCH);
                    }
                }
                break;
            }
            case CURRENT_STOCK_SAANER_REQUEST_CODE: {
                String resultData = intent.getStringExtra(CURRENT_STOCK_SAANER_RESULT_DATA);
                if (resultData == null || resultData.isEmpty()) {
                    return;
                }
                // A scanned code becomes the search keyword just as typed text would, but the
                // search box text is left unchanged.
                searchKeyWord = resultData;
                isRefresh = true;
                mPageNum = 1;
                getSellOrder(LOAD_MH_SEARCH);
                break;
            }
            default:
                break;
        }
    }

}
