/*
 * Shows a paged list of purchase orders fetched from the server, with pull-to-refresh, load-more,
 * an empty/retry view and a total of the listed amounts. Every load goes through getSellOrder,
 * which builds the request map for either the default mode or the filtered search mode and posts
 * it. succSellOrder merges the reply into mPerson, the list the adapter displays, and failLoadMore
 * steps the page back after a failed load-more. isRefresh, mPageNum and loadCurrent are shared
 * between these steps: a refresh sets page 1 and isRefresh, and the old rows are cleared only when
 * the reply arrives. Long presses pass deletes to the host activity and record the row that
 * removeData later drops.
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

/**
 * The fragment is registered as the adapter's load-more listener in initView, so reaching the end
 * of the list calls onLoadMore.
 */
public class CheckPurchaseFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Mode of the last request, either LOAD_DEFAULT or LOAD_TJ_SEARCH; onLoadMore and the
     * no-argument refreshData reuse it, so a filtered search keeps its filter across later pages
     * and pull-to-refresh.
     */
    private int loadCurrent = LOAD_DEFAULT;
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_TJ_SEARCH = 2;
    private StateView stateView;
    private TextView tvTotal;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout flContent;
    private RecyclerView rvOrder;
    /**
     * currentPosition is the row of the last long press, read later by removeData; mPageNum is the
     * 1-based page sent as "page".
     */
    private int currentPosition, mPageNum;
    /**
     * Set before a page-1 request so the reply replaces rows instead of appending; cleared by the
     * reply or by an error.
     */
    private boolean isRefresh;
    private Disposable loadDisposable;
    private PurchaseOrderAdater adapter;
    /**
     * Handed to the adapter in initView, so each change to it here is followed by a notify call on
     * the adapter.
     */
    private List<PurchaseOrder02Bean.ResultBean.OrderBean> mPerson = new ArrayList<>();
    /**
     * Request body reused across calls; it is cleared only when the mode changes, so filter keys
     * stay in it while in search mode.
     */
    private Map<String, Object> map = new HashMap<>();
    private PurchaseParentActivity mContext;
    private boolean booValue;
    /**
     * Filter values from refreshData(ArrayList): index 0 start time, 1 end time, 2 fname, 3
     * fempidname.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    private int sequence = 2;
    private BigDecimal bigDecimal = BigDecimal.ZERO;

    private String searchKeyWord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a PurchaseParentActivity or this cast throws; long presses and scrolls
        // call into it.
        mContext = (PurchaseParentActivity) getContext();
        booValue = UIUtils.getBooValue("KEY_PURCHASE_PRICE_VISIABLE");
        View mFragmentView = View.inflate(mContext, R.layout.check_purchase_fragment_layout, null);
        initView(mFragmentView);
        // Starts the first request, page 1 in default mode, before the listeners are attached.
        initData();
        initListener();
        return mFragmentView;
    }

    private void initView(View mFragmentView) {

        flContent = mFragmentView.findViewById(R.id.fl_p187_root);
        refreshLayout = mFragmentView.findViewById(R.id.sw_p187_refresh);
        rvOrder = mFragmentView.findViewById(R.id.rv_p187_order);
        tvTotal = mFragmentView.findViewById(R.id.tv_p187_total);

        // StateView covers the content frame; its retry layout is the empty-data view shown when a
        // reply has no orders.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        //刷新颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));

        //下单信息列表
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new PurchaseOrderAdater(R.layout.sell_order_item_layout, mPerson);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        rvOrder.setAdapter(adapter);

    }

    private void initData() {
        refreshData();
    }

    private void initListener() {

        //retry
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Tapping the empty view reloads page 1 in the current mode.
                refreshData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        //item点击
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent mIntent = new Intent(mContext, PurchaseOrderDetailActivity.class);
                // The row bean is passed whole as an extra, so the bean class must implement
                // Serializable or this cast throws.
                mIntent.putExtra("SINGLE_ORDER_DATA", (Serializable) mPerson.get(position));
                baseStartActivity(mContext, mIntent);
            }
        });

        //item长按点击
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Kept for removeData, which has no position argument of its own.
                currentPosition = position;
                PurchaseOrder02Bean.ResultBean.OrderBean mBean = mPerson.get(position);
                // Rows with FStatus 1 only get a toast; other rows send 2 and the row's FInterID
                // as text to the host activity.
                if (1 == mBean.FStatus) {
                    UIUtils.showToastDefault("请先反审");
                } else {
                    mContext.deletePermissionHttp(2, mBean.FInterID + "");
                }
                // Returning true marks the long press as handled.
                return true;
            }
        });

        //itemchild 条目点击动作
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        rvOrder.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each vertical scroll delta goes to the host, positive when moving toward the end
                // of the list and negative when moving back.
                mContext.changeArea(dy);
            }
        });

    }


    @Override
    public void onLoadMore() {
        // Asks for the next page in the current mode; if it fails, failLoadMore steps mPageNum
        // back so the next load-more asks for the same page again.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    //type=2，筛选更新
    public void refreshData(ArrayList<String> stringList) {
        // The filters are copied before getSellOrder reads them by index.
        listResult.clear();
        listResult.addAll(stringList);
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(LOAD_TJ_SEARCH);
    }

    public void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        // Uses loadCurrent, so after a filtered search this refresh keeps the filter.
        getSellOrder(loadCurrent);
    }


    public void removeData() {
        // Removes the row last long-pressed; if that was the only row left, a full page-1 reload
        // takes the place of the item animation.
        mPerson.remove(currentPosition);
        if (mPerson.isEmpty()) {
            refreshData();
        } else {
            // Example: with 5 rows, removing position 1 leaves 4, so rows 1 to 3 are rebound with
            // their new positions.
            adapter.notifyItemRemoved(currentPosition);
            //注解：当删除单条数据后可能会出现删除该条后一条数据并没有刷新，需要我们添加 notifyItemRangeChanged方法。该方法是刷新移除数据和下一条数据的位置关系
            adapter.notifyItemRangeChanged(currentPosition, mPerson.size() - currentPosition);
        }
    }


    private void getSellOrder(int current) {

        // -1 is handled like the default mode; any other value adds no mode keys and goes straight
        // to the common ones.
        switch (current) {
            case -1:
            case LOAD_DEFAULT:
                KLog.e(CheckPurchaseFragment.class, "exception", "default");
                // Switching back from search clears the filter keys and restarts at page 1;
                // staying in default mode keeps the page the caller set.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }

                break;

            case LOAD_TJ_SEARCH:
                KLog.e(CheckPurchaseFragment.class, "exception", "tj");
                // Entering search mode from default starts over with an empty map and page 1.
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", searchKeyWord);
                // Reads indexes 0 to 3, so fewer than four filter entries throws
                // IndexOutOfBoundsException.
                map.put("fempidname", listResult.get(3));
                map.put("fbillno", "");
                map.put("fname", listResult.get(2));
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                break;
            default:
        }

        // Sent in every mode; the limit of 10 matches the full-page check in succSellOrder.
        map.put("fstatus", "1");
        map.put("limit", "10");
        // Written after the switch so a page reset there is the one sent.
        map.put("page", mPageNum);
        map.put("sort", sequence);
        map.put("objid", "70000071");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);

        // org.json turns the map into the JSON body posted below.
        JSONObject jsonMap = new JSONObject(map);
        KLog.e(CheckPurchaseFragment.class, "exception", String.format("%s-", jsonMap.toString()));

        // RxLife.toMain runs both callbacks on the main thread, where the views are touched, and
        // ends the request with the fragment's lifecycle.
        // A refresh drops a page still pending, so its reply cannot clear the list after the refresh.
        if (isRefresh && loadDisposable != null) loadDisposable.dispose();
        loadDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData"))
                .addAll(jsonMap.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(CheckPurchaseFragment.class, "exception", s);
                            succSellOrder(s);
                        },
                        t -> {
                            KLog.e(CheckPurchaseFragment.class, "exception", t.getMessage());
                            erroSellOrder(t);
                        }
                );

    }

    private void succSellOrder(String sellOrder) {

        // The spinner is stopped before any check, so it stops on each return path below.
        stopRefresh();
        if (sellOrder == null || sellOrder.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }

        // The reply is first read as a generic map, so a non-200 code shows the server message
        // without mapping to the bean.
        Map map = JSON.parseObject(sellOrder);
        int code = (int) map.get("code");
        if (200 != code) {
            UIUtils.showToastDefault((String) map.get("message"));
            // Runs before isRefresh is cleared, because failLoadMore acts only when isRefresh is
            // false; a failed refresh therefore keeps page 1.
            failLoadMore();
            isRefresh = false;
            return;
        }

        PurchaseOrder02Bean mPurchase02OrderBean = JSON.parseObject(sellOrder, PurchaseOrder02Bean.class);
        if (mPurchase02OrderBean.code != 200) {
            UIUtils.showToastDefault(mPurchase02OrderBean.message);
            return;
        }

        List<PurchaseOrder02Bean.ResultBean.OrderBean> order = mPurchase02OrderBean.result.order;
        // Old rows stay on screen until a refresh reply arrives and are dropped only here.
        if (isRefresh) {
            mPerson.clear();
            isRefresh = false;
        }

        // With no rows listed, the empty view replaces the content when the page has no orders,
        // and the content is shown otherwise.
        if (mPerson.isEmpty()) {
            stateView.showContent();
            if (order.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }
        }

        if (!order.isEmpty()) {
            KLog.e(CheckPurchaseFragment.class, "exception", loadCurrent);
            // LinkedHashSet keeps existing rows first, then new ones, and a row equal by the
            // bean's equals to one already listed is kept once; a row that page 1 and page 2 both
            // return appears a single time.
            HashSet<PurchaseOrder02Bean.ResultBean.OrderBean> newSet = new LinkedHashSet<>(order);
            HashSet<PurchaseOrder02Bean.ResultBean.OrderBean> oldSet = new LinkedHashSet<>(mPerson);
            oldSet.addAll(newSet);
            // the merged set already holds the current items
            mPerson.clear();
            mPerson.addAll(new ArrayList<>(oldSet));
            adapter.notifyDataSetChanged();
        }

        //判断是否还有数据可以拉取
        if (order.size() == 10) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd();
        }

        // The total is rebuilt from every listed row after each successful reply.
        setTotalPrice(mPerson);

    }

    private void setTotalPrice(List<PurchaseOrder02Bean.ResultBean.OrderBean> orderBeans) {
        // Reset on each call so rows counted by an earlier call are not added twice.
        bigDecimal = BigDecimal.ZERO;
        if (booValue) {
            if (orderBeans != null && !orderBeans.isEmpty()) {
                for (PurchaseOrder02Bean.ResultBean.OrderBean mBean : orderBeans) {
                    // Example: two rows whose amounts convert to 12.5 and 7.5 give 20.0, which
                    // getTotalBigDecimal then formats for display.
                    bigDecimal = bigDecimal.add(new BigDecimal(UIUtils.getPriceBigDecimal(mBean.FAllAmount)));
                }
            }
            tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(bigDecimal)));
        } else {
            // When the flag is off the amount is masked.
            tvTotal.setText("合计 : ***");
        }
    }

    /**
     * Rows are left as they were; isRefresh is cleared.
     */
    private void erroSellOrder(Throwable t) {
        // failLoadMore runs while isRefresh still holds its value, so only a failed load-more
        // steps the page back.
        stopRefresh();
        failLoadMore();
        isRefresh = false;
        UIUtils.showToastDefault(t.getMessage());
    }

    private void failLoadMore() {
        // Example: load-more for page 3 fails, mPageNum goes back to 2 and the load-more is marked
        // failed; a refresh or page 1 is left as it is.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
    }

    private void stopRefresh() {
        // Load-more replies also come through here, so the spinner is turned off only when it is
        // on.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
