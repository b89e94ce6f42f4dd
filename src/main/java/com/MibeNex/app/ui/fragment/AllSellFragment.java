/*
 * Shows a paged, pull-to-refresh list of sales orders inside SellParentActivity, fetched ten at a
 * time from /api/saleOrder/commonData under its own objid. getSellOrder builds the request for the
 * default or filtered search mode and routes the reply to succSellOrder or erroSellOrder. Those
 * handlers share mPageNum, isRefresh and mPerson with onLoadMore and the refreshData methods. The
 * total label adds the server's totalMoney for each loaded page into a running bigDecimal, which a
 * refresh resets. A long press saves a row position for removeData and passes deletion to the
 * activity.
 */
package com.MibeNex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.SellOrderAdater;
import com.MibeNex.app.base.BaseFragment;
import com.MibeNex.app.bean.SellOrder02Bean;
import com.MibeNex.app.ui.activity.SellOrderDetailActivity;
import com.MibeNex.app.ui.activity.SellParentActivity;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.github.nukc.stateview.StateView;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * Registered in initView as the adapter's load-more listener, so scrolling to the end calls
 * onLoadMore.
 */
public class AllSellFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Read once in onCreateView; when false, the total label shows no amount.
     */
    private boolean booValue;
    /**
     * Mode of the last request; onLoadMore and refreshData() reuse it so later pages keep the same
     * filters.
     */
    private int loadCurrent = 0;
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_TJ_SEARCH = 2;
    private SellParentActivity mContext;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;
    private SellOrderAdater adapter;
    private FrameLayout flContent;
    private StateView stateView;
    /**
     * Page sent as "page": 1 after a refresh, raised by onLoadMore, and lowered by failLoadMore
     * after a failed load-more.
     */
    private int mPageNum;
    /**
     * Rows shown by the adapter, indexed by adapter position in the click handlers; each change is
     * followed by a notify call.
     */
    private List<SellOrder02Bean.ResultBean.OrderBean> mPerson = new ArrayList<>();
    /**
     * True from a refresh request until its reply; it makes succSellOrder replace the list and
     * reset the running total, and keeps failLoadMore from stepping the page back.
     */
    private boolean isRefresh;
    private Disposable loadDisposable;
    /**
     * Reused request parameters; cleared only on a mode change, so search keys never reach
     * default-mode requests.
     */
    private Map<String, Object> map = new HashMap<>();
    private TextView tvTotal;
    private int currentPosition;
    /**
     * Search filters kept for later search-mode pages, which read them again.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    private int sequence = 2;
    /**
     * Running total of totalMoney over the pages loaded since the last refresh.
     */
    private BigDecimal bigDecimal = BigDecimal.ZERO;
    private String searchKeyWord = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this fragment to SellParentActivity, whose deletePermissionHttp and
        // changeArea it calls.
        mContext = (SellParentActivity) getActivity();
        booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE");
        View view = View.inflate(mContext, R.layout.all_sell_fragment_layout, null);
        initView(view);
        // Starts the first load; the reply is handled on the main thread after this method
        // returns, so the listeners below are already set.
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        flContent = (FrameLayout) view.findViewById(R.id.fl_p190_root);
        refreshLayout = view.findViewById(R.id.sw_p190_refresh);
        rvOrder = view.findViewById(R.id.rv_p190_order);
        tvTotal = (TextView) view.findViewById(R.id.tv_p190_total);

        stateView = StateView.inject(flContent);
        // The retry view is the empty-data layout, so showRetry serves as the empty state and
        // tapping it reloads.
        stateView.setRetryResource(R.layout.empty_data);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new SellOrderAdater(R.layout.sell_order_item_layout, mPerson);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adapter);
    }

    private void initData() {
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

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(mContext, SellOrderDetailActivity.class);
                // OrderBean must be Serializable or this cast throws.
                intent.putExtra("SINGLE_ORDER_DATA", (Serializable) mPerson.get(position));
                baseStartActivity(mContext, intent);
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                currentPosition = position;
                SellOrder02Bean.ResultBean.OrderBean orderBean = mPerson.get(position);
                // Rows with FStatus 1 are not deleted; the toast asks the user to reverse the
                // approval first.
                if (1 == orderBean.FStatus) {
                    UIUtils.showToastDefault("请先反审");
                } else {
                    // The saved currentPosition is the row that removeData drops.
                    mContext.deletePermissionHttp(0, String.valueOf(orderBean.FInterID));
                }
                return true;
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        rvOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mContext.changeArea(dy);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Requests the next page in the current mode; failLoadMore undoes the increment on
        // failure.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    /**
     * Expected entries: 0 start time, 1 end time, 2 fname, 3 fempidname, 4 fstatus ("-1" means no
     * status filter), 5 keyword. At least six are needed or get(5) throws.
     */
    public void refreshData(ArrayList<String> pair) {
        listResult.clear();
        listResult.addAll(pair);
        mPageNum = 1;
        isRefresh = true;
        searchKeyWord = listResult.get(5);
        getSellOrder(LOAD_TJ_SEARCH);
    }

    public void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        // Reloads page 1 in the current mode.
        getSellOrder(loadCurrent);
    }

    public void removeData() {
        mPerson.remove(currentPosition);
        if (mPerson.isEmpty()) {
            // An emptied list is reloaded so the empty view or further rows appear.
            refreshData();
        } else {
            adapter.notifyItemRemoved(currentPosition);
            // Rebinds the shifted rows. For example, with four rows, removing position 0 rebinds
            // positions 0 to 2.
            adapter.notifyItemRangeChanged(currentPosition, mPerson.size() - currentPosition);
        }
    }

    /**
     * The parameter is the requested mode; this.loadCurrent is the mode of the previous request.
     */
    private void getSellOrder(int loadCurrent) {
        switch (loadCurrent) {
            // -1 is handled as the default mode.
            case -1:
            case LOAD_DEFAULT:
                KLog.e(AllSellFragment.class, "exception", "default");
                // A mode change clears the map and restarts at page 1.
                if (this.loadCurrent != LOAD_DEFAULT) {
                    this.loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }
                break;
            case LOAD_TJ_SEARCH:
                KLog.e(AllSellFragment.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != this.loadCurrent) {
                    this.loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }
                // Filter keys are rewritten on every search-mode call, load-more pages included.
                map.put("keyword", searchKeyWord);
                map.put("fempidname",listResult.get(3));
                map.put("fstatus","-1".equals(listResult.get(4))?"":listResult.get(4));
                map.put("fbillno","");
                map.put("fname", listResult.get(2));
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                break;
        }
        // A page size of 10 matches the full-page check in succSellOrder.
        map.put("limit", "10");
        map.put("page", mPageNum);
        map.put("sort", sequence);
        map.put("objid", "70000081");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        final JSONObject jsonObject = new JSONObject(map);
        KLog.e(AllSellFragment.class, "exception", String.format("%s-%s-", "/api/saleOrder/commonData", jsonObject.toString()));
        // RxLife.toMain delivers results on the main thread and ends the subscription with the
        // fragment's lifecycle, so the handlers may touch views.
        // A refresh drops a page still pending, so its reply cannot clear the list after the refresh.
        if (isRefresh && loadDisposable != null) loadDisposable.dispose();
        loadDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData")).addAll(jsonObject.toString()).asString().to(RxLife.toMain(this))
                .subscribe(response -> {
                    KLog.e(AllSellFragment.class, "exception", response);
                    succSellOrder(response);
                }, throwable -> {
                    KLog.e(AllSellFragment.class, "exception", throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }

    private void succSellOrder(String response) {
        stopRefresh();
        // The code is read from a generic parse first, so a failure is reported without mapping to
        // SellOrder02Bean.
        Map parse = JSON.parseObject(response);
        int codes = (int) parse.get("code");
        if (200 != codes) {
            UIUtils.showToastDefault((String) parse.get("message"));
            // Called before isRefresh is cleared, so a failed refresh keeps page 1.
            failLoadMore();
            isRefresh = false;
            // Adding 0 leaves the running total unchanged but redraws the label.
            setTotalPrice(0);
        } else {
            SellOrder02Bean sellOrder = JSON.parseObject(response, SellOrder02Bean.class);
            if (sellOrder.code != 200) {
                UIUtils.showToastDefault(sellOrder.message);
                failLoadMore();
            } else {
                final List<SellOrder02Bean.ResultBean.OrderBean> order = sellOrder.result.order;
                if (isRefresh) {
                    mPerson.clear();
                    isRefresh = false;
                    // A refresh reply restarts the running total before this page's totalMoney is
                    // added.
                    bigDecimal = BigDecimal.ZERO;
                }
                // An empty list here means this is the first page; an empty first page shows the
                // empty view and clears the rows on screen.
                if (mPerson.isEmpty()) {
                    stateView.showContent();
                    if (order.isEmpty()) {
                        stateView.showRetry();
                        adapter.notifyDataSetChanged();
                    }
                }
                if (!order.isEmpty()) {
                    KLog.e(AllSellFragment.class, "exception", loadCurrent);
                    // merge the new page into the current list without duplicates
                    HashSet<SellOrder02Bean.ResultBean.OrderBean> hashSetList = new LinkedHashSet<>(order);
                    HashSet<SellOrder02Bean.ResultBean.OrderBean> hashSetData = new LinkedHashSet<>(mPerson);
                    hashSetData.addAll(hashSetList);
                    // After the merge, existing rows keep their order and new rows follow in page order.
                    // Duplicates are judged by OrderBean's equals and hashCode.
                    ArrayList mergedList = new ArrayList(hashSetData);
                    mPerson.clear();
                    mPerson.addAll(mergedList);
                    adapter.notifyDataSetChanged();
                    // Adds this page's totalMoney to the running total. For example, 100.5 from
                    // page 1 and then 50 from page 2 shows 150.5.
                    setTotalPrice(sellOrder.result.totalMoney);
                } else {
                    setTotalPrice(0);
                }
                // A full page of 10 keeps load-more enabled; a shorter page ends paging.
                if (order.size() == 10) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd();
                }
            }
        }
    }

    private void setTotalPrice(double totalMoney) {
        if (booValue) {
            // Going through String.valueOf keeps the double's short decimal form: 0.1 stays 0.1,
            // whereas new BigDecimal(0.1) would hold its full binary expansion.
            BigDecimal bigListDecimal = new BigDecimal(String.valueOf(totalMoney));
            bigDecimal = bigDecimal.add(bigListDecimal);
            tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(bigDecimal)));
        } else {
            tvTotal.setText("合计 : ");
        }

    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        UIUtils.showToastDefault(throwable.getMessage());
        failLoadMore();
        isRefresh = false;
    }

    private void failLoadMore() {
        // Any failure outside a refresh steps the page back one, so the next onLoadMore asks for
        // the same page again. For example, if page 2 fails, mPageNum returns to 1.
        if (!isRefresh) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
    }

    /**
     * Hides the pull-to-refresh spinner if it is showing.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
