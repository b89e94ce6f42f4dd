/*
 * Shows a paged list of the rows of one inbound or outbound document, lets the user pick a row,
 * choose a shelf slot in ShelfNOActivity and submit it. The launching intent gives the document id
 * and a mode of 6 or 7. The mode sets the transaction type sent when listing, the extras passed to
 * the slot picker and the save type. Each list page is posted as JSON to /api/openRun: refreshData
 * restarts at page 1, onLoadMore moves to the next page, and succShelf and erroShelf share
 * mPageNum and isRefresh to replace, append or roll back rows. Tapping a row stores it in
 * currentBean and opens a full-screen popup. The slot number returned by the picker is written
 * into the popup, its confirm button submits that number through commitShelfHttp, and a 200 reply
 * closes and clears the popup.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.ShelfEditAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.ShelfEditBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.MibeNex.app.view.SlideRecyclerView;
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
 * @describe 上减架
 */
public class ShelfEditActivity extends BaseActivity implements OnLoadMoreListener {

    //from 库存列表 入库详情 6 销售出库 7
    public static final String FROM_INDEX = "FROM_INDEX";
    public static final String FROM_INTERID = "FROM_INTERID";

    /**
     * Mode values read from FROM_INDEX. With any other value, including the -1 used when the extra
     * is absent, no ftrantype is listed, no save type is sent and the picker gets no mode.
     */
    public static final int FROM_PURCHASE_IN_LIST_DETAIL = 6;
    public static final int FROM_SELL_OUT_LIST_DETAIL = 7;

    private static final int REQUESTCODE_WULIAO_TYPE = 3;
    /**
     * Request code used to open the slot picker and matched again in onActivityResult.
     */
    private static final int REQUESTCODE_SHELF_NO = 5;

    public static final String REQUESTCODE_WULIAO_TYPE_BEAN = "REQUESTCODE_WULIAO_TYPE_BEAN";
    /**
     * Extra key under which ShelfNOActivity returns the chosen slot number as a string.
     */
    public static final String REQUESTCODE_SHELF_NO_BEAN = "REQUESTCODE_SHELF_NO_BEAN";

    private ImageView ivBack;
    private FrameLayout flRoot;
    private SwipeRefreshLayout refreshLayout;
    private SlideRecyclerView rvWorker;

    private ShelfEditAdapter adapter;
    private ArrayList<ShelfEditBean.ResultBean> mPersons = new ArrayList<>();
    private StateView stateView;
    /**
     * 当前页码
     */
    private int mPageNum;
    /**
     * Set by refreshData and cleared by the first successful page, so the list is emptied once per
     * refresh. A failure or a non-200 code clears it, so the old rows stay.
     */
    private boolean isRefresh;
    /**
     * Handle of the list request in flight. refreshData disposes it so that a late page from an
     * earlier request is not merged after the reset. Commit requests are not kept here.
     */
    private Disposable listDisposable;

