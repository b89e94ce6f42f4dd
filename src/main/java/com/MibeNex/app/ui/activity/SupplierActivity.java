/*
 * Shows a paged list of suppliers fetched from the server, with pull-to-refresh, load-more,
 * keyword search and a letter index bar, and hands the tapped supplier back to the screen that
 * launched it. onCreate finds the views and sets the listeners, and onResume triggers refreshData.
 * refreshData, onLoadMore and the query button all go through getContactHttp, which builds a JSON
 * body from the shared map, posts it and routes the reply to succSellOrder or erroSellOrder. Those
 * two use isRefresh and mPageNum to decide whether to replace or append to mClient and how to
 * report load-more state. The launch code read from the SELECT_CONTACT_FROM extra decides what an
 * item tap does.
 */
package com.MibeNex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ContactAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ClientBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.PinYinUtil;
import com.MibeNex.app.utils.UIUtils;
import com.MibeNex.app.view.QuickIndexBar;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * 付款申请的供应商列表
 */
public class SupplierActivity extends BaseActivity implements OnLoadMoreListener {
    private ImageView ivBack;
    private ImageView ivContactAdd;
    private EditText etContactSearch;
    private ImageView ivContactDelete;
    private TextView tvContactQuery;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;
    private RelativeLayout rlContent;
    private QuickIndexBar qbIndex;
    private TextView tvFirstIndex;
    private LinearLayoutManager layoutManager;
    private StateView stateView;
    /**
     * Mode that refreshData and onLoadMore reuse; getContactHttp updates it when a request changes
     * mode, so a search stays active across pull-to-refresh and load-more until a query with empty
     * text switches back.
     */
    private int loadCurrent = LOAD_DEFAULT;     // 记录当前的请求状态
    private static final int LOAD_DEFAULT = 0;       // 默认不需要模糊搜索的数据加载
    private static final int LOAD_MH = 1;            // 模糊搜索数据加载
    /**
     * Backing list handed to the adapter itself, so it is only changed in place (clear, add, sort)
     * and then shown with notifyDataSetChanged.
     */
    private List<ClientBean.ResultBean> mClient = new ArrayList<>();
    private ContactAdater adater;
    /**
     * Request body reused by every call; getContactHttp clears it first so no keys carry over
     * between modes.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * One-based page; onLoadMore increments it, failLoadMore steps it back when a load-more fails,
     * and refresh, query or a mode change set it to 1.
     */
    private int mPageNum = 1;        // 数据的请求页数
    /**
     * Latest request; it is disposed only before a page-1 request, so an older first-page reply
     * cannot land after a newer one.
     */
    private Disposable sellDisposable;
    /**
     * Only overwritten when a non-empty keyword is queried; clearing the search box leaves the old
     * value in place.
     */
    private String searchKeyWord = "";      // 用以模糊搜索的字段
    /**
     * True while a page-1 request is pending; succSellOrder then clears the list before adding,
     * and failLoadMore leaves the page number alone.
     */
    private boolean isRefresh = false;
    /**
     * Stays -1 when the extra is absent, and then no case in the item-click switch matches, so
     * taps do nothing.
     */
    private int currentFrom = -1;   // 用以判断这个类是从哪自恣启动的
    public static final int SELECT_CONTACT_FROM_FILT_CONDITION = 5;   // 用以筛选条件中的供应商筛选
    public static final int SELECT_CONTACT_FROM_ADD_SELL_ORDER = 6;   // 表示此供应商查询界面是在新增销售订单处启动的
    public static final int SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER = 8;   // 表示此供应商查询界面是在新增采购订单处启动的
    public static final int SELECT_CONTACT_FROM_FILT_CONDITION_SHOULD_PAYED = 9;   // 筛选条件中的供应商筛选，应付风险筛选
    public static final int SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT = 7;   // 采购订单筛选条件中的供应商筛选
    /**
     * Intent extra key; initView reads the same literal string.
     */
    public static final String SELECT_CONTACT_FROM = "SELECT_CONTACT_FROM";
    public static final int BASICS_INDEX = 10;          // 采购订单模块的基本信息启动供应或
    public static final int SELECT_SUPPLIER_FROM_MONEYAPPLYEDIT = 11;          // 在编辑付款申请中增加供应商
    public static final int SELECT_SUPPLIER_FROM_MONEYAPPLY = 12;          // 在创建付款申请中点击的供应商
    public static final int INDEX_SUPPLIER_PURCHASE     = 13;      //选择供应商跳转添加采购订单（弹窗）
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        currentFrom = getIntent().getIntExtra("SELECT_CONTACT_FROM", -1);
        ivBack = (ImageView) findViewById(R.id.iv_p7_contact_back);
        ivContactAdd = (ImageView) findViewById(R.id.iv_p7_contact_add);
        etContactSearch = (EditText) findViewById(R.id.et_p7_contact_search);
        ivContactDelete = (ImageView) findViewById(R.id.iv_p7_contact_delete);
        tvContactQuery = (TextView) findViewById(R.id.tv_p7_contact_query);
        flContent = (FrameLayout) findViewById(R.id.fl_p7_contact_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.re_p7_refresh);
        rvOrder = (RecyclerView) findViewById(R.id.rv_p7_contact);
        rlContent = (RelativeLayout) findViewById(R.id.rl_p7_contact_content);
        qbIndex = (QuickIndexBar) findViewById(R.id.qb_p7_contact_index);
        tvFirstIndex = (TextView) findViewById(R.id.tv_p7_contact_first_index);
        // The retry layout is the empty_data view, shown when a first page comes back with no
        // rows; its retry click calls refreshData.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvOrder.setLayoutManager(layoutManager);
        adater = new ContactAdater(R.layout.contact_item_layout, mClient);
        // Scrolling to the end calls onLoadMore on this activity.
        adater.getLoadMoreModule().setEnableLoadMore(true);
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return, for example after AddSupplierActivity, so new
        // suppliers appear; it restarts at page 1 but keeps the current search mode.
        refreshData();
    }

    private void initData() {
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 滑动右侧的QuickIndexBar滑动右侧字母表的时，同时奏效recyclerView
        qbIndex.setOnPressLetterListener(new QuickIndexBar.OnPressLetterListener() {
            @Override
            public void getLetter(String letter) {
                // Linear scan for the first row whose pinyin starts with the pressed letter; if
                // none matches, the list stays put but the letter is still shown.
                for (int i = 0; i < mClient.size(); i++) {
                    if (mClient.get(i).pinYin.substring(0, 1).equals(letter)) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
                showTextView(letter);
            }

            @Override
            public void release() {
                // Hides the big letter 150 ms after release, posted through ivBack's handler.
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideTextView();
                    }
                }, 150);
            }
        });
        // 新增供应商
        ivContactAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseStartActivity(new Intent(SupplierActivity.this, AddSupplierActivity.class));
            }
        });
        // 下拉刷新的监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // 重新加载按钮的监听操作
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
        // 供应商查询删除按钮
        ivContactDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the text; the list and searchKeyWord stay as they are until the
                // query button is pressed again.
                etContactSearch.setText("");
            }
        });
        // 查询按钮，获取供应商
        tvContactQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideInput(ivBack);
                isRefresh = true;
                mPageNum = 1;
                // Example: "  abc " trims to "abc", which is stored and requested in fuzzy mode on
                // page 1; blank text goes back to the default list.
                String searchkeyword = etContactSearch.getText().toString().trim();
                if (searchkeyword == null || searchkeyword.isEmpty()) {
                    getContactHttp(LOAD_DEFAULT);
                } else {
                    searchKeyWord = searchkeyword;
                    getContactHttp(LOAD_MH);
                }


            }
        });

        adater.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes mClient directly because the adapter shows that same list.
                ClientBean.ResultBean item = mClient.get(position);
                // Result order read by the caller: name, supperid, FValueAddRate, femployeeName,
                // femployee.
                List<String> mStringList = new ArrayList<>();
                mStringList.add(UIUtils.nullClear(item.FName));
                mStringList.add(UIUtils.nullClear(String.valueOf(item.supperid)));
                mStringList.add(UIUtils.nullClear(String.valueOf(item.FValueAddRate)));
                mStringList.add(UIUtils.nullClear(String.valueOf(item.femployeeName)));
                mStringList.add(UIUtils.nullClear(String.valueOf(item.femployee)));
                Intent intent = new Intent();
                // Codes 5 and 7 return under CLIENT_REQUEST_BEAN, 6, 8 and 9 under
                // CLIENT_REQUEST_BEAN_ADD, 11 and 12 under SUPPLIER_FEMPLOYEE_NAME, and 13 under
                // SUPPLIER_REQUEST_BEAN; each of these sets RESULT_OK and finishes.
                switch (currentFrom) {
                    case SELECT_CONTACT_FROM_FILT_CONDITION:
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_ADD_SELL_ORDER:
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT:
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER:
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_FILT_CONDITION_SHOULD_PAYED:
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case BASICS_INDEX:
                        // Opens the detail screen with the whole item and does not finish, so
                        // going back returns here and onResume reloads the list.
                        Intent detailInt = new Intent(SupplierActivity.this, SupplierDetailActivity.class);
                        detailInt.putExtra("DETAIL_BEAN", item);
                        baseStartActivity(detailInt);
                        break;
                    case SELECT_SUPPLIER_FROM_MONEYAPPLYEDIT:
                        intent.putStringArrayListExtra("SUPPLIER_FEMPLOYEE_NAME", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_SUPPLIER_FROM_MONEYAPPLY:
                        intent.putStringArrayListExtra("SUPPLIER_FEMPLOYEE_NAME", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;

                    ////采购
                    case INDEX_SUPPLIER_PURCHASE:
                        intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", (ArrayList<String>) mStringList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });


    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Resetting to page 1 and setting isRefresh makes the reply replace the list instead of
        // appending to it.
        mPageNum = 1;
        isRefresh = true;
        getContactHttp(loadCurrent);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; if it fails, failLoadMore steps it back, so page
        // 3 failing returns to 2 and the next scroll asks for 3 again.
        mPageNum++;
        getContactHttp(loadCurrent);
    }

    private void hideTextView() {
        tvFirstIndex.setVisibility(View.GONE);
    }

    private void showTextView(String letter) {
        tvFirstIndex.setText(letter);
        tvFirstIndex.setVisibility(View.VISIBLE);
    }

    /**
     * 请求供应商列表
     */
    private void getContactHttp(int type) {
        map.clear();
        switch (type) {
            // -1 takes the same path as the default load.
            case -1:
            case LOAD_DEFAULT:          // 默认加载
                // Switching into default mode starts again from page 1, since the page count of
                // the other mode does not apply.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    mPageNum = 1;
                }
                // An empty fname asks for the unfiltered list; the limit of 10 is the page size
                // that succSellOrder compares against.
                map.put("fname", "");
                map.put("page", mPageNum);
                map.put("limit", "10");
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
            case LOAD_MH:               // 模糊加载
                KLog.e(SupplierActivity.class, "exception", searchKeyWord);
                // Same reset when entering fuzzy mode, so a search starts at its own first page.
                if (SupplierActivity.LOAD_MH != loadCurrent) {
                    loadCurrent = SupplierActivity.LOAD_MH;
                    mPageNum = 1;
                }
                map.put("fname", searchKeyWord);
                map.put("page", mPageNum);
                map.put("limit", "10");
                map.put("db", UIUtils.getUserBean().strFDBNumber);
                map.put("loginid", UIUtils.getUserBean().FUserID);
                break;
        }
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(SupplierActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // Load-more requests do not cancel one already in flight; only a fresh first page replaces
        // the previous request.
        if (mPageNum == 1 && sellDisposable != null) sellDisposable.dispose();
        // RxLife.toMain delivers the callbacks on the main thread and ties the request to this
        // activity's lifecycle, so the views can be touched in the handlers.
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/supplierList"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(SupplierActivity.class, "exception", s);
                    succSellOrder(s);

                }, throwable -> {
                    KLog.e(SupplierActivity.class, "exception", throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }

    private void erroSellOrder(Throwable throwable) {
        // Network errors stop the spinner, undo a pending load-more and show the error message as
        // a toast.
        stopRefresh();
        failLoadMore();
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void failLoadMore() {
        // Only a load-more is rolled back and marked failed in the adapter; a failed refresh keeps
        // page 1. The flag is cleared in both cases.
        if (!isRefresh) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
    }

    private void succSellOrder(String s) {
        stopRefresh();
        // A reply counts as success only when code is 200; any other code is handled like a failed
        // load with the server message as the toast.
        ClientBean clientBean = JSON.parseObject(s, ClientBean.class);
        if (clientBean.code != 200) {
            failLoadMore();
            UIUtils.showToastDefault(clientBean.message);
            return;
        }
        List<ClientBean.ResultBean> results = clientBean.result;
        // On refresh the old rows are dropped here, only after a successful reply, so a failed
        // refresh leaves the previous list on screen.
        if (isRefresh) {
            mClient.clear();
            isRefresh = false;
        }
        // An empty list means this is the first page; if that page also has no rows, the empty
        // view is shown and the adapter is told to drop any stale rows.
        if (mClient.isEmpty()) {
            stateView.showContent();
            if (results.isEmpty()) {
                stateView.showRetry();
                adater.notifyDataSetChanged();
            }
        }
        // 向pinYin字段赋值
        if (!results.isEmpty()) {
            // The pinyin of each name is stored on the item before it is added; the index bar
            // matches letters against its first character.
            for (ClientBean.ResultBean item : results) {
                String name = item.FName;
                String pinYin = PinYinUtil.getPinYin(name);
                item.pinYin = pinYin;
                mClient.add(item);
            }
        }
        // A full page of 10 means more may follow, so load-more stays on; fewer rows end it. A
        // last page of exactly 10 costs one more request that returns 0 rows and then ends.
        if (results.size() == 10) {
            adater.getLoadMoreModule().loadMoreComplete();
        } else {
            adater.getLoadMoreModule().loadMoreEnd();
        }
        if (!mClient.isEmpty()) {
            // The whole list is re-sorted after every page, so rows from a new page can land
            // anywhere, not only at the bottom.
            Collections.sort(mClient);
            adater.notifyDataSetChanged();
        }
    }

    private void stopRefresh() {
        // Called on both success and failure, so the pull-to-refresh spinner stops whatever the
        // outcome.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
