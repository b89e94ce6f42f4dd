/*
 * Shows a paged, pinyin-sorted list of clients fetched from /api/app2/customerList and returns the
 * tapped one to the screen that opened it. The SELECT_CONTACT_FROM extra decides whether a tap
 * opens ClientDetailActivity or ends this screen with a five-string result. refreshData,
 * onLoadMore and the query button all go through getContactHttp, which posts the request. Its
 * reply goes to succSellOrder or erroSellOrder. These share mClient, mPageNum, isRefresh,
 * loadCurrent and clientDisposable. onCreate only builds the views, and the first load happens in
 * onResume.
 */
package com.MibeNex.app.ui.activity;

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
 * 手机端客户界面
 */
public class ClientActivity extends BaseActivity implements OnLoadMoreListener {
    /**
     * Intent extra key read in initView; when it is absent currentFrom stays -1, which matches no
     * case in the item-click switch, so a tap does nothing.
     */
    public static final String SELECT_CONTACT_FROM = "SELECT_CONTACT_FROM";
    public static final int SELECT_CONTACT_FROM_MONEYAPPLYEDIT = 12;//选择客户界面(修改费用申请) (界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int INDEX_SELL_OUT=15;//选择客户界面(新增领料单→供应商) (界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_MONEYAPPLY = 13;//选择客户界面(费用申请)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    private static final int LOAD_DEFAULT = 0;//加载更多,默认加载全部客户记录
    private static final int LOAD_MH = 1;//模糊查询
    public static final int BASICS_INDEX = 11;//来自基础信息界面的标识，点击客户时打开客户详情
    public static final int SELECT_CONTACT_FROM_FILT_CONDITION = 5;//选择客户界面(筛选条件)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_ADD_SELL_ORDER = 6;//选择客户界面(新增销售单)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT = 7;//选择客户界面(采购订单筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER = 8;//选择客户界面(新增采购订单)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_SHOULD_RECEIVED_FILT = 9;//选择客户界面(应收账款、应付账款筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    public static final int SELECT_CONTACT_FROM_GROSS_MARGIN_FILT_CONDITION = 10;//选择客户界面(利润分析筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    /**
     * Same value as SELECT_CONTACT_FROM_MONEYAPPLY, so callers passing either constant reach the
     * same switch branch.
     */
    public static final int SELECT_CONTACT_FROM_ADD_SELL_OUT = 13;//选择客户界面(新增领料单→供应商) (界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
    //控件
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
    private LinearLayoutManager layoutManager; //布局管理器
    private TextView tvFirstIndex;//中央显示的首字母
    //其他
    private StateView stateView;
    /**
     * Remembers the last request mode so that refreshData and onLoadMore repeat a fuzzy query
     * instead of falling back to the full list.
     */
    private int loadCurrent = LOAD_DEFAULT;
    /**
     * The adapter is built on this same list instance, so every change here must be followed by
     * notifyDataSetChanged to show up.
     */
    private List<ClientBean.ResultBean> mClient = new ArrayList<>(); // 数据
    private ContactAdater adater;
    /**
     * Request body map reused for every call; getContactHttp clears it first so no field from a
     * previous mode carries over.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Only overwritten when the query button has a non-empty key, so refreshing in LOAD_MH mode
     * reuses the last keyword.
     */
    private String searchKeyWord = "";//查询关键词
    /**
     * One-based page index sent to the server; reset to 1 by refresh, query and any mode switch,
     * raised by onLoadMore.
     */
    private int mPageNum = 1;
    /**
     * Tells succSellOrder to clear mClient before appending, so a refresh replaces the list
     * instead of adding to it.
     */
    private boolean isRefresh = false;
    /**
     * Held so that a new refresh or query can dispose the in-flight request and a late reply
     * cannot mix old rows into the new list.
     */
    private Disposable clientDisposable;
    private boolean jiaXinLuYang;//为true时按客户编码的拼音排序，否则按客户名称的拼音排序
    //标识界面功能
    private int currentFrom = -1;