    //下拉框
    private LinearLayout llPopRoot;
    /**
     * Created on first show and then reused, so the same inflated view and its text fields carry
     * over from one row to the next until hintShelfPop clears them.
     */
    private PopupWindow popWin;
    private View inflate;
    private TextView tvPopWuliaoType;
    private TextView tvPopShelfNo;
    private TextView tvPopOk;
    //当前选择的bean
    private ShelfEditBean.ResultBean currentBean;
    //列表的finterid
    private String finterID;
    //列表来到编辑的位置，6进库7出库
    private int fromIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_edit);

        initView();
        initData();
        initListener();
    }

    private void initView() {

        // The popup layout is inflated up front so that initListener can wire its views before any
        // PopupWindow exists.
        inflate = View.inflate(this, R.layout.edit_shelf_pop_layout, null);

        llPopRoot = inflate.findViewById(R.id.ll_p177_root);
        tvPopWuliaoType = inflate.findViewById(R.id.tv_p177_wuliao_type);
        tvPopShelfNo = inflate.findViewById(R.id.tv_p177_no_shelf);
        tvPopOk = inflate.findViewById(R.id.tv_p177_ok);

        ivBack = findViewById(R.id.iv_p172_back);
        flRoot = findViewById(R.id.fl_p172_root);
        refreshLayout = findViewById(R.id.sw_p172_refresh);
        rvWorker = findViewById(R.id.rv_p172_list);

        // The StateView overlays flRoot. Its retry layout is the empty-data page, which succShelf
        // shows when the list is empty; tapping it reloads the list.
        stateView = StateView.inject(flRoot);
        // 设置自定义 retry id
        stateView.setRetryResource(R.layout.empty_data);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvWorker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ShelfEditAdapter(R.layout.shelf_edit_item_layout, mPersons);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvWorker.setAdapter(adapter);
    }

    private void initData() {

        Intent intent = getIntent();
        finterID = intent.getStringExtra(FROM_INTERID);
        fromIndex = intent.getIntExtra(FROM_INDEX, -1);
        refreshData();
    }

    private void initListener() {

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

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mPersons directly because the adapter was built on that
                // same list.
                currentBean = mPersons.get(position);
                showShelfPop();
            }
        });

        llPopRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintShelfPop();
            }
        });

        tvPopWuliaoType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvPopShelfNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row's fitemid is turned into a string. In mode 7 a blank value returns
                // without opening the picker; otherwise the value is passed as FROM_BEAN so the
                // picker lists slots for that item.
                String currentShelfNo = String.valueOf(currentBean.fitemid);
                Intent intent = new Intent(ShelfEditActivity.this, ShelfNOActivity.class);
                switch (fromIndex){
                    case FROM_PURCHASE_IN_LIST_DETAIL://进库
                        intent.putExtra(ShelfNOActivity.FROM_INDEX, ShelfNOActivity.FROM_SHELF_EDIT_PURCHASE);
                        break;
                    case FROM_SELL_OUT_LIST_DETAIL://出库
                        if (UIUtils.isNull(currentShelfNo)) return;
                        intent.putExtra(ShelfNOActivity.FROM_INDEX, ShelfNOActivity.FROM_SHELF_EDIT_SELL);
                        intent.putExtra(ShelfNOActivity.FROM_BEAN, currentShelfNo);
                        break;
                    default:
                        break;
                }
                // In modes other than 6 and 7 the picker opens with no FROM_INDEX and reads it as
                // -1.
                baseStartActivityForResult(intent, REQUESTCODE_SHELF_NO);
            }
        });

        tvPopOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number is read from the popup text, which is only filled from the picker's
                // result, so confirming does nothing until a slot has been chosen.
                String currentShelfNo = tvPopShelfNo.getText().toString().trim();
                if (UIUtils.isNull(currentShelfNo)) return;
                commitShelfHttp(currentShelfNo);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request. failLoadMore steps it back on failure, so
        // the next load-more asks for the same page again.
        mPageNum++;
        //分页加载
        getOrderShelf();
    }

    private void refreshData() {
        // Cancels any list request still running so its reply cannot land after the reset to page
        // 1.
        if (listDisposable != null) listDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getOrderShelf();
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker's back button finishes without a result, so data is null and the popup text
        // stays unchanged.
        if (data == null) return;

        if (requestCode == REQUESTCODE_SHELF_NO){
            String parcelable = data.getStringExtra(REQUESTCODE_SHELF_NO_BEAN);
            if (UIUtils.isNull(parcelable)) return;
            tvPopShelfNo.setText(parcelable);
        }
    }

    private void getOrderShelf() {

        Map<String, Object> map = new HashMap<>();
        map.put("type", "cgrklist");
        // ftrantype is 1 in mode 6 and 21 in mode 7; in other modes the key is left out.
        switch (fromIndex){
            case FROM_PURCHASE_IN_LIST_DETAIL://进库
                map.put("ftrantype", 1);
                break;
            case FROM_SELL_OUT_LIST_DETAIL://出库
                map.put("ftrantype", 21);
                break;
            default:
                break;
        }
        map.put("finterid", finterID);
        map.put("page", mPageNum);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        //创建json对象
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(ShelfEditActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle.
        listDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        worlds -> {
                            KLog.e(ShelfEditActivity.class, "exception", worlds);
                            succShelf(worlds);
                        },
                        throwable -> {
                            KLog.e(ShelfEditActivity.class, "exception", throwable.getMessage());
                            erroShelf(throwable);
                        }
                );
    }

    private void erroShelf(Throwable throwable) {

        stopRefresh();
        failLoadMore();
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void failLoadMore() {
        // Only a failed load-more, with a page above 1, is rolled back. For example, a load-more
        // moves from page 2 to 3 and fails, the number goes back to 2, and the next load-more asks
        // for page 3 again. A failed page 1 keeps the current rows.
        if (mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
    }

    private void succShelf(String worlds) {

        stopRefresh();
        ShelfEditBean parentBean = JSON.parseObject(worlds, ShelfEditBean.class);
        // A non-200 reply returns before the list is touched. A failed load-more page is marked
        // failed so it can be requested again.
        if (parentBean.code != 200) {
            failLoadMore();
            UIUtils.showToastDefault(parentBean.message);
            return;
        }
        List<ShelfEditBean.ResultBean> result = parentBean.result;
        if (isRefresh) {
            mPersons.clear();
            isRefresh = false;
        }
        // Once the list is empty after the optional clear, the content is shown. If this page also
        // has no rows, the empty-data retry view replaces it and the adapter is notified so that
        // cleared rows disappear.
        if (mPersons.isEmpty()){
            stateView.showContent();
            if (result == null || result.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }
        }

        if (result != null) {
            if (!result.isEmpty()){
                mPersons.addAll(result);
                adapter.notifyDataSetChanged();
            }
            // A page of exactly 10 rows keeps load-more open, and anything shorter, such as 7,
            // ends it. If the last page happens to hold 10 rows, the next request returns none and
            // ends it there. A null result leaves the load-more state as it was.
            if (result.size() == 10) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        }
    }

    private void commitShelfHttp(String currentShelfNo) {

        Map<String, Object> map = new HashMap<>();
        // The save type follows the mode: hwlinsave for 6 and hwloutsave for 7. In other modes no
        // type is sent.
        switch (fromIndex){
            case FROM_PURCHASE_IN_LIST_DETAIL://进库
                map.put("type", "hwlinsave");
                break;
            case FROM_SELL_OUT_LIST_DETAIL://出库
                map.put("type", "hwloutsave");
                break;
            default:
                break;
        }
        // The slot number is sent as hwfnumber, along with the document id, the user name and the
        // login details.
        map.put("hwfnumber", currentShelfNo);
        map.put("finterid", finterID);
        map.put("fnamezxr", UIUtils.getUserBean().strUser);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        //创建json对象
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(ShelfEditActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // This request is not stored in listDisposable, so refreshData does not cancel it.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/openRun"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        worlds -> {
                            KLog.e(ShelfEditActivity.class, "exception", worlds);
                            succCommit(worlds);
                        },
                        throwable -> {
                            KLog.e(ShelfEditActivity.class, "exception", throwable.getMessage());
                            erroCommit(throwable);
                        }
                );
    }

    private void erroCommit(Throwable throwable) {

        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succCommit(String worlds) {

        Map parseObject = JSON.parseObject(worlds);
        // The reply's code is cast to Integer. Only 200 closes the popup, but the server message
        // is shown in every case.
        int Integertype = (Integer) parseObject.get("code");
        if (Integertype == 200){
            hintShelfPop();
        }
        UIUtils.showToastDefault((String) parseObject.get("message"));
    }

    private void showShelfPop(){
        // The popup fills the whole window with the shared inflated view. ivBack only serves as
        // the anchor whose window it is shown in.
        if (popWin == null){
            popWin = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The check stops a second row tap from showing the popup again while it is already open.
        if (!popWin.isShowing()){
            popWin.showAtLocation(ivBack, Gravity.CENTER,0,0);
        }
    }

    private void hintShelfPop(){
        // Both popup texts are cleared before dismissing, so the next row starts with no slot and
        // confirm stays inert until a new one is picked. Nothing happens if the popup is not
        // showing.
        if (popWin != null && popWin.isShowing()){

            tvPopShelfNo.setText("");
            tvPopWuliaoType.setText("");
            popWin.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup while the activity's window still exists, before the base class
        // tears it down.
        hintShelfPop();
        super.onDestroy();
    }
}
