/*
 * Lists shelf slots page by page and returns the tapped slot's FNumber to the caller with
 * RESULT_OK, under ShelfEditActivity.REQUESTCODE_SHELF_NO_BEAN. The FROM_INDEX extra picks the
 * query: mode 3 asks for hwlist with an empty wltype, and mode 5 asks for xjhwlist for the item id
 * in FROM_BEAN. Paging works like the shelf edit screen: refreshData restarts at page 1,
 * onLoadMore moves to the next page, and succSellOrder and erroSellOrder share mPageNum and
 * isRefresh to replace, append or roll back rows.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ShelfNOAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ShelfNOBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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
 * @describe 货位选择
 */
public class ShelfNOActivity extends BaseActivity implements OnLoadMoreListener {

    //来源：3进库 5出库
    public static final String FROM_INDEX = "FROM_INDEX";
    /**
     * Extra holding the item id as a string; mode 5 needs it to build its query.
     */
    public static final String FROM_BEAN = "FROM_BEAN";

    /**
     * Mode values read from FROM_INDEX, which defaults to -1 when the extra is absent.
     */
    public static final int FROM_SHELF_EDIT_PURCHASE = 3;
    public static final int FROM_SHELF_EDIT_SELL = 5;

    private ImageView ivBack;
    private ImageView ivAdd;
    private FrameLayout flRoot;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvSellPerson;

    private ShelfNOAdapter adapter;
    private ArrayList<ShelfNOBean.ResultBean> mPersons = new ArrayList<>();
    private StateView stateView;
    /**
     * 当前页码
     */
    private int mPageNum;
    private int fromIndex;
    /**
     * Set by refreshData and cleared by the first successful page, so old rows are replaced only
     * once per refresh. A failure or a non-200 code also clears it and keeps the old rows.
     */
    private boolean isRefresh;
    /**
     * Handle of the list request in flight, disposed by refreshData before it starts again at page
     * 1.
     */
    private Disposable listDisposable;
    private String fitemID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_no);

        initView();
        initData();
        initListener();
    }

    private void initView() {

        ivBack = findViewById(R.id.iv_p179_back);
        ivAdd = findViewById(R.id.iv_p179_add);
        flRoot = findViewById(R.id.fl_p179_root);
        refreshLayout = findViewById(R.id.sw_p179_refresh);
        rvSellPerson = findViewById(R.id.rv_p179);

        stateView = StateView.inject(flRoot);
        // 设置自定义 retry id
        stateView.setRetryResource(R.layout.empty_data);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvSellPerson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ShelfNOAdapter(R.layout.shelf_no_item_layout, mPersons);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvSellPerson.setAdapter(adapter);
    }

    private void initData() {
        Intent intent = getIntent();
        fromIndex = intent.getIntExtra(FROM_INDEX, -1);
        fitemID = intent.getStringExtra(FROM_BEAN);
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
                refreshData();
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
                ShelfNOBean.ResultBean bean = mPersons.get(position);
                Intent intent = new Intent();
                // Both modes return the same extra. In any other mode the result intent carries no
                // slot number, and the caller's onActivityResult then gets an empty value.
                switch (fromIndex){
                    case FROM_SHELF_EDIT_PURCHASE://进库
                        intent.putExtra(ShelfEditActivity.REQUESTCODE_SHELF_NO_BEAN, bean.FNumber);
                        break;
                    case FROM_SHELF_EDIT_SELL://出库
                        intent.putExtra(ShelfEditActivity.REQUESTCODE_SHELF_NO_BEAN, bean.FNumber);
                        break;
                    default:
                        break;
                }
                // The caller checks only the request code and the data, not this result code.
                setResult(RESULT_OK, intent);
                ShelfNOActivity.this.finish();
            }
        });
    }

    @Override
    public void onLoadMore() {
        mPageNum++;
        //分页加载
        getSellPerson();
    }

    private void refreshData() {
        if (listDisposable != null) listDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getSellPerson();
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void getSellPerson() {

        Map<String, Object> map = new HashMap<>();
        // In mode 5 a blank item id returns before any request is sent, so the list is left as it
        // was. Modes other than 3 and 5 send no type.
        switch (fromIndex){
            case FROM_SHELF_EDIT_PURCHASE://进库
                map.put("type", "hwlist");
                map.put("wltype", "");
                break;
            case FROM_SHELF_EDIT_SELL://出库
                if (UIUtils.isNull(fitemID))return;
                map.put("type", "xjhwlist");
                map.put("wlfitemid", fitemID);
                break;
            default:
                break;
        }
        // The page number is 1 after a refresh and goes up by one with each load-more.
        map.put("page", mPageNum);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        //创建json对象
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(ShelfNOActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        listDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        worlds -> {
                            KLog.e(ShelfNOActivity.class, "exception", worlds);
                            succSellOrder(worlds);
                        },
                        throwable -> {
                            KLog.e(ShelfNOActivity.class, "exception", throwable.getMessage());
                            erroSellOrder(throwable);
                        }
                );
    }

    private void erroSellOrder(Throwable throwable) {

        stopRefresh();
        failLoadMore();
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
    }

    private void succSellOrder(String worlds) {

        stopRefresh();
        // An empty body counts as a failure: a load-more page is rolled back and a toast is shown.
        if (worlds == null || worlds.isEmpty()) {
            failLoadMore();
            UIUtils.showToastDefault("null of responses");
            return;
        }
        ShelfNOBean parentBean = JSON.parseObject(worlds, ShelfNOBean.class);
        if (parentBean.code != 200) {
            failLoadMore();
            UIUtils.showToastDefault(parentBean.message);
            return;
        }
        List<ShelfNOBean.ResultBean> result = parentBean.result;
        if (isRefresh) {
            mPersons.clear();
            isRefresh = false;
        }
        // When the list is empty after the optional clear, content is shown, and an empty page
        // switches to the empty-data retry view.
        if (mPersons.isEmpty()){
            stateView.showContent();
            if (result.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }
        }


        if (!result.isEmpty()){
            mPersons.addAll(result);
            adapter.notifyDataSetChanged();
        }
        // A page of exactly 10 rows keeps load-more open, and any shorter page ends paging.
        if (result.size() == 10) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd();
        }
    }
}
