/*
 * Shows a paged list of sales orders from the server, with pull-to-refresh, load-more, an
 * empty/retry view and a running total. getSellOrder builds a request map for the default or
 * filtered search mode and posts it. succSellOrder merges each reply into mPerson, the adapter's
 * list, and adds the reply's totalMoney to the sum kept in bigDecimal. A refresh sets page 1 and
 * isRefresh, and the reply then clears both the rows and the sum; a failed load-more steps the
 * page back through failLoadMore. Long presses pass deletes to the host activity and record the
 * row that removeData later drops.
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
 * The fragment is the adapter's load-more listener, so reaching the end of the list calls
 * onLoadMore.
 */
public class CheckSellFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Mode of the last request; onLoadMore and the no-argument refreshData reuse it, so a filtered
     * search stays filtered across pages and pull-to-refresh.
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
     * currentPosition is the last long-pressed row, read by removeData; mPageNum is the 1-based
     * page sent as "page".
     */
    private int currentPosition, mPageNum;
    /**
     * Makes the next reply replace rows and the sum instead of adding to them.
     */
    private boolean isRefresh;
    private Disposable loadDisposable;
    private SellOrderAdater adapter;
    private List<SellOrder02Bean.ResultBean.OrderBean> mPerson = new ArrayList<>();
    /**
     * Reused between requests and cleared only on a mode change, so filter keys persist while
     * searching.
     */
    private Map<String, Object> map = new HashMap<>();
    private SellParentActivity mContext;
    private boolean booValue;
    /**
     * Filter values by index: 0 start time, 1 end time, 2 fname, 3 fempidname.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    private int sequence = 2;
    /**
     * Running sum of each reply's totalMoney since the last refresh.
     */
    private BigDecimal bigDecimal = BigDecimal.ZERO;

    private String searchKeyWord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a SellParentActivity or this cast throws.
        mContext = (SellParentActivity) getActivity();
        booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE");
        View mFragmentView = View.inflate(mContext, R.layout.check_sell_fragment_layout, null);
        initView(mFragmentView);
        // Sends the first request, page 1 in default mode.
        initData();
        initListener();
        return mFragmentView;
    }

    private void initView(View mFragmentView) {

        flContent = mFragmentView.findViewById(R.id.fl_p192_root);
        refreshLayout = mFragmentView.findViewById(R.id.sw_p192_refresh);
        rvOrder = mFragmentView.findViewById(R.id.rv_p192_order);
        tvTotal = mFragmentView.findViewById(R.id.tv_p192_total);

        // The retry layout is the empty-data view shown when the list has no orders.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        //刷新颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));

        //下单信息列表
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

        //retry
        stateView.setOnRetryClickListener(new StateView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Reloads page 1 in the current mode from the empty view.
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
                Intent mIntent = new Intent(mContext, SellOrderDetailActivity.class);
                // The row bean is the whole extra, so it must implement Serializable or this cast
                // throws.
                mIntent.putExtra("SINGLE_ORDER_DATA", (Serializable) mPerson.get(position));
                baseStartActivity(mContext, mIntent);
            }
        });

        //item长按点击
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                currentPosition = position;
                SellOrder02Bean.ResultBean.OrderBean mBean = mPerson.get(position);
                // Rows with FStatus 1 only get a toast; other rows send 0 and the FInterID as text
                // to the host.
                if (1 == mBean.FStatus) {
                    UIUtils.showToastDefault("请先反审");
                } else {
                    mContext.deletePermissionHttp(0, mBean.FInterID + "");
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
                 // The host gets every vertical scroll delta.
                 mContext.changeArea(dy);
            }
        });

    }


    @Override
    public void onLoadMore() {
        // A failed load-more is stepped back in failLoadMore, so the same page is asked for again
        // next time.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    //type=2，筛选更新
    public void refreshData(ArrayList<String> stringList) {
        // Copied before getSellOrder reads them by index.
        listResult.clear();
        listResult.addAll(stringList);
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(LOAD_TJ_SEARCH);
    }

    public void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        // loadCurrent keeps an active filter on pull-to-refresh.
        getSellOrder(loadCurrent);
    }


    public void removeData() {
        // Drops the long-pressed row; an emptied list is reloaded from page 1 instead. The sum in
        // bigDecimal is not changed here.
        mPerson.remove(currentPosition);
        if (mPerson.isEmpty()) {
            refreshData();
        } else {
            // Example: 3 rows, remove position 0, so rows 0 to 1 are rebound.
            adapter.notifyItemRemoved(currentPosition);
            //注解：当删除单条数据后可能会出现删除该条后一条数据并没有刷新，需要我们添加 notifyItemRangeChanged方法。该方法是刷新移除数据和下一条数据的位置关系
            adapter.notifyItemRangeChanged(currentPosition, mPerson.size() - currentPosition);
        }
    }


    private void getSellOrder(int current) {

        // -1 takes the default path; other unknown values add only the common keys.
        switch (current) {
            case -1:
            case LOAD_DEFAULT:
                KLog.e(CheckSellFragment.class, "exception", "default");
                // Leaving search mode clears the filter keys and restarts at page 1.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }

                break;

            case LOAD_TJ_SEARCH:
                KLog.e(CheckSellFragment.class, "exception", "tj");
                // Entering search mode resets the map and page; later search pages keep both.
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }

                map.put("keyword", searchKeyWord);
                // Fewer than four filter entries throws IndexOutOfBoundsException here.
                map.put("fempidname", listResult.get(3));
                map.put("fbillno", "");
                map.put("fname", listResult.get(2));
                map.put("start_time", listResult.get(0));
                map.put("end_time", listResult.get(1));
                break;
            default:
        }

        // Common keys for every mode; the limit of 10 pairs with the full-page check after the
        // reply.
        map.put("fstatus", "1");
        map.put("limit", "10");
        // Set after the switch so any page reset above is what gets sent.
        map.put("page", mPageNum);
        map.put("sort", sequence);
        map.put("objid", "70000081");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);

        // The map becomes the JSON body of the post below.
        JSONObject jsonMap = new JSONObject(map);
        KLog.e(CheckSellFragment.class, "exception", String.format("%s-", jsonMap.toString()));

        // A refresh drops a page still pending, so its reply cannot clear the list after the refresh.
        if (isRefresh && loadDisposable != null) loadDisposable.dispose();
        loadDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData"))
                .addAll(jsonMap.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(
                        s -> {
                            KLog.e(CheckSellFragment.class, "exception", s);
                            succSellOrder(s);
                        },
                        t -> {
                            KLog.e(CheckSellFragment.class, "exception", t.getMessage());
                            erroSellOrder(t);
                        }
                );

    }

    private void succSellOrder(String sellOrder) {

        // Stops the spinner before any early return.
        stopRefresh();
        // Checked as a generic map first so an error reply shows its message before any bean
        // mapping.
        Map map = JSON.parseObject(sellOrder);
        int code = (int) map.get("code");
        if (200 != code) {
            UIUtils.showToastDefault((String) map.get("message"));
            // Called while isRefresh still holds its value, so only a failed load-more rolls the
            // page back.
            failLoadMore();
            isRefresh = false;
            // Adds zero, which redraws the current sum unchanged.
            setTotalPrice(0);
            return;
        }

        SellOrder02Bean mSellOrder02Bean = JSON.parseObject(sellOrder, SellOrder02Bean.class);
        if (mSellOrder02Bean.code != 200) {
            UIUtils.showToastDefault(mSellOrder02Bean.message);
            return;
        }

        List<SellOrder02Bean.ResultBean.OrderBean> order = mSellOrder02Bean.result.order;
        // Rows and the sum both restart only once a refresh reply has arrived.
        if (isRefresh) {
            mPerson.clear();
            isRefresh = false;
            bigDecimal = BigDecimal.ZERO;
        }

        // An empty list shows the empty view if this page has no orders, else the content.
        if (mPerson.isEmpty()) {
            stateView.showContent();
            if (order.isEmpty()) {
                stateView.showRetry();
                adapter.notifyDataSetChanged();
            }
        }

        if (!order.isEmpty()) {
            KLog.e(CheckSellFragment.class, "exception", loadCurrent);
            // Existing rows stay first and a row equal by the bean's equals to one already listed
            // is added once.
            HashSet<SellOrder02Bean.ResultBean.OrderBean> newSet = new LinkedHashSet<>(order);
            HashSet<SellOrder02Bean.ResultBean.OrderBean> oldSet = new LinkedHashSet<>(mPerson);
            oldSet.addAll(newSet);
            // the merged set already holds the current items
            mPerson.clear();
            mPerson.addAll(new ArrayList<>(oldSet));
            adapter.notifyDataSetChanged();
            // Adds this reply's total; example: replies with 100.5 and 50.25 show 150.75.
            setTotalPrice(mSellOrder02Bean.result.totalMoney);
        } else {
            setTotalPrice(0);
        }

        //判断是否还有数据可以拉取
        if (order.size() == 10) {
            adapter.getLoadMoreModule().loadMoreComplete();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd();
        }

    }

    private void setTotalPrice(double totalMoney) {
        if (booValue) {
            // String.valueOf gives the short decimal text of the double, so 0.1 becomes 0.1 rather
            // than its full binary expansion.
            BigDecimal mB = new BigDecimal(String.valueOf(totalMoney));
            bigDecimal = bigDecimal.add(mB);
            tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(bigDecimal)));
        } else {
            // With the flag off no amount is shown at all.
            tvTotal.setText("合计 : ");
        }
    }

    /**
     * Rows and the sum are left as they were; isRefresh is cleared.
     */
    private void erroSellOrder(Throwable t) {
        // Leaves isRefresh set until failLoadMore has run, so a failed refresh keeps page 1.
        stopRefresh();
        failLoadMore();
        isRefresh = false;
        UIUtils.showToastDefault(t.getMessage());
    }

    private void failLoadMore() {
        // Example: page 4 fails to load, mPageNum returns to 3 and the load-more is marked failed.
        if (!isRefresh && mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
    }

    private void stopRefresh() {
        // Turns the spinner off only when a pull-to-refresh started it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
