/*
 * Shows one sales order passed in through the intent, loads its goods rows from the server and
 * lets the user edit, save, check or uncheck the order. initView reads the order and binds the
 * list to mSelect, initData starts the detail request and fills the header fields, and
 * initListener wires the buttons. Loaded entries, goods returned from GoodsListActivity and
 * removed rows all change mSelect, which both the list and saveHttp use, and each change resets
 * the total. Save, check and uncheck first ask the server for the user's permission through
 * getPermission. Only a code 200 answer goes on to saveHttp or orderStateChangeHttp, and
 * orderDetailBean.FStatus decides which of these actions a button may start.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.SellOrderDetailGoodsAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.AddNew02SellOrderBean;
import com.MibeNex.app.bean.SellOrderBean;
import com.MibeNex.app.bean.SellOrderDetailBean;
import com.MibeNex.app.ui.fragment.OrderFragment;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.rxjava.rxlife.RxLife;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rxhttp.RxHttp;

public class SellOutDetailActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvNum;
    private TextView tvDate;
    private TextView tvSellName;
    private TextView tvClient;
    private RecyclerView rvGoods;
    private TextView tvTotalPrice;
    private TextView tvOther;
    private TextView tvMakeName;
    private TextView tvMakeTime;
    private TextView tvState;
    private TextView tvSave;
    private TextView tvCheck;
    private TextView tvUnCheck;
    private LinearLayout llAdd;
    /**
     * The order passed in under SINGLE_ORDER_DATA. Its FInterID keys the detail and status
     * requests, and its FStatus gates adding and removing goods and the three action buttons.
     */
    private SellOrderBean.ResultBean.OrderBean orderDetailBean;
    /**
     * Raw entries from the detail response are kept here, while the screen and the save request
     * use mSelect.
     */
    private List<SellOrderDetailBean.ResultBean.EntryBean> mGoods = new ArrayList<>();
    /**
     * Goods rows shown by the adapter and sent by saveHttp. The adapter is given this same list,
     * so every change made to it here is followed by a notify call.
     */
    private List<AddNew02SellOrderBean> mSelect = new ArrayList<>();
    private SellOrderDetailGoodsAdapter adapter;
    /**
     * FStatus values: 1 is checked (已审) and 0 is unchecked (未审). Any other value matches no case
     * in the switches below, so the buttons do nothing and the state label stays empty.
     */
    private static final int CHECK_STATE = 1;
    private static final int CHECK_UN_STATE = 0;
    /**
     * Status asked for by the last orderStateChangeHttp call. It is copied into FStatus only when
     * the server answers with code 200.
     */
    private int checkStatus;
    private NestedScrollView scrollView;

    public static final String SINGLE_ORDER_DATA = "SINGLE_ORDER_DATA";
    /**
     * Request code for GoodsListActivity, matched again in onActivityResult.
     */
    public static final int SELL_ORDER_DETAIL_ADD_GOODS_REQUEST_CODE = 2;
    /**
     * Read once in initView from the stored "KEY_SELL_PRICE_VISIABLE" flag. When it is false,
     * setTotalPrice leaves the total blank.
     */
    private boolean booValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell_order_detail);

        // Order matters: initView sets orderDetailBean and the adapter, which initData and
        // initListener both read.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        orderDetailBean = (SellOrderBean.ResultBean.OrderBean) getIntent().getSerializableExtra(SINGLE_ORDER_DATA);

      booValue = UIUtils.getBooValue("KEY_SELL_PRICE_VISIABLE");
        ivBack = (ImageView) findViewById(R.id.iv_order_detail_back);
        tvNum = (TextView) findViewById(R.id.tv_order_detail_num);
        tvDate = (TextView) findViewById(R.id.tv_order_detail_date);
        tvSellName = (TextView) findViewById(R.id.tv_order_detail_sales_name);
        tvClient = (TextView) findViewById(R.id.tv_order_detail_client);
        rvGoods = (RecyclerView) findViewById(R.id.rv_sell_order_goods);
        tvTotalPrice = (TextView) findViewById(R.id.tv_order_detail_total_price);
        tvOther = (TextView) findViewById(R.id.tv_order_detail_other);
        tvMakeName = (TextView) findViewById(R.id.tv_order_detail_make_name);
        tvMakeTime = (TextView) findViewById(R.id.tv_order_detail_make_time);
        tvState = (TextView) findViewById(R.id.tv_order_detail_state);
        tvSave = (TextView) findViewById(R.id.tv_sell_order_save);
        tvCheck = (TextView) findViewById(R.id.tv_sell_order_check);
        tvUnCheck = (TextView) findViewById(R.id.tv_sell_order_uncheck);
        llAdd = (LinearLayout) findViewById(R.id.ll_sell_order_add);
        //滚动至底部
        scrollView = (NestedScrollView) findViewById(R.id.sc_order_detail);

        rvGoods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets mSelect itself, so rows added or removed later show after a notify
        // call.
        adapter = new SellOrderDetailGoodsAdapter(R.layout.order_detail_goods_item_layout, mSelect);

        rvGoods.setAdapter(adapter);

    }

    private void initData() {
        //获取网络数据
        getSellOrderDetail();

        tvNum.setText(orderDetailBean.FBillNo);
        // Keeps only the first ten characters of the date string.
        tvDate.setText(orderDetailBean.FDate.date.substring(0,10));
        tvSellName.setText(orderDetailBean.fempidname);
        tvClient.setText(orderDetailBean.FCustIDName);
        tvOther.setText(orderDetailBean.FExplanation);
        tvMakeName.setText(orderDetailBean.fbilleridname);
        tvMakeTime.setText(orderDetailBean.Ftime);
        setState();
    }

    private void initListener() {
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked order cannot get new goods; isUncheckState shows a hint and scrolls
                // the page down in that case.
                if(!isUncheckState()){
                    return;
                }

                Intent intent = new Intent(SellOutDetailActivity.this, GoodsListActivity.class);
                baseStartActivityForResult(intent, SELL_ORDER_DETAIL_ADD_GOODS_REQUEST_CODE);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                KLog.e(SellOrderDetailActivity.class, "exception", "%s---" + position);

                Intent intent = new Intent(SellOutDetailActivity.this, SelectedGoodDetailActivity.class);
                // The clicked row comes from mSelect, the list the adapter shows, so position
                // indexes it directly.
                intent.putExtra("GOOD_INFO_EXTRA", (Serializable) mSelect.get(position));
                baseStartActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the row's remove icon reacts; clicks on other child views are ignored.
                if(view.getId() == R.id.iv_order_goods_remove){

                    if(!isUncheckState()){
                        return;
                    }

                    // Guards against a position past the end, e.g. position 3 when mSelect holds 3
                    // rows.
                    if(position > mSelect.size()-1){
                        UIUtils.showToastDefault("Index Out Of Bounds");
                        return;
                    }
                    // The position is one of mSelect, the list shown and saved.
                    mSelect.remove(position);
                    // notifyItemRemoved animates the removal, and the range change rebinds the
                    // rows after it so their positions move down by one. Removing position 1 of 4
                    // leaves 3 rows and rebinds positions 1 and 2 (count 3 - 1 = 2).
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mSelect.size()-position);

                    //更新总价
                    BigDecimal totalPrice = new BigDecimal("0");
                    for(AddNew02SellOrderBean bean: mSelect){
                        totalPrice = totalPrice.add(bean.fqty.multiply(new BigDecimal(bean.fprice)));
                    }
                    setTotalPrice(String.valueOf(totalPrice));
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //保存订单 http
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is allowed only for an unchecked order. Code 113 asks for Edit rights
                // and, if granted, leads to saveHttp.
                switch (orderDetailBean.FStatus){
                    case CHECK_UN_STATE:
                        getPermission(113);
                        break;
                    case CHECK_STATE:
                        UIUtils.showToastDefault("当前订单是已审状态");
                        break;
                }
            }
        });

        //审核订单
        tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking is allowed only for an unchecked order. Code 115 asks for Check rights
                // and, if granted, leads to orderStateChangeHttp.
                switch (orderDetailBean.FStatus){
                    case CHECK_UN_STATE:
                        getPermission(115);
                        break;
                    case CHECK_STATE:
                        UIUtils.showToastDefault("当前订单是已审状态");
                        break;
                }
            }
        });

        //反审订单
        tvUnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking is allowed only for a checked order. Code 116 asks for UnCheck rights
                // and, if granted, leads to orderStateChangeHttp.
                switch (orderDetailBean.FStatus){
                    case CHECK_UN_STATE:
                        UIUtils.showToastDefault("当前订单是未审状态");
                        break;
                    case CHECK_STATE:
                        getPermission(116);
                        break;
                }
            }
        });
    }

    /**
     * Maps FStatus to its label. A value other than 0 or 1 leaves the label empty.
     */
    private void setState() {
        String stateStr = "";

        switch (orderDetailBean.FStatus){
            case CHECK_UN_STATE:
                stateStr = "未审";
                break;

            case CHECK_STATE:
                stateStr = "已审";
                break;
        }

        tvState.setText(stateStr);
    }


    /***
     * Function:    访问网络 保存订单
     */
    private void saveHttp() {
        //单据分录(数组)
        JSONArray param = new JSONArray();
        // Each row in mSelect becomes one JSON object in the param array. Quantity and price pass
        // through UIUtils formatting helpers, and the row's Fdefaultloc is sent as fstockid.
        for(AddNew02SellOrderBean goodDetail: mSelect){
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("fnumber_wl", String.valueOf(goodDetail.fnumber_wl));
            paramMap.put("fqty", UIUtils.getNumBigDecimal(String.valueOf(goodDetail.fqty)));
            paramMap.put("fprice", UIUtils.getPriceBigDecimal(goodDetail.fprice));
            paramMap.put("funitidname", UIUtils.nullClear(goodDetail.funitidname));
            paramMap.put("fnote", goodDetail.fnote);
            paramMap.put("fstockid", goodDetail.Fdefaultloc);//仓库字段
            JSONObject map = new JSONObject(paramMap);
            param.put(map);
        }

        // The header repeats the fields of the order that was passed in, and adds the current
        // user's name as fcheckeridname and the user's database number.
        Map<String, Object> map = new HashMap<>();
        map.put("fbillno", orderDetailBean.FBillNo);
        map.put("fempidname", orderDetailBean.fempidname);
        map.put("customerid", orderDetailBean.FCustID);
        map.put("fcheckeridname", UIUtils.getUserBean().strUser);
        map.put("fbilleridname", orderDetailBean.fbilleridname);
        map.put("fexplanation", orderDetailBean.FExplanation);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("param", param);
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(SellOrderDetailActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        // Posts to editsaleOrderSave. RxLife ties the call to this activity's lifecycle and
        // delivers the answer on the main thread: success goes to succEditOrder and errors go to
        // erroEditOrder.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/editsaleOrderSave"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe((s) -> {
                    KLog.e(SellOrderDetailActivity.class, "exception", s);

                    //返回到订单页面
                    succEditOrder(s);
                }, (e) ->{
                    KLog.e(SellOrderDetailActivity.class, "exception", e.getMessage());

                    erroEditOrder(e);
                });
    }

    /***
     * Function:     访问网络 获取销售订单详情
     */
    private void getSellOrderDetail() {
        // Only the order's FInterID and the database number identify the detail request.
        Map<String, Object> map = new HashMap<>();
        map.put("finterid", orderDetailBean.FInterID);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(SellOrderDetailActivity.class, "exception", String.format("%s-%s-", UIUtils.getHttpUrl("/api/app2/saleOrdDetail"), jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrdDetail"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe((s) -> {
                    KLog.e(SellOrderDetailActivity.class, "exception", s);

                    succSellOrder(s);
                }, (e) ->{
                    KLog.e(SellOrderDetailActivity.class, "exception", e.getMessage());

                    erroSellOrder(e);
                });
    }

    private void erroSellOrder(Throwable e) {
        UIUtils.showToastDefault(e.getMessage());
    }

    private void succSellOrder(String s) {

        // An empty body shows a toast and returns, so the list stays unchanged.
        if(null == s || s.isEmpty()){
            UIUtils.showToastDefault("null of responses");
            return;
        }

        // A code other than 200 shows the server's message. Otherwise the entries are appended to
        // mGoods, each one is converted into a row in mSelect, and the total is set.
        SellOrderDetailBean sellOrderDetailBean = JSON.parseObject(s, SellOrderDetailBean.class);

        if(sellOrderDetailBean.code != 200){
            UIUtils.showToastDefault(sellOrderDetailBean.message);
        }else {
            List<SellOrderDetailBean.ResultBean.EntryBean> goodsData = sellOrderDetailBean.result.entry;
            if(!goodsData.isEmpty()){
                mGoods.addAll(goodsData);
                // The list shows and saveHttp sends mSelect, so each loaded entry goes there too.
                for(SellOrderDetailBean.ResultBean.EntryBean entry: goodsData){
                    // Each entry is copied field by field into the row constructor, with IDs
                    // turned into strings and FQty into a BigDecimal. The nine trailing empty
                    // strings fill the constructor's remaining parameters.
                    mSelect.add(new AddNew02SellOrderBean(String.valueOf(entry.getFDCStockID()), entry.getFdcstockidname(),
                            entry.getFStkQty(), new BigDecimal(entry.getFQty()), entry.getFPrice(),
                            entry.getFunitidname(), entry.getFNote(), String.valueOf(entry.getFItemID()),
                            entry.getFitemidname(), entry.getFmodel(), entry.getFitemidhelpcode(),
                            entry.getFEntryText1(), entry.getFEntryText2(), entry.getFEntryText3(),
                            entry.getFentryText4(), entry.getFAuxQty(), entry.getFbakqty(), entry.getFEntryNum1(),
                            entry.getFCESS(), String.valueOf(entry.getFEntryID()), entry.getFitemidnumber(),
                            entry.getFTaxAmount(), entry.getFAuxTaxPrice(), entry.getFAllAmount(),
                            entry.getFTaxAmt(), entry.getFSecInCommitQty(), entry.getFSecInCommitQtyUN(),
                            entry.getFInCommitQty(), entry.getFInCommitQtyUn(), entry.getFCommitQty(),
                            entry.getFCommitQtyUN(), entry.getFUPC(), "", "", "", "", "", "", "", "", ""));
                }
            }
            // Here the total comes from the server's totalMoney rather than from summing the rows,
            // as the other paths do.
            setTotalPrice(String.valueOf(sellOrderDetailBean.result.totalMoney));
        }

        // Runs on error answers too, which only rebinds the existing rows.
        adapter.notifyDataSetChanged();
    }

    /***
     * Function: 审核或反审当前销售订单
     */
    private void orderStateChangeHttp() {
        KLog.e(SellOrderDetailActivity.class, "exception", String.format("%s-", orderDetailBean.FStatus));

        // The request carries the order id, the current user's FUserID as checker, and the
        // database number.
        Map<String, Object> map = new HashMap<>();
        map.put("finterid", orderDetailBean.FInterID);
        map.put("fcheckerid", UIUtils.getUserBean().FUserID);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        // This asks the server for the opposite of the current status. The local FStatus is
        // set to the status sent only after a code 200 answer, in succCheckSellOrder.
        switch (orderDetailBean.FStatus){
            case CHECK_UN_STATE:
                map.put("fstatus", CHECK_STATE);
                checkStatus = CHECK_STATE;

                break;

            case CHECK_STATE:
                map.put("fstatus", CHECK_UN_STATE);
                checkStatus = CHECK_UN_STATE;

                break;
        }

        JSONObject jsonObject = new JSONObject(map);

        KLog.e(SellOrderDetailActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        // Posts to saleOrderStatus. The answer reaches succCheckSellOrder on the main thread, and
        // a failure only shows a toast.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderStatus"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe((s) -> {
                    KLog.e(SellOrderDetailActivity.class, "exception", s);

                    succCheckSellOrder(s);
                }, (e) ->{
                    KLog.e(SellOrderDetailActivity.class, "exception", e.getMessage());

                    erroCheckSellOrder(e);
                });
    }

    private void erroCheckSellOrder(Throwable e) {
            UIUtils.showToastDefault(e.getMessage());
    }

    private void succCheckSellOrder(String s) {

        // The code is read as an int. On failure the server's message is shown; on success a fixed
        // success text is shown.
        Map<String, Object> map = JSON.parseObject(s);
        int code = (int) map.get("code");
        String message = "";

        if(code != 200){
            message = (String) map.get("message");
        }else{
            // Set the local status to the one sent to the server, then refresh the label.
            orderDetailBean.FStatus = checkStatus;
            setState();
            message = "订单状态修改成功";
        }

        UIUtils.showToastDefault(message);
    }

    private void erroEditOrder(Throwable e) {
        UIUtils.showToastDefault(e.getMessage());
    }

    private void succEditOrder(String s) {

        // On code 200 the activity closes. The server's message is shown as a toast in either
        // case.
        Map<String, Object> map = JSON.parseObject(s);
        int code = (int) map.get("code");
        String message = (String) map.get("message");

        if(code == 200){
            //关闭当前页面
            finish();
        }
        UIUtils.showToastDefault(message);

    }

    /***
     * Function:    判断销售订单是否为未审状态
     */
    private boolean isUncheckState() {
        // For a checked order this returns false after scrolling the page to its end and showing a
        // hint. The scroll is posted to ivBack's queue, so it runs after the current click has
        // been handled.
        if(CHECK_STATE == orderDetailBean.FStatus){
            ivBack.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(scrollView.FOCUS_DOWN);
                }
            });
            UIUtils.showToastDefault("当前订单已审，请点击反审");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning without data, e.g. on cancel, changes nothing.
        if(null == data){
            return;
        }
        switch (requestCode){
            case SELL_ORDER_DETAIL_ADD_GOODS_REQUEST_CODE:
                // The goods chosen in GoodsListActivity arrive under "ADD_SELL_ORDER_BEAN".
                List<AddNew02SellOrderBean> orderSelectData = (List<AddNew02SellOrderBean>) data.getSerializableExtra("ADD_SELL_ORDER_BEAN");
                if(orderSelectData.isEmpty()){
                    UIUtils.showToastDefault("未选择商品");
                    return;
                }
                // New goods are inserted at the front, so they appear above the existing rows. The
                // total is then recomputed over all rows in the same way as after a removal.
                mSelect.addAll(0, orderSelectData);
                adapter.notifyDataSetChanged();

                //更新总价
                BigDecimal totalPrice = new BigDecimal("0");
                for(AddNew02SellOrderBean bean: mSelect){
                    totalPrice = totalPrice.add(bean.fqty.multiply(new BigDecimal(bean.fprice)));
                }
                setTotalPrice(String.valueOf(totalPrice));
                break;
        }

    }

    /**
     * Formats the amount through getTotalBigDecimal when prices are visible; otherwise the field
     * is cleared.
     */
    private void setTotalPrice(String totalPrice) {
        if(booValue){
            tvTotalPrice.setText(UIUtils.getTotalBigDecimal(totalPrice));
        }else {
            tvTotalPrice.setText("");
        }
    }
    /**
     * Asks isCheckAccess whether the current user may perform an action on form "81". The request
     * code chooses ffunc: 113 is Edit, 115 is Check and 116 is UnCheck, while any other code sends
     * neither ffrm nor ffunc. The same code is passed on to succPermissionOrder.
     */
    private void getPermission(int requestCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        switch (requestCode){
            case 113:
                map.put("ffrm", "81");
                map.put("ffunc", "Edit");
                break;
            case 115:
                map.put("ffrm", "81");
                map.put("ffunc", "Check");
                break;
            case 116:
                map.put("ffrm", "81");
                map.put("ffunc", "UnCheck");
                break;
        }
        JSONObject jsonObject = new JSONObject(map);

        KLog.e(OrderFragment.class, "exception", String.format("%s-", jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe((s) -> {
                    KLog.e(AddSellOrderActivity.class, "exception", s);
                    succPermissionOrder(requestCode, s);
                }, (e) ->{
                    KLog.e(AddSellOrderActivity.class, "exception", e.getMessage());

                    erroPermissionOrder(requestCode, e);
                });
    }
    /**
     * A code other than 200 only shows the message. On 200, code 113 runs saveHttp, and both 115
     * and 116 run orderStateChangeHttp, which picks the direction from FStatus.
     */
    private void succPermissionOrder(int requestCode, String s) {
        Map<String, Object> map = JSON.parseObject(s);
        int code = (int) map.get("code");
        String message = (String) map.get("message");

        if(code!=200){
            UIUtils.showToastDefault(message);
            return;
        }

        //执行操作
        switch (requestCode){
            case 113:
                saveHttp();
                break;
            case 115:
                orderStateChangeHttp();
                break;
            case 116:
                orderStateChangeHttp();
                break;
        }

    }
    /**
     * A failed permission request only shows the error, so no save or status change follows.
     */
    private void erroPermissionOrder(int requestCode, Throwable e) {
        UIUtils.showToastDefault(e.getMessage());
    }
}
