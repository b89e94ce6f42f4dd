/*
 * Shows a searchable, paged list of client contacts loaded from the server ten rows at a time, and
 * opens a detail or add screen from it. getSellPerson builds the request from three fields:
 * searchText, mPageNum and the user's account set number. It then hands the response to
 * succSellOrder or erroSellOrder. Swipe, retry and query all go through refreshData, which cancels
 * the pending request, goes back to page 1 and sets isRefresh. onLoadMore only advances the page.
 * The adapter wraps mPersons itself, so rows are changed in that list and then announced with
 * notifyDataSetChanged.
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
import com.MibeNex.app.adapter.ClientRelationshipAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ClinetRelationshipBean;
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

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * Implements OnLoadMoreListener so the adapter's load-more module can call onLoadMore when the
 * list is scrolled to its end.
 */
public class ClientRelationshipActivity extends BaseActivity implements OnLoadMoreListener{

    private ImageView ivBack;
    private ImageView ivSellPersonAdd;
    private FrameLayout flSellPersonRoot;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvSellPerson;
    private EditText etSearch;
    private ImageView ivDelete;
    private TextView tvQuery;
    private StateView stateView;

    //客户关系列表
    private ArrayList<ClinetRelationshipBean.ResultBean> mPersons=new ArrayList<>();
    /**
     * Set by refreshData and read by succSellOrder, which clears the old rows exactly once before
     * adding the new page; the error paths also reset it.
     */
    private boolean isRefresh=false;//是否刷新
    /**
     * Reset to 1 by refreshData, incremented by onLoadMore, and stepped back by erroSellOrder when
     * a later page fails.
     */
    private int mPageNum=1;//页码
    /**
     * Holds the latest request so refreshData can dispose it before starting a new one.
     */
    private Disposable relationDisposable;
    private ClientRelationshipAdapter adapter;

    /**
     * Sent as "fname"; it changes only when the query button or the delete icon is tapped.
     */
    private String searchText="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_relationship);
        // initView must run before initData, because the first response notifies the adapter built
        // there.
        initView();
        initData();
        initListener();
    }

    private void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_p88_back);
        ivSellPersonAdd = (ImageView) findViewById(R.id.iv_p88_add);
        flSellPersonRoot = (FrameLayout) findViewById(R.id.fl_p88_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_p88_refresh);
        rvSellPerson = (RecyclerView) findViewById(R.id.rv_p88_worker);
        etSearch = (EditText) findViewById(R.id.et_p88_search);
        ivDelete = (ImageView) findViewById(R.id.iv_p88_delete);
        tvQuery = (TextView) findViewById(R.id.tv_p88_query);
        //stateview
        stateView = StateView.inject(flSellPersonRoot);
        // The retry layout doubles as the empty-list view; succSellOrder shows it when there are
        // no rows, and tapping it reloads.
        stateView.setRetryResource(R.layout.empty_data);

        //刷新
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        //列表
        rvSellPerson.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new ClientRelationshipAdapter(R.layout.client_relationship_item_layout, mPersons);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvSellPerson.setAdapter(adapter);
    }

    private void initData() {
        getSellPerson();
    }

    private void initListener() {

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box does not reload the list; the empty text is used on the next
                // query or refresh.
                etSearch.setText("");
                searchText="";
            }
        });

        ivSellPersonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseStartActivity(new Intent(ClientRelationshipActivity.this,AddClientRelationActivity.class));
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
                // The typed text is trimmed and captured only here, so the search restarts from
                // page 1.
                searchText=etSearch.getText().toString().trim();
                refreshData();

            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mPersons directly, which works because the adapter was
                // built over that same list.
                ClinetRelationshipBean.ResultBean data=mPersons.get(position);
                Intent mIntent = new Intent(ClientRelationshipActivity.this, ClientRelationDetailActivity.class);
                mIntent.putExtra("FROM_BEAN", data);
                baseStartActivity(mIntent);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // For example, after the first 10 rows this requests page 2; if it fails, erroSellOrder
        // moves the page back to 1.
        mPageNum++;
        getSellPerson();
    }


    private void refreshData() {
        // Disposing the pending call stops a stale page from being appended to the list after it
        // is cleared.
        if (relationDisposable != null) relationDisposable.dispose();
        mPageNum=1;
        isRefresh=true;
        getSellPerson();

    }

    private void stopRefresh() {
        if(refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rows are left as they are and isRefresh is cleared. A failed load-more restores the page number and
     * marks the load-more as failed.
     */
    private void erroSellOrder( Throwable throwable) {
        stopRefresh();
        // Only pages above 1 come from load-more; for example, if page 3 fails the page goes back
        // to 2, so the next scroll asks for 3 again.
        if (mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh=false;
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succSellOrder( String s) {
        stopRefresh();
        // On an empty body this returns after the toast, so isRefresh and mPageNum stay as they
        // were.
        if(s==null||s.isEmpty()){
            UIUtils.showToastDefault( "null of responses");
            return ;
        }
        ClinetRelationshipBean bean = JSON.parseObject(s, ClinetRelationshipBean.class);
        // A non-200 code keeps the current rows and only shows the server message.
        if(bean.code!=200){
            //错误
            UIUtils.showToastDefault(bean.message);
            isRefresh=false;
            return;
        }

        List<ClinetRelationshipBean.ResultBean> result = bean.result;
        if (isRefresh) {
            //刷新
            mPersons.clear();
            isRefresh=false;
        }
        // An empty list here means a first page or a refresh; the content view is restored, and
        // the empty view replaces it if the page also has no rows.
        if(mPersons.isEmpty()){
            //请求成功无数据
            stateView.showContent();
            if(result.isEmpty()){
                //请求成功无数据 请求无订单
                stateView.showRetry();
                //通知
                adapter.notifyDataSetChanged();
            }
        }

        if(!result.isEmpty()){
            //有数据
            mPersons.addAll(result);
            //通知
            adapter.notifyDataSetChanged();
        }

        //加载完成
        if(result.size()==10){
            //还有一页更多
            adapter.getLoadMoreModule().loadMoreComplete();
        }else {
            //没。。。
            adapter.getLoadMoreModule().loadMoreEnd();
        }
    }

    /**
     * 获取客户关系
     */
    private void getSellPerson(){
        // Sends the search text, a page size of 10, the current page and the account set number.
        HashMap<String, String> params = new HashMap<>();
        params.put("fname", searchText);
        params.put("limit", "10");
        params.put("page", String.valueOf(mPageNum));
        //账套号
        String fdbNumber = UIUtils.getUserBean().strFDBNumber;
        params.put("db", fdbNumber);

        // The map becomes a JSONObject whose string form is posted as the JSON body.
        JSONObject jsonObject = new JSONObject(params);
        KLog.e(ClientRelationshipActivity.class,"exception", String.format("%s-",jsonObject.toString()));
        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle.
        relationDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/custContact"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(ClientRelationshipActivity.class,"exception",s);
                    succSellOrder(s);
                },throwable -> {
                    KLog.e(ClientRelationshipActivity.class,"exception",throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }
}
