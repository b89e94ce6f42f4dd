/*
 * Shows unapproved sale orders (fstatus "0") in a paged list, fetched by a JSON POST ten at a
 * time, with pull-to-refresh, load-more and a filtered mode fed by refreshData(list). Every
 * request is built in the shared map: the mode in loadCurrent decides which filter keys it holds,
 * and mPageNum and isRefresh decide whether a reply replaces mPerson or is merged into it. Replies
 * are merged without duplicates and their totals are added to a running BigDecimal. A long-press
 * stores the row position for removeData and hands the order id to the host activity.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class UnCheckSellFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Default mode sends only the common keys; LOAD_TJ_SEARCH also sends the filter values taken
     * from listResult.
     */
    private static final int LOAD_DEFAULT = 0;
    private static final int LOAD_TJ_SEARCH = 2;
    private SellParentActivity mContext;
    /**
     * Mode the map was last built for; a mode change clears the map and resets the page.
     */
    private int loadCurrent = LOAD_DEFAULT;
    private TextView tvTotal;
    private RecyclerView rvOrder;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout flContent;
    private StateView stateView;
    private SellOrderAdater adapter;
    /**
     * The adapter is built on this same list, so each change to it is followed by a notify call.
     */
    private List<SellOrder02Bean.ResultBean.OrderBean> mPerson = new ArrayList<>();
    /**
     * One-based page number sent as "page".
     */
    private int mPageNum;
    /**
     * When true, the next successful reply replaces the list and resets the running total instead
     * of appending.
     */
    private boolean isRefresh;
    private Disposable loadDisposable;
    /**
     * Set on long-press and read by removeData.
     */
    private int currentPosition;
    private Map<String, Object> map = new HashMap<>();
    /**
     * Filter values by index: 0 start time, 1 end time, 2 customer name, 3 salesperson; filter
     * mode needs at least four entries.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    /**
     * Sent as "sort"; nothing here reassigns it.
     */
    private int sequence = 2;
    /**
     * Read once per view creation; when false, totals are neither summed nor shown.
     */
    private boolean booValue;
    /**
     * Running total of totalMoney over the loaded pages.
     */
    private BigDecimal bigDecimal = BigDecimal.ZERO;
    private String searchKeyWord = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the host to be a SellParentActivity, or it throws ClassCastException.
        mContext = (SellParentActivity) getActivity();
        booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE");
        View view = View.inflate(mContext, R.layout.uncheck_sell_fragment_layout, null);
        // initView must run first because it creates the adapter that initData fills and
        // initListener binds to.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        flContent = (FrameLayout) view.findViewById(R.id.fl_p191_root);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sw_p191_refresh);
        rvOrder = (RecyclerView) view.findViewById(R.id.rv_p191_order);
        tvTotal = (TextView) view.findViewById(R.id.tv_p191_total);
        // The retry layout (empty_data) is what is shown when the first page comes back empty;
        // tapping it refreshes.
        stateView = StateView.inject(flContent);
        stateView.setRetryResource(R.layout.empty_data);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        rvOrder.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        adapter = new SellOrderAdater(R.layout.sell_order_item_layout, mPerson);
        // Reaching the end of the list calls onLoadMore on this fragment.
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
                // The cast requires the order bean to be Serializable to travel in the intent.
                intent.putExtra("SINGLE_ORDER_DATA", (Serializable) mPerson.get(position));
                baseStartActivity(mContext, intent);
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Saved so that removeData later removes this same row.
                currentPosition = position;
                SellOrder02Bean.ResultBean.OrderBean orderBean = mPerson.get(position);
                //已审核的单据需先反审才能删除
                if (1 == orderBean.FStatus) {
                    UIUtils.showToastDefault("请先反审");
                } else {
                    // The order's FInterID goes to the host as a string; approved orders (FStatus
                    // 1) stop at the toast.
                    mContext.deletePermissionHttp(0, String.valueOf(orderBean.FInterID));
                }
                // Returning true consumes the long-press, so the plain click handler does not also
                // fire.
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
                // Each vertical scroll delta is passed to the host activity.
                mContext.changeArea(dy);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; failLoadMore moves it back if the request
        // fails.
        mPageNum++;
        getSellOrder(loadCurrent);
    }

    /**
     * Copies the filter values and loads page 1 in filter mode.
     */
    public void refreshData(ArrayList<String> resultList) {
        listResult.clear();
        listResult.addAll(resultList);
        mPageNum = 1;
        isRefresh = true;
        getSellOrder(LOAD_TJ_SEARCH);
    }

    public void refreshData() {
        mPageNum = 1;
        isRefresh = true;
        // Reloads page 1 in whatever mode is current, so a pull-to-refresh after a filter search
        // keeps the filter.
        getSellOrder(loadCurrent);
    }

    //删除单据
    public void removeData() {
        // When this removes the last row, a full refresh runs so the empty view and total are
        // rebuilt; otherwise the later rows are rebound so their positions stay correct.
        mPerson.remove(currentPosition);
        if (mPerson.isEmpty()) {
            refreshData();
        } else {
            adapter.notifyItemRemoved(currentPosition);
            adapter.notifyItemRangeChanged(currentPosition, (mPerson.size() - currentPosition));
        }
    }

    /**
     * Any state other than 0, -1 and 2 leaves the map as it is and adds only the common keys.
     */
    private void getSellOrder(int state) {
        switch (state) {
            case LOAD_DEFAULT:
            case -1:
                KLog.e(UnCheckSellFragment.class, "exception", "default");
                // Switching mode drops the old keys and resets the page. Staying in a mode keeps
                // the map, and the keys below overwrite their old values.
                if (loadCurrent != LOAD_DEFAULT) {
                    loadCurrent = LOAD_DEFAULT;
                    map.clear();
                    mPageNum = 1;
                }
                break;
            case LOAD_TJ_SEARCH:
                KLog.e(UnCheckSellFragment.class, "exception", "tj");
                if (LOAD_TJ_SEARCH != loadCurrent) {
                    loadCurrent = LOAD_TJ_SEARCH;
                    map.clear();
                    mPageNum = 1;
                }
                //关键词
                map.put("keyword", searchKeyWord);
                //业务员
                map.put("fempidname", listResult.get(3));
                //单号
                map.put("fbillno", "");
                //客户名称
                map.put("fname", listResult.get(2));
                //起始时间
                map.put("start_time", listResult.get(0));
                //结束时间
                map.put("end_time", listResult.get(1));
                break;
            default:
                break;
        }
        //未审核
        map.put("fstatus", "0");
        map.put("limit", "10");
        map.put("page", mPageNum);
        map.put("sort", sequence);
        //销售订单id
        map.put("objid", "70000081");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("loginid", UIUtils.getUserBean().FUserID);
        // The map is serialized with org.json and posted as the JSON body.
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(UnCheckSellFragment.class, "exception", String.format("%s-", jsonObject.toString()));
        // A refresh drops a page still pending, so its reply cannot clear the list after the refresh.
        if (isRefresh && loadDisposable != null) loadDisposable.dispose();
        loadDisposable = RxHttp.postJson(UIUtils.getHttpUrl("/api/saleOrder/commonData")).addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(UnCheckSellFragment.class, "exception", s);
                    succSellOrder(s);
                }, throwable -> {
                    KLog.e(UnCheckSellFragment.class, "exception", throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }

    private void succSellOrder(String json) {
        stopRefresh();
        // A loose parse runs first to read code and message before mapping to SellOrder02Bean.
        Map<String, Object> mapBean = JSON.parseObject(json);
        int returnCode = (int) mapBean.get("code");
        if (200 != returnCode) {
            //失败
            UIUtils.showToastDefault((String) mapBean.get("message"));
            // Adding zero leaves the running total unchanged and only redraws it.
            setTotalPrice(0.0);
            failLoadMore();
            return;
        }
        //成功
        SellOrder02Bean sellOrder02Bean = JSON.parseObject(json, SellOrder02Bean.class);
        if (sellOrder02Bean.code == 200) {
            List<SellOrder02Bean.ResultBean.OrderBean> resultBeans = sellOrder02Bean.result.order;
            //刷新
            if (isRefresh) {
                mPerson.clear();
                isRefresh = false;
                bigDecimal = BigDecimal.ZERO;
            }
            //第一次请求
            if (mPerson.isEmpty()) {
                stateView.showContent();
                if (resultBeans.isEmpty()) {
                    stateView.showRetry();
                    adapter.notifyDataSetChanged();
                }
            }
            //有更多数据
            if (!resultBeans.isEmpty()) {
                KLog.e(UnCheckSellFragment.class, "exception", loadCurrent);
                //去重
                Set<SellOrder02Bean.ResultBean.OrderBean> set = new LinkedHashSet<>(resultBeans);
                Set<SellOrder02Bean.ResultBean.OrderBean> pSet = new LinkedHashSet<>(mPerson);
                pSet.addAll(set);
                mPerson.clear();
                mPerson.addAll(new ArrayList<>(pSet));
                adapter.notifyDataSetChanged();
                //设置合计
                setTotalPrice(sellOrder02Bean.result.totalMoney);
            } else {
                //设置合计
                setTotalPrice(0.0);
            }
            //判断销售订单数量是否是10
            if (resultBeans.size() == 10) {
                adapter.getLoadMoreModule().loadMoreComplete();
            } else {
                adapter.getLoadMoreModule().loadMoreEnd();
            }
        } else {
            UIUtils.showToastDefault(sellOrder02Bean.message);
        }
    }

    private void setTotalPrice(double totalPrice) {
        if (booValue) {
            // Building the value from String.valueOf keeps 0.1 as 0.1 rather than its binary
            // double expansion.
            BigDecimal totalBigDeci = new BigDecimal(String.valueOf(totalPrice));
            bigDecimal = bigDecimal.add(totalBigDeci);
            tvTotal.setText(String.format("合计 : ¥%s", UIUtils.getTotalBigDecimal(bigDecimal)));
        } else {
            tvTotal.setText("合计 : ");
        }
    }

    /**
     * Network or parse failures take the same rollback path as a non-200 code.
     */
    private void erroSellOrder(Throwable throwable) {
        stopRefresh();
        UIUtils.showToastDefault(throwable.getMessage());
        failLoadMore();
    }

    /**
     * Only a load-more (page above 1) is rolled back and marked failed, so the same page is asked
     * for again. A failed first page just clears isRefresh, and the next successful reply then
     * appends.
     */
    private void failLoadMore() {
        if (mPageNum > 1) {
            mPageNum--;
            adapter.getLoadMoreModule().loadMoreFail();
        }
        isRefresh = false;
    }

    /**
     * Stops the pull-to-refresh spinner if it is showing.
     */
    private void stopRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