    /**
     * The order matters: initListener attaches listeners to the views, adapter and StateView that
     * initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initData();
        initListener();

    }

    /**
     * Reads the calling mode, binds the views and wires the RecyclerView to the adapter that
     * shares mClient with load-more enabled.
     */
    private void initView() {
        //从intent中找数据，初始化UI所需数据
        currentFrom = getIntent().getIntExtra(SELECT_CONTACT_FROM, -1);
        //获取控件
        ivBack = findViewById(R.id.iv_contact_back);
        ivContactAdd = findViewById(R.id.iv_contact_add);
        etContactSearch = findViewById(R.id.et_contact_search);
        ivContactDelete = findViewById(R.id.iv_contact_delete);
        tvContactQuery = findViewById(R.id.tv_contact_query);
        flContent = findViewById(R.id.fl_contact_root);
        refreshLayout = findViewById(R.id.re_refresh);
        rvOrder = findViewById(R.id.rv_contact);
        rlContent = findViewById(R.id.rl_contact_content);
        qbIndex = findViewById(R.id.qb_contact_index);
        tvFirstIndex = findViewById(R.id.tv_contact_first_index);
        //状态布局
        stateView = StateView.inject(flContent);
        // The retry layout doubles as the empty-data view; succSellOrder shows it when the first
        // page is empty, and tapping it calls refreshData.
        stateView.setRetryResource(R.layout.empty_data);
        //顶部刷新
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        //创建默认加载布局管理器
        layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        rvOrder.setLayoutManager(layoutManager);
        //创建适配器 传入布局 传入数据
        adater = new ContactAdater(R.layout.contact_item_layout, mClient);
        //上拉加载
        adater.getLoadMoreModule().setEnableLoadMore(true);
        //加载更多的监听  ,传入recyclerView（rv）,使加载更多布局在recyclerView范围之内
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);
    }

    /**
     * @desc 初始化数据
     */
    private void initData() {
        jiaXinLuYang = UIUtils.isJiaXinLuYang();
    }

    /**
     * @desc 界面恢复,刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, which covers the first load and returning from
        // AddClientActivity or ClientDetailActivity.
        refreshData();
    }

    private void initListener() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //右侧侧拉索引栏监听
        qbIndex.setOnPressLetterListener(new QuickIndexBar.OnPressLetterListener() {
            @Override
            public void getLetter(String letter) {
                // Linear scan over the sorted list for the first entry whose pinyin starts with
                // the pressed letter; e.g. with pinYin "ZHANG" at index 40 and nothing earlier
                // starting with "Z", pressing "Z" scrolls index 40 to the top. With no match the
                // list stays put but the letter is still shown.
                for (int i = 0; i < mClient.size(); i++) {
                    String sortLetters = mClient.get(i).pinYin.substring(0, 1);
                    if (sortLetters.equals(letter)) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
                showTextView(letter);
            }

            @Override
            public void release() {
                //隐藏
                ivBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideTextView();
                    }
                }, 150);
            }
        });
        // 点击添加功能
        ivContactAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientActivity.this, AddClientActivity.class);
                baseStartActivity(intent);
            }
        });
        // 刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        //状态刷新
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });
        //清除
        ivContactDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etContactSearch.setText("");
            }
        });
        //查询
        tvContactQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                UIUtils.hideInput(ivBack);
                // Cancels any pending load so its reply cannot be appended after this query's list
                // is cleared.
                if (clientDisposable != null) clientDisposable.dispose();
                isRefresh = true;
                mPageNum = 1;
                String key = etContactSearch.getText().toString().trim(); // 获取关键词
                // An empty box switches back to the full list; searchKeyWord keeps its old value
                // but LOAD_DEFAULT sends an empty fname.
                if (key == null || key.isEmpty()) { // 无关键词时加载全部
                    getContactHttp(LOAD_DEFAULT);
                    return;
                }
                searchKeyWord = key;
                getContactHttp(LOAD_MH);
            }
        });

        // item点击监听
        adater.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mClient directly, which is valid because the adapter
                // displays that same list.
                ClientBean.ResultBean ofa = mClient.get(position); // 获取整个bean对象

                // Callers read the result by index: 0 name, 1 customerid, 2 FValueAddRate, 3
                // femployeeName, 4 femployee.
                ArrayList<String> stringArrayList = new ArrayList<>();
                stringArrayList.add(UIUtils.nullClear(ofa.FName));//客户名称
                stringArrayList.add(UIUtils.nullClear(String.valueOf(ofa.customerid)));//客户id
                stringArrayList.add(UIUtils.nullClear(String.valueOf(ofa.FValueAddRate)));//增值税率
                stringArrayList.add(UIUtils.nullClear(String.valueOf(ofa.femployeeName)));//业务员名称
                stringArrayList.add(UIUtils.nullClear(String.valueOf(ofa.femployee)));//业务员ID
                Intent intent = new Intent();
                // BASICS_INDEX opens the detail screen and stays here. Filter callers get the list
                // under CLIENT_REQUEST_BEAN, add-order callers under CLIENT_REQUEST_BEAN_ADD, and
                // INDEX_SELL_OUT under SUPPLIER_REQUEST_BEAN; each of these finishes with
                // RESULT_OK.
                switch (currentFrom) {
                    case BASICS_INDEX: {
                        Intent meIntent = new Intent(ClientActivity.this, ClientDetailActivity.class);
                        meIntent.putExtra(ClientDetailActivity.DETAIL_BEAN, ofa);
                        baseStartActivity(meIntent);
                        break;
                    }
                    case SELECT_CONTACT_FROM_FILT_CONDITION://选择客户界面(筛选条件)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_ADD_SELL_ORDER://选择客户界面(新增销售单)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_FILT_CONDITION_PURCHASE_FILT://选择客户界面(采购订单筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_PURCHASE_ADD_SELL_ORDER://选择客户界面(新增采购订单)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN_ADD", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_SHOULD_RECEIVED_FILT://选择客户界面(应收账款、应付账款筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_GROSS_MARGIN_FILT_CONDITION://选择客户界面(利润分析筛选)(界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SELECT_CONTACT_FROM_ADD_SELL_OUT://选择客户界面(新增领料单→供应商) (界面返回数据包含接口字段需要)：例如客户名称，客户内码，增值税，业务员名称，业务员内码
                        intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN",stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                    break;
                            case SELECT_CONTACT_FROM_MONEYAPPLYEDIT://选择客户界面(修改费用申请单)
                    intent.putStringArrayListExtra("CLIENT_REQUEST_BEAN", stringArrayList);
                            setResult(RESULT_OK, intent);
                            finish();
                    break;
                    case ClientActivity.INDEX_SELL_OUT: {
                        intent.putStringArrayListExtra("SUPPLIER_REQUEST_BEAN", stringArrayList);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;

                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Disposes the previous request and marks a refresh from page 1 while keeping the current
        // mode, so a pull-down after a search refreshes the search results.
        if (clientDisposable != null) clientDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        if (loadCurrent == LOAD_MH) { // 查询刷新
            getContactHttp(LOAD_MH);
            return;
        }
        getContactHttp(LOAD_DEFAULT);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page is raised before the request; if it fails, erroSellOrder lowers it again so the
        // next load-more asks for the same page.
        mPageNum++;
        getContactHttp(loadCurrent);

    }

    /**
     * 隐藏中央字母提示
     */
    private void hideTextView() {
        tvFirstIndex.setVisibility(View.GONE);
    }

    /**
     * 显示中央字母提示
     *
     * @param letter
     */
    private void showTextView(String letter) {
        tvFirstIndex.setText(letter);
        tvFirstIndex.setVisibility(View.VISIBLE);
    }

    /**
     * 获取网络数据
     */
    private void getContactHttp(int model) {
        // Mode -1 is handled like LOAD_DEFAULT. Changing mode resets the page to 1, e.g. after
        // paging to 3 in the full list, a query starts the fuzzy results at page 1. The body
        // always carries fname, page, limit "200", db and loginid from the logged-in user.
        map.clear();
        switch (model) {
            case -1:
            case LOAD_DEFAULT://加载全部
                if (loadCurrent != LOAD_DEFAULT) { // 如果是默认就不切换
                    loadCurrent = LOAD_DEFAULT;
                    mPageNum = 1;
                }
                map.put("fname", "");
                break;
            case LOAD_MH: //模糊查询
                KLog.e(ClientActivity.class, "exception", searchKeyWord);
                if (LOAD_MH != loadCurrent) { // 如果是查询就不切换
                    loadCurrent = LOAD_MH;
                    mPageNum = 1;
                }
                map.put("fname", searchKeyWord);
                break;
        }
        map.put("page", mPageNum);
        map.put("limit", "200");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(ClientActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // Posts the JSON body; RxLife.toMain delivers the reply on the main thread and ties the
        // subscription to this activity's lifecycle, so the handlers may touch views.
        clientDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/customerList"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(ClientActivity.class, "exception", s);
                    succSellOrder(s);
                }, e -> {
                    KLog.e(ClientActivity.class, "exception", e.getMessage());
                    erroSellOrder(e);
                });
    }

    /**
     * 失败信息
     *
     * @param e
     */
    private void erroSellOrder(Throwable e) {
        // Only a failed load-more, not a refresh and with page above 1, rolls the page back and
        // marks the adapter's load-more as failed; e.g. page 3 failing leaves mPageNum at 2. A
        // failed refresh leaves the old list as it was.
        stopRefresh();
        if (!isRefresh && mPageNum > 1) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
        UIUtils.showToastDefault(e.getMessage());

    }

    /**
     * 成功信息
     *
     * @param s
     */
    private void succSellOrder(String s) {
        // Stops the spinner, parses the reply and, on code 200, clears for refresh, appends the
        // page with pinyin keys, updates the load-more state and re-sorts.
        stopRefresh();
        ClientBean clientBean = JSON.parseObject(s, ClientBean.class);
        // On a non-200 code the list is left untouched and isRefresh is cleared, so a later page
        // appends to it.
        if (clientBean.code != 200) {
            isRefresh = false;
            UIUtils.showToastDefault(clientBean.message);
            return;
        }
        List<ClientBean.ResultBean> result = clientBean.result;
        // Clearing happens only after a successful reply, so a failed refresh keeps the previous
        // rows on screen.
        if (isRefresh) {
            mClient.clear();
            isRefresh = false;
        }
        // An empty list at this point means this is the first page; an empty first page switches
        // the StateView to the empty layout.
        if (mClient.isEmpty()) { // 第一页
            stateView.showContent();
            if (result.isEmpty()) {//为空状态
                stateView.showRetry();
                adater.notifyDataSetChanged();
            }
        }
        //获取字母拼音
        if (jiaXinLuYang) {
            if (!result.isEmpty()) {
                for (ClientBean.ResultBean resultBean : result) {
                    resultBean.pinYin = PinYinUtil.getPinYin(resultBean.FNumber);
                    mClient.add(resultBean);
                }
            }
        } else {
            if (!result.isEmpty()) {
                for (ClientBean.ResultBean resultBean : result) {
                    resultBean.pinYin = PinYinUtil.getPinYin(resultBean.FName);
                    mClient.add(resultBean);
                }
            }
        }
        // A full page of 200 means more may follow, so load-more stays active; e.g. 137 rows end
        // paging. If the total is an exact multiple of 200, the next page comes back empty and
        // ends it then.
        if (result.size() == 200) {
            adater.getLoadMoreModule().loadMoreComplete();
        } else {
            adater.getLoadMoreModule().loadMoreEnd();
        }
        //排序
        if (!mClient.isEmpty()) {
            // The whole list is re-sorted after each page by ResultBean's own ordering, so rows
            // from later pages move into place among earlier ones.
            Collections.sort(mClient);
            adater.notifyDataSetChanged();
        }
    }

    /**
     * Hides the pull-down spinner whether the request succeeded or failed.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
