/*
 * Shows a paged list of process-completion records from /api/inside/works, lets the user tick rows
 * and delete them, and can narrow the list through CompleteFiltConditionActivity. refreshData
 * disposes any running request, resets to page 1, clears the selection and sets isRefresh so that
 * succSellOrder replaces mSell instead of appending to it. onLoadMore bumps mPageNum, and the same
 * request appends the next page of 10. Deleting is two chained requests: a permission check to
 * /api/app2/isCheckAccess, then, only on code 200, a rollback of the selected FIDs, after which
 * the list reloads from page 1. mSell is the list the adapter renders, and mSellSelect mirrors the
 * rows whose isSelect is 2.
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
import com.MibeNex.app.adapter.ProcessCompleteAdater;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ProcessCompleteListBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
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
 * 工序完工列表
 */
public class ProcessCompleteActivity extends BaseActivity implements OnLoadMoreListener {

    private ImageView ivBack, ivAdd, ivFilt;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;
    private TextView tvDelete, tvInfo01;

    private StateView stateView;
    /**
     * Rows backing the adapter, which is built on this same instance, so the list is changed in
     * place and never reassigned.
     */
    private List<ProcessCompleteListBean.ResultBean> mSell = new ArrayList<>();
    /**
     * Rows the user has ticked, kept in step with each row's isSelect flag; it is cleared on every
     * refresh because the rows it points to are replaced.
     */
    private List<ProcessCompleteListBean.ResultBean> mSellSelect = new ArrayList<>();
    private ProcessCompleteAdater adater;
    /**
     * Set by refreshData and consumed by succSellOrder to clear mSell before the first page is
     * added; reset on error or on a non-200 reply so a later load-more appends.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page index sent as "page"; onLoadMore increments it and failLoadMore steps it back
     * when that page fails.
     */
    private int mPageNum = 1;
    /**
     * Handle to the current list request so refreshData can dispose an in-flight call before
     * asking for page 1 again.
     */
    private Disposable sellOrderDisposable;

