/*
 * Shows a paged list of purchase orders requested with fstatus "0" from /api/saleOrder/commonData.
 * It supports pull-to-refresh, load-more, a retry view when empty, and a total of the loaded
 * amounts. It runs only inside PurchaseParentActivity, which it calls for delete permission and on
 * every scroll. The fields mPageNum, isRefresh, loadCurrent and map describe the current query.
 * refreshData resets to page 1 and marks the next reply as replacing the list, while onLoadMore
 * advances the page and merges. Replies go to succSellOrder or erroSellOrder, which stop the
 * spinner and roll back the page when an append fails.
 */
package com.MibeNex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.PurchaseOrderAdater;
import com.MibeNex.app.base.BaseFragment;
import com.MibeNex.app.bean.PurchaseOrder02Bean;
import com.MibeNex.app.ui.activity.PurchaseOrderDetailActivity;
import com.MibeNex.app.ui.activity.PurchaseParentActivity;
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

public class UnCheckPurchaseFragment extends BaseFragment implements OnLoadMoreListener {

    private PurchaseParentActivity mContext;
    private StateView stateView;
    private FrameLayout flContent;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rvOrder;
    private TextView tvTotal;
    private PurchaseOrderAdater adapter;
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_TJ_SEARCH = 2;
    /**
     * Mode of the last request, LOAD_DEFAULT or LOAD_TJ_SEARCH; switching modes clears map and
     * resets the page.
     */
    private int loadCurrent = LOAD_DEFAULT;
    /**
     * Page number sent as "page", starting at 1. onLoadMore raises it and failLoadMore lowers it
     * when an appended page fails.
     */
    private int mPageNum;
    /**
     * The adapter is built over this list, so it is only ever changed in place and never
     * reassigned.
     */
    private List<PurchaseOrder02Bean.ResultBean.OrderBean> mPerson = new ArrayList<>();
    /**
     * True from a refreshData call until a reply is handled. It decides whether succSellOrder
     * clears the list and whether a pending request is disposed.
     */
    private boolean isRefresh;
    private Disposable loadDisposable;
    /**
     * Reused across requests, so search keys stay in place for load-more and later refreshes until
     * a mode switch clears them.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Filter values read by index: 0 start_time, 1 end_time, 2 fname, 3 fempidname. Search mode
     * needs at least four entries.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    /**
     * Sent as "sort"; nothing in this class changes it from 2.
     */
    private int sequence = 2;
    /**
     * Index of the last long-pressed row, which removeData later removes.
     */
    private int currentPosition;
    private boolean booValue;
    private BigDecimal bigDecimal = BigDecimal.ZERO;
    /**
     * Never reassigned in this class, so search requests always send an empty keyword.
     */
    private String searchKeyWord = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast fails if the host activity is of any other type.
        mContext = (PurchaseParentActivity) getActivity();

        // Read once per view creation, so a changed setting only shows after the view is rebuilt.
        booValue = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE");

