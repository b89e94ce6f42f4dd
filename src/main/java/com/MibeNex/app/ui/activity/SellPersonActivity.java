/*
 * Lists salespeople page by page from the server and returns the tapped one to the caller as a
 * two-item string list, name then id. The caller's code in the SELL_PERSON_FROM_INDEX extra picks
 * the case that writes the result. Swipe-to-refresh, the empty-state retry view and onCreate all
 * go through refreshData, which resets to page 1 and marks the next reply to replace the list,
 * while scrolling to the end calls onLoadMore for the next page. A full-screen popup with name and
 * number fields can be shown and dismissed, and is dismissed again before the activity is
 * destroyed.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.SellPersonAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.SellPersonBean;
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
 * 描    述：销售员
 */
public class SellPersonActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Values a caller puts in the SELL_PERSON_FROM_INDEX extra to say which screen opened this
     * list; every one listed here gets the same result extra.
     */
    public static final int FILT_CONDITION_FROM = 9;
    public static final int FILT_CONDITION_FROM_PRUCHASE_FILT = 10;
    public static final int SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX = 11;
    public static final int SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX = 12;
    public static final int FILT_CONDITION_FROM_SHOULD_RECEIVED = 13;
    public static final int FILT_CONDITION_FROM_GROSS_MARGIN_SELL = 15;
    public static final int ADD_CONTACT_SELL_PERSON = 16;
    public static final int SELL_PERSON_FROM_ADD_SELL_OUT_INDEX = 17;
    public static final String SELL_PERSON_FROM_INDEX = "SELL_PERSON_FROM_INDEX";
    private LinearLayout llPopAddRoot;
    private EditText etPopAddNum, etPopAddName;
    private TextView tvPopAddCancle, tvPopAddOk;

    private ImageView ivBack, ivSellPersonAdd;

    private RecyclerView rvSellPerson;
    /**
     * Backing list shared with the adapter: a refresh clears it, each successful page appends to
     * it, and item clicks index into it by position.
     */
    private List<SellPersonBean.ResultBean> mPersons = new ArrayList<>();
    private SellPersonAdapter adapter;
    private StateView stateView;
    private FrameLayout flSellPersonRoot;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by refreshData and cleared by the next reply, telling succSellOrder to drop the old rows
     * before adding page 1.
     */
    private boolean isRefresh = false;
    /**
     * Page number starting at 1, sent to the server; advanced before a load-more request and
     * stepped back if that request fails.
     */
    private int mPageNum = 1;
    private View inflate;
    private PopupWindow pop;
    /**
     * Handle of the latest list request, kept so refreshData can cancel a pending page before
     * starting over.
     */
    private Disposable sellDisposable;
    private int currentFrom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_person);
        // -1 when the caller passed no source, in which case no case in the item click matches.
        currentFrom = getIntent().getIntExtra(SELL_PERSON_FROM_INDEX, -1);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The popup view is inflated once and reused for every showing, so its fields keep typed
        // text between showings.
        inflate = View.inflate(this, R.layout.pop_add_person_layout, null);
        llPopAddRoot = (LinearLayout) inflate.findViewById(R.id.ll_pop_add_root);
        etPopAddNum = (EditText) inflate.findViewById(R.id.et_pop_add_num);
        etPopAddName = (EditText) inflate.findViewById(R.id.et_pop_add_name);
        tvPopAddCancle = (TextView) inflate.findViewById(R.id.tv_pop_add_cancle);
        tvPopAddOk = (TextView) inflate.findViewById(R.id.tv_pop_add_ok);
        ivBack = (ImageView) findViewById(R.id.iv_sell_person_back);
        ivSellPersonAdd = (ImageView) findViewById(R.id.iv_sell_person_add);
        flSellPersonRoot = (FrameLayout) findViewById(R.id.fl_sell_person_root);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_sell_person_refresh);
        rvSellPerson = (RecyclerView) findViewById(R.id.rv_sell_person);
        // StateView overlays the root frame; its retry view uses the empty_data layout and is
        // shown when a refresh returns no rows.
        stateView = StateView.inject(flSellPersonRoot);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvSellPerson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SellPersonAdapter(R.layout.sell_person_item_layout, mPersons);
        // The load-more module calls onLoadMore when the list reaches its end while more pages are
        // allowed.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvSellPerson.setAdapter(adapter);
    }

    /**
     * 数据初始化
     */

    private void initData() {
        refreshData();
    }

    private void initListener() {
        ivSellPersonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPerson();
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
        /**选择销售员*/
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes mPersons directly because the adapter was built on that same
                // list.
                SellPersonBean.ResultBean resultBean = mPersons.get(position);
                ArrayList<String> beans = new ArrayList<>();
                // Both values pass through nullClear, and callers read them in this order, name
                // first and id second.
                beans.add(UIUtils.nullClear(resultBean.FName));
                beans.add(UIUtils.nullClear(String.valueOf(resultBean.FItemID)));
                Intent intent = new Intent();
                switch (currentFrom) {
                    case FILT_CONDITION_FROM:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case FILT_CONDITION_FROM_PRUCHASE_FILT:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case SELL_PERSON_FROM_ADD_SELL_ORDER_INDEX:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case SELL_PERSON_FROM_PURCHASE_ADD_SELL_ORDER_INDEX:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case FILT_CONDITION_FROM_SHOULD_RECEIVED:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case FILT_CONDITION_FROM_GROSS_MARGIN_SELL:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case ADD_CONTACT_SELL_PERSON:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                    case SELL_PERSON_FROM_ADD_SELL_OUT_INDEX:
                        intent.putStringArrayListExtra("SELL_PERSON_REQUEST_BEAN", beans);
                        break;
                }
                // RESULT_OK is set and the screen closes for every source; with an unmatched
                // source the intent carries no extra.
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        llPopAddRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击屏幕外影藏
                hintAddPerson();
            }
        });
        tvPopAddCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintAddPerson();
            }
        });
        tvPopAddOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintAddPerson();
            }
        });

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, e.g. after page 1 this fetches page 2, and
        // failLoadMore puts it back to 1 if page 2 fails so the next scroll retries it.
        mPageNum = mPageNum + 1;
        getSellPerson();

    }

    private void refreshData() {
        // Disposing the pending request keeps a late load-more reply from appending to the list
        // this refresh is about to clear.
        if (sellDisposable != null) sellDisposable.dispose();
        mPageNum = 1;
        isRefresh = true;
        getSellPerson();
    }

    /**
     * 显示添加销售员弹框
     */
    private void showAddPerson() {
        // The PopupWindow is created once and fills the screen, so taps outside the form land on
        // llPopAddRoot and close it.
        if (pop == null) {
            pop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (!pop.isShowing()) {
            // Focusable lets the EditTexts take keyboard input, and ADJUST_RESIZE lets the popup's
            // layout resize when the keyboard opens.
            pop.setFocusable(true);
            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            // ivBack only supplies the window token; the popup is centred on the screen.
            pop.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * 影藏弹框
     */
    private void hintAddPerson() {
        // The keyboard is hidden first so it does not stay open after the form closes.
        UIUtils.hideInput(ivBack);
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
        }
    }

    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 请求销售员列表
     */
    private void getSellPerson() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fname", "");//关键字*选填
        paramsMap.put("page", String.valueOf(mPageNum));
        // Ten rows per page; succSellOrder compares the reply size with the same 10 to decide
        // whether more pages may exist.
        paramsMap.put("limit", "10");
        paramsMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(paramsMap);
        KLog.e(SellPersonActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        sellDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleName"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(SellPersonActivity.class, "exception", s);
                    succSellOrder(s);

                }, throwable -> {
                    KLog.e(SellPersonActivity.class, "exception", throwable.getMessage());
                    erroSellOrder(throwable);


                });
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        failLoadMore();
        isRefresh = false;
        UIUtils.showToastDefault(throwable.getMessage());

    }

    /**
     * Only a failed load-more rolls the page back; a failed refresh leaves mPageNum at 1.
     */
    private void failLoadMore() {
        if (adapter.getLoadMoreModule().isLoading()) {
            mPageNum = mPageNum - 1;
            adapter.getLoadMoreModule().loadMoreFail();
        }
    }

    private void succSellOrder(String s) {
        stopRefresh();
        // An empty reply returns before isRefresh or the load-more state are touched.
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        SellPersonBean sellPersonBean = JSON.parseObject(s, SellPersonBean.class);
        // A non-200 code clears isRefresh and returns before the list is used, so the old rows
        // stay.
        if (sellPersonBean.code != 200) {
            failLoadMore();
            isRefresh = false;
            UIUtils.showToastDefault(sellPersonBean.message);
            return;
        }
        List<SellPersonBean.ResultBean> result = sellPersonBean.result;
        if (isRefresh) {
            mPersons.clear();
            isRefresh = false;
        }
        // Reached with an empty list after a refresh or before anything has loaded: content is
        // shown, then replaced by the retry view if this page is also empty, so a refresh
        // returning zero rows leaves the empty_data view over an empty list.
        if (mPersons.isEmpty()) {
            stateView.showContent();
            if (result.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }

        }
        if (!result.isEmpty()) {
            mPersons.addAll(result);
            adapter.notifyDataSetChanged();
        }

        //满一页时还可能有更多数据
        if (result.size() == 10) {
            // For example 25 salespeople arrive as 10, 10 and 5; the first two pages keep
            // load-more enabled and the third ends it.
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the popup window from outliving the activity it
        // is attached to.
        hintAddPerson();
        super.onDestroy();
    }


}