    /**
     * Null until the filter screen returns; getSellOrder reads positions 0 to 7 by index.
     */
    private ArrayList<String> strList5; //工序完工单筛选条件
    /**
     * Used both as the request code and as the FILT_CONDITION_FROM extra sent to the filter
     * screen.
     */
    private static final int COMPLETE_FILT_CONDITE_REQUEST_CODE = 3;
    public static final String COMPLETE_FILT_CONDITION_RETURE = "COMPLETE_FILT_CONDITION_RETURE";
    /**
     * Holds the result of UIUtils.isBeiXiang() as stored in initData; succSellOrder uses it to
     * decide whether to fill tvInfo01.
     */
    private boolean beiXiang = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_complete);
        // initView must run first, because initData and initListener both use the views and the
        // adapter it creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_p37_back);
        ivAdd = (ImageView) findViewById(R.id.iv_p37_add);
        ivFilt = (ImageView) findViewById(R.id.iv_p37_filtration);
        flContent = (FrameLayout) findViewById(R.id.fl_p37_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_p37_refresh);
        rvOrder = (RecyclerView) findViewById(R.id.rv_p37_order);
        tvDelete = (TextView) findViewById(R.id.tv_p37_delete);
        tvInfo01 = findViewById(R.id.tv_p37_info_01);

        // The retry layout is the empty_data view, shown when the first page comes back empty;
        // tapping it refreshes through the retry listener.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adater = new ProcessCompleteAdater(R.layout.process_complete_item_layout, mSell);
        // Registering the photo view id is what makes onItemChildClick fire for it.
        adater.addChildClickViewIds(R.id.tv_p38_order_photo);
        adater.getLoadMoreModule().setEnableLoadMore(true);
        adater.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adater);
    }

    private void initData() {
        //筛选按钮和良品统计只在 beiXiang 时显示
        if(beiXiang = UIUtils.isBeiXiang()){
            // Reached only when the assignment in the condition stored true in beiXiang; the field
            // therefore holds the flag in both branches.
            ivFilt.setVisibility(View.VISIBLE);
            tvInfo01.setVisibility(View.VISIBLE);
        }else {
            ivFilt.setVisibility(View.GONE);
            tvInfo01.setVisibility(View.GONE);
        }
        // The first load runs after visibility is decided, so a response can fill tvInfo01 when it
        // is shown.
        refreshData();
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcessCompleteActivity.this, AddProcessCompleteActivity.class);
                baseStartActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion works only on mSellSelect, so an empty selection stops here before any
                // network call.
                if (mSellSelect.isEmpty()) {
                    UIUtils.showToastDefault("请选择要删除的数据");
                    return;
                }
                // Only the permission check starts here; the rollback request follows from
                // succPermissionOrder when that check returns code 200.
                deletePermissionHttp();
            }
        });

        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                refreshData();
            }
        });

        ivFilt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProcessCompleteActivity.this, CompleteFiltConditionActivity.class);
                // onActivityResult matches on this same request code to read the returned
                // conditions.
                intent.putExtra("FILT_CONDITION_FROM", COMPLETE_FILT_CONDITE_REQUEST_CODE);
                baseStartActivityForResult(intent, COMPLETE_FILT_CONDITE_REQUEST_CODE);
            }
        });

        adater.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ImageView ivSelectStatus = (ImageView) view.findViewById(R.id.iv_p38_select);

                ProcessCompleteListBean.ResultBean rb = mSell.get(position);

                // isSelect toggles between 1 (unselected) and 2 (selected); any other value
                // matches no case, so a click on such a row does nothing.
                switch (rb.isSelect) {
                    case 1: //未选择->选择
                        rb.isSelect = 2;
                        mSellSelect.add(rb);
                        ivSelectStatus.setImageResource(R.mipmap.blue_checkbox_press);
                        break;
                    case 2: //选择-->未选择
                        // Removes the first selected entry whose FItemID equals this row's,
                        // compared with ==; for example, ticking A then B and unticking A removes
                        // index 0 and leaves B.
                        for (int i = 0; i < mSellSelect.size(); i++) {
                            if (rb.FItemID == mSellSelect.get(i).FItemID) {
                                mSellSelect.remove(i);
                                break;
                            }
                        }
                        rb.isSelect = 1;
                        ivSelectStatus.setImageResource(R.mipmap.blue_checkbox_normal);
                        break;
                }

            }
        });

        adater.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ProcessCompleteListBean.ResultBean rb = mSell.get(position);
                int id = view.getId();
                if (id == R.id.tv_p38_order_photo) {//查看大图
                    String fphotopath = rb.fphotopath;
                    // Opens the big-image screen only when UIUtils.isNull reports that the row has
                    // a photo path.
                    if (!UIUtils.isNull(fphotopath)) {
                        baseStartBigImageActivity(fphotopath);
                    }
                }
            }
        });
    }

    private void refreshData() {
        // Disposing first means a slow earlier page cannot reach succSellOrder after the page
        // number and isRefresh have been reset.
        if (sellOrderDisposable != null) sellOrderDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        // The selection is dropped because the rows it refers to are about to be replaced.
        mSellSelect.clear();
        getSellOrder();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; if the request fails, failLoadMore steps it back
        // so a retry asks for the same page.
        mPageNum++;
        getSellOrder();
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    private void failLoadMore() {
        // Only load-more pages are rolled back; at page 1, which is a refresh, the number stays 1
        // and the load-more state is untouched.
        if (mPageNum > 1) {
            mPageNum--;
            adater.getLoadMoreModule().loadMoreFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent is ignored; resultCode itself is not checked.
        if (data == null) return;

        switch (requestCode) {
            case COMPLETE_FILT_CONDITE_REQUEST_CODE://工序完工单的筛选条件返回
                // The filter is replaced as a whole and the list reloads from page 1 under the new
                // conditions.
                strList5 = data.getStringArrayListExtra(COMPLETE_FILT_CONDITION_RETURE);
                refreshData();
                break;
        }
    }

    /*****************************************获取工序完工单列表**********************************************/
    private void getSellOrder() {
        Map<String, Object> map = new HashMap<>();

        // When a filter is present, all eight positions are read, so the returned list needs at
        // least 8 entries; without a filter only paging and user fields are sent.
        if (strList5 != null && !strList5.isEmpty()) {
            map.put("fbillno", strList5.get(0)); //单号
            map.put("start_time", strList5.get(1)); //开始时间
            map.put("end_time", strList5.get(2)); //结束时间
            map.put("fgxname", strList5.get(3)); //工序名称
            map.put("fzyname", strList5.get(4)); //操作员
            map.put("jtnumber", strList5.get(5)); //单据状态
            map.put("fhelpcode", strList5.get(6)); //产品名称
            map.put("wlfnumber", strList5.get(7)); //产品图号
        }

        // A page size of 10 matches the size check in succSellOrder that decides whether more
        // pages exist.
        map.put("limit", "10"); //每页最大数目
        map.put("page", mPageNum); //当前第几页

        //部门
        if (UIUtils.isZhongTu() || UIUtils.isShengBaiChuan()) {
            // When either of these company checks is true, the organisation field is sent empty;
            // otherwise it carries the user's fempgroup, or empty when UIUtils.isNull reports it
            // blank.
            map.put("fgroupname", ""); //组织名称
        } else {
            map.put("fgroupname", !UIUtils.isNull(UIUtils.getUserBean().fempgroup) ? UIUtils.getUserBean().fempgroup : ""); //组织名称
        }

        map.put("Fname", UIUtils.getUserBean().strUser);
        map.put("Fsid", UIUtils.getUserBean().strPsd);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        map.put("custparam", UIUtils.getCompanyShortName());
        JSONObject jsonObject = new JSONObject(map);

        // A second JSONObject is built from the map for logging, so removing Fsid there leaves the
        // request body intact.
        JSONObject logObject = new JSONObject(map);
        logObject.remove("Fsid"); //密码不写入日志
        KLog.e(ProcessCompleteActivity.class, "exception", String.format("%s-", logObject.toString()));

        // RxLife.toMain delivers both callbacks on the main thread, bound to this activity's
        // lifecycle.
        sellOrderDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/works"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", s);
                            succSellOrder(s);
                        }, e -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", e.getMessage());
                            erroSellOrder(e);
                        }
                );
    }

    private void succSellOrder(String s) {
        // The spinner is stopped before parsing, so it ends whatever the outcome.
        stopRefresh();

        ProcessCompleteListBean bean = JSON.parseObject(s, ProcessCompleteListBean.class);
        // On a non-200 code, the list is left as it was and a pending load-more is marked failed.
        if (bean.code != 200) {
            failLoadMore();
            // Clearing isRefresh here means a later load-more response appends to the old rows
            // instead of wiping them.
            isRefresh = false;
            UIUtils.showToastDefault(bean.message);
            return;
        }

        List<ProcessCompleteListBean.ResultBean> result = bean.result;

        // The clear waits for the first page's response, so the old rows stay on screen while the
        // request runs.
        if (isRefresh) {
            mSell.clear();
            isRefresh = false;
        }

        // With no rows yet, the content view is shown; if this page is also empty, the retry view
        // replaces it, so a refresh that returns [] ends on the empty view.
        if (mSell.isEmpty()) {
            stateView.showContent();
            if (result.isEmpty()) {
                stateView.showRetry();
                adater.notifyDataSetChanged();
            }
        }

        if (!result.isEmpty()) {
            mSell.addAll(result);
            adater.notifyDataSetChanged();
        }

        // Exactly 10 rows means another page may exist, and fewer ends load-more; a last page of
        // exactly 10 therefore costs one more request, which returns fewer and then ends.
        if (result.size() == 10) {
            adater.getLoadMoreModule().loadMoreComplete();
        } else {
            adater.getLoadMoreModule().loadMoreEnd();
        }

        if(beiXiang){
            // The good-quantity total comes from resultlps and is formatted by
            // UIUtils.getNumBigDecimal; it is only set when beiXiang, matching the visibility
            // chosen in initData.
            tvInfo01.setText("良品：" + UIUtils.getNumBigDecimal(bean.resultlps.totalFQtyLP));
            List<ProcessCompleteListBean.ResultyyBean> resultyy = bean.resultyy;
        }
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        // The same rollback as a non-200 reply: load-more pages step back, and isRefresh is
        // cleared so the existing rows are kept.
        failLoadMore();
        isRefresh = false;
        UIUtils.showToastDefault(throwable.getMessage());
    }
    /*****************************************获取工序完工单列表********************************************/

    /******************************************删除工序完工单*********************************************/
    private void cancleCompleteHttp() {
        // Joins the selected FIDs with commas and no trailing comma; for example, FIDs 12, 15 and
        // 20 give "12,15,20".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mSellSelect.size(); i++) {
            if (i == mSellSelect.size() - 1) {
                sb.append(mSellSelect.get(i).FID);
            } else {
                sb.append(mSellSelect.get(i).FID + ",");
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("FID", sb.toString());
        map.put("Fname", UIUtils.getUserBean().strUser);
        map.put("Fsid", UIUtils.getUserBean().strPsd);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        map.put("custparam", UIUtils.getCompanyShortName());
        JSONObject jsonObject = new JSONObject(map);

        JSONObject logObject = new JSONObject(map);
        logObject.remove("Fsid"); //密码不写入日志
        KLog.e(ProcessCompleteActivity.class, "exception", String.format("%s-", logObject.toString()));

        // No disposable is kept for this request, so refreshData does not cancel it.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/inside/rollbackComplete"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", s);
                            succSuccCancleOrder(s);
                        }, e -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", e.getMessage());
                            erroSuccCancleOrder(e);
                        }
                );
    }

    private void succSuccCancleOrder(String s) {
        Map map = JSON.parseObject(s);
        String message = (String) map.get("message");
        int code = (Integer) map.get("code");
        // On code 200 the list reloads from page 1, which also clears mSellSelect; any message is
        // shown whatever the code.
        if (code == 200) {
            refreshData();
        }
        if (!UIUtils.isNull(message)) {
            UIUtils.showToastDefault(message);
        }
    }

    private void erroSuccCancleOrder(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void deletePermissionHttp() {
        Map<String, Object> map = new HashMap<>();
        // Asks whether this user may perform Delete; the app and form values are fixed constants.
        map.put("fapp", "SYERP");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("ffrm", "99");
        map.put("ffunc", "Delete");
        map.put("custparam", UIUtils.getCompanyShortName());
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(ProcessCompleteActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", s);
                            succPermissionOrder(s);
                        }, e -> {
                            KLog.e(ProcessCompleteActivity.class, "exception", e.getMessage());
                            erroPermissionOrder(e);
                        }
                );
    }

    private void erroPermissionOrder(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succPermissionOrder(String s) {
        // An empty body stops the chain with a toast; otherwise the code must be 200 before the
        // rollback is sent.
        if (UIUtils.isNull(s)) {
            UIUtils.showToastDefault("返回 null");
            return;
        }
        Map map = JSON.parseObject(s);
        int code = (Integer) map.get("code");
        if (code != 200) {
            UIUtils.showToastDefault((String) map.get("message"));
            return;
        }

        // mSellSelect is read now, not when Delete was tapped, so changes made while the check was
        // running are included.
        cancleCompleteHttp();
    }
    /******************************************删除工序完工单********************************************/
}