        View view = View.inflate(mContext, R.layout.uncheck_purchase_fragment_layout, null);
        initView(view);

        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        flContent = (FrameLayout) view.findViewById(R.id.fl_p188_root);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_p188_refresh);
        rvOrder = (RecyclerView) view.findViewById(R.id.rv_p188_order);
        tvTotal = (TextView) view.findViewById(R.id.tv_p188_total);

        // The retry layout overlays flContent when a first page comes back empty, and tapping it
        // reloads.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new PurchaseOrderAdater(R.layout.sell_order_item_layout, mPerson);
        // Load-more calls back into this fragment's onLoadMore when the list nears its end.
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
        //setOnRefreshListener
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                // The tapped OrderBean is passed whole as a Serializable extra, which requires
                // that class to be serializable.
                intent.putExtra("SINGLE_ORDER_DATA", (Serializable) mPerson.get(position));
                baseStartActivity(mContext, intent);
            }
        });


        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the permission request so that removeData can later delete this
                // same row.
                currentPosition = position;
                PurchaseOrder02Bean.ResultBean.OrderBean orderBean = mPerson.get(position);

                // Orders with FStatus 1 are refused with a toast. Any other order is sent to the
                // host's deletePermissionHttp with type 1 and its FInterID.
                if (1 == orderBean.FStatus) {
                    UIUtils.showToastDefault("请先反审");
                } else {
                    mContext.deletePermissionHttp(1, String.valueOf(orderBean.FInterID));

                }
                // Returning true consumes the long press, so no plain click follows it.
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
                // Every vertical scroll delta is passed to the host activity.
                mContext.changeArea(dy);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Requests the next page with the same mode and map; a failure undoes this increment.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    /**
     * Copies the filter values, then forces search mode from page 1 with the list marked for
     * replacement.
     */
    public void refreshData(ArrayList<String> data) {
        listResult.clear();
        listResult.addAll(data);
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(LOAD_TJ_SEARCH);
    }


    /**
     * Reloads page 1 in whatever mode was last used, so a pull-to-refresh after a search keeps its
     * filters.
     */
    public void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(loadCurrent);

    }

    public void removeData() {
        // With 5 rows and currentPosition 1, the remaining 4 rows get notifyItemRangeChanged(1,
        // 3), which rebinds the rows that moved up. An emptied list instead reloads page 1, so the
        // retry view or fresh data appears.
        mPerson.remove(currentPosition);
        if (mPerson.isEmpty()) {
            refreshData();
        } else {
            adapter.notifyItemRemoved(currentPosition);
            adapter.notifyItemRangeChanged(currentPosition, mPerson.size() - currentPosition);
        }
    }

    /**
     * 未审核的采购订单数据
     */
    private void getSellOrder(int status) {
        switch (status) {
            // -1 is handled the same as LOAD_DEFAULT.
            case -1:
            case LOAD_DEFAULT:
                KLog.e(UnCheckPurchaseFragment.class, "exception", "default");
                // Clearing only on a mode change keeps the page and filters when paging within one
                // mode.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }
                break;
            case LOAD_TJ_SEARCH:
                KLog.e(UnCheckPurchaseFragment.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", searchKeyWord);

                // Throws IndexOutOfBoundsException if listResult has fewer than four entries.
                map.put("fempidname", listResult.get(3));
                map.put("fbillno", "");
                map.put("fname", listResult.get(2));
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                break;
        }

        // These keys are written after the mode branch on every request, so page, status and user
        // always match the current call even when map was not cleared.
        map.put("fstatus", "0");
        map.put("limit", "10");
        map.put("page", mPageNum);
        map.put("sort", sequence);
        map.put("objid", "70000071");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(UnCheckPurchaseFragment.class,"exception",String.format("%s-", jsonObject.toString()));

        // A refresh drops a page still pending, so its reply cannot clear the list after the refresh.
        if (isRefresh && loadDisposable != null) loadDisposable.dispose();
        // The Disposable is kept so that the next refresh can cancel this request.
        loadDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(UnCheckPurchaseFragment.class, "exception", s);
                    succSellOrder(s);
                }, throwable -> {
                    KLog.e(UnCheckPurchaseFragment.class, "exception", throwable.getMessage());

                    erroSellOrder(throwable);
                });
    }


    private void succSellOrder(String infos) {
        // The spinner is stopped first so that it also stops on every early return below.
        stopRefresh();
        if (infos == null || infos.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        Map map = JSON.parseObject(infos);
        // The reply is first read as a generic map; "code" must be present and an integer, or the
        // cast and unboxing throw.
        int code = (Integer) map.get("code");
        if (200 != code) {
            UIUtils.showToastDefault((String) map.get("message"));
            // A non-200 code rolls back a failed load-more page.
            failLoadMore();
            return;
        }


        PurchaseOrder02Bean purchaseOrderBean = JSON.parseObject(infos, PurchaseOrder02Bean.class);
        if (purchaseOrderBean.code != 200) {
            UIUtils.showToastDefault(purchaseOrderBean.message);
        } else {
            List<PurchaseOrder02Bean.ResultBean.OrderBean> orders = purchaseOrderBean.result.order;
            if (isRefresh) {
                // Rows are cleared only when a refresh reply arrives, so the old list stays
                // visible while the request runs.
                mPerson.clear();
                isRefresh = false;
            }
            //注意，此处只允许用成员变量的值进行判断
            if (mPerson.isEmpty()) {
                // Content is shown for an empty list, and the retry overlay replaces it when this
                // page is also empty.
                stateView.showContent();
                if (orders.isEmpty()) {
                    stateView.showRetry();
                    adapter.notifyDataSetChanged();
                }
            }
            if (!orders.isEmpty()) {
                KLog.e(UnCheckPurchaseFragment.class, "exception", loadCurrent);
                // Merging through HashSets drops duplicates by OrderBean equals/hashCode. The
                // resulting list keeps the loaded items first, then new items in the server's order.
                HashSet hashSet = new LinkedHashSet(orders);
                HashSet mergedSet = new LinkedHashSet(mPerson);
                mergedSet.addAll(hashSet);
                // mergedSet already holds the current items, so replace rather than append
                mPerson.clear();
                mPerson.addAll(new ArrayList<PurchaseOrder02Bean.ResultBean.OrderBean>(mergedSet));
                adapter.notifyDataSetChanged();
            }

            // A full page of exactly 10, matching "limit", means more may follow. Fewer ends
            // load-more. With 23 orders, pages return 10, 10 and 3, and the third ends it. With
            // exactly 20, a third request returns nothing and ends it.
            if (orders.size() == 10) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
            // The total is recomputed over the whole merged list, not just the new page.
            setTotalPrice(mPerson);
        }
    }

    private void setTotalPrice(List<PurchaseOrder02Bean.ResultBean.OrderBean> order) {
        // Reset on each call, so totals never carry over from an earlier list.
        bigDecimal = BigDecimal.ZERO;
        if (booValue) {
            if (order != null && !order.isEmpty()) {
                for (PurchaseOrder02Bean.ResultBean.OrderBean bean : order) {
                    // Each FAllAmount is normalised by getPriceBigDecimal before being added as an
                    // exact BigDecimal.
                    bigDecimal = bigDecimal.add(new BigDecimal(UIUtils.getPriceBigDecimal(bean.FAllAmount)));
                }
            }

            tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(bigDecimal)));

        } else {
            // With prices hidden, only a masked total is shown.
            tvTotal.setText("合计 : ***");

        }
    }

    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        UIUtils.showToastDefault(throwable.getMessage());
        failLoadMore();

    }

    private void failLoadMore() {
        // Only a failed appended page rolls back. If page 3 fails, mPageNum returns to 2, so the
        // next load-more asks for page 3 again.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        // Cleared in all cases, so a later load-more reply after a failed refresh appends instead
        // of clearing the list.
        isRefresh = false;
    }

    private void stopRefresh() {
        // The check skips setRefreshing when no pull-to-refresh is in progress, as with load-more
        // replies.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
