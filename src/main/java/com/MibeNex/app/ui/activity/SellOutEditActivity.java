/*
 * Drives an outbound-order editing screen. The user picks a source order, warehouse, plan, client
 * and material number through child screens, scans barcodes, and submits. Each child screen is
 * started with baseStartActivityForResult under its own request code, and onActivityResult copies
 * the returned string lists into the text views and into planID, warehouseID and supplierID.
 * Network calls post JSON built from the screen state and the logged-in user's credentials to
 * /api/outbound endpoints. A successful scan, submit or item edit ends in getCodeInfo, which
 * reloads the order lines into mPersons, the one list shared by the main list and the popup
 * picker.
 */
package com.MibeNex.app.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.SellOutAdapter;
import com.MibeNex.app.adapter.WlPopAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.OrderNumBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class SellOutEditActivity extends BaseActivity {

    /**
     * When the FROM_INDEX extra equals this value, initData loads the order number passed under
     * FROM_BEAN.
     */
    public static final int SELL_OUT_LIST = 0x6;
    public static final String FROM_INDEX = "FROM_INDEX";
    public static final String FROM_BEAN = "FROM_BEAN";
    /**
     * Result key read from the item editor; only the value "RESULT_OK" triggers a reload of the
     * order lines.
     */
    public static final String EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER";


    /**
     * Result key under which the scanner screen returns the scanned code string.
     */
    public static final String CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN";
    /**
     * Request codes for child screens; they must stay distinct because onActivityResult tells the
     * results apart only by this value.
     */
    private static final int CAMERA_SAANER_REQUEST_CODE = 0x9;
    private static final int PLAN_SELECT_REQUEST_CODE = 0x3;
    private static final int WAREHOUSE_SELECT_REQUEST_CODE = 0x5;
    private static final int ORDER_NUM_REQUEST_CODE = 0xa;
    private static final int SUPPLIER_SELECT_REQUEST_CODE = 0x7;
    private static final int EDIT_ITEM_REQUEST_CODE = 0xb;

    /**
     * Result key for the plan picker, whose list holds the display name at index 0 and the ID at
     * index 1.
     */
    public static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    /**
     * Result key for the client picker, using the same name-then-ID list layout as the plan and
     * warehouse pickers.
     */
    public static final String SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN";
    public static final String WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN";
    private ImageView ivBack;
    private LinearLayout llScanCode;
    private LinearLayout llHouse;
    private TextView tvWareHouse;
    private LinearLayout llPlan;
    private TextView tvPlan;
    private LinearLayout llClient;
    private TextView tvClientName;
    private TextView tvCommit;
    private LinearLayout llOrderNum;
    private TextView tvOrderNum;
    private TextView tvCodeNum;
    private RecyclerView rvWuLiao;
    private SellOutAdapter adapter;
    private LinearLayout llWLFitemID;
    private TextView tvWLFitemID;
    private PopupWindow popupWindow;
    private LinearLayout llPopRoot;
    private View inflate;
    private RecyclerView rvPopWl;
    private WlPopAdapter adapter1;
    /**
     * Result key for the order picker, whose list holds the client name, client code and order
     * number at indexes 0, 1 and 2.
     */
    public static final String SELECT_ORDER_NUM = "SELECT_ORDER_NUM";
    /**
     * A single list instance backs both adapter and adapter1; succCode refills it in place with
     * clear and addAll, so both adapters keep seeing the same object.
     */
    private ArrayList<OrderNumBean.ResultBean> mPersons = new ArrayList<>();
    /**
     * Sent as "fid" in the barcode query; it stays "0" until a plan is picked.
     */
    private String planID = "0";
    /**
     * warehouseID and supplierID start null and are set only by picker results or fillOrderNum;
     * addWLCommitHttp refuses to submit while either is reported empty by UIUtils.isNull.
     */
    private String warehouseID;
    private String supplierID;

    /**
     * Holds -1 when the starting intent has no FROM_INDEX extra.
     */
    private int fromIndex;
    /**
     * Read once in initView; when true, a source order is optional for scanning and submitting,
     * requests also carry "wlhao", and a successful scan reloads the order already shown.
     */
    private boolean jiaXinLuYang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because fillOrderNum writes to tvOrderNum and the
        // reload it starts refreshes the adapters; listeners are attached last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_out_edit);
        this.initView();
        this.initData();
        this.initListener();
    }

    private void initView() {
        // The popup content is inflated once without a parent and kept in inflate, so showPop can
        // wrap the same view each time.
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null);
        llPopRoot = inflate.findViewById(R.id.ll_p181_root);
        rvPopWl = inflate.findViewById(R.id.rv_p181_goods);
        ivBack = findViewById(R.id.iv_p133_back);
        llScanCode = findViewById(R.id.ll_p133_camera);
        llHouse = findViewById(R.id.ll_p133_house);
        tvWareHouse = findViewById(R.id.tv_p133_house);
        llPlan = findViewById(R.id.ll_p133_plan);
        tvPlan = findViewById(R.id.tv_p133_plan);
        llClient = findViewById(R.id.ll_p133_client);
        tvClientName = findViewById(R.id.tv_p133_client_name);
        tvCommit = findViewById(R.id.tv_p133_commit);
        llOrderNum = findViewById(R.id.ll_p133_query_order);
        tvOrderNum = findViewById(R.id.tv_p133_order_num);
        tvCodeNum = findViewById(R.id.tv_p133_code_num);
        rvWuLiao = findViewById(R.id.rv_p133_list);
        llWLFitemID = findViewById(R.id.ll_p133_wlfitemid);
        tvWLFitemID = findViewById(R.id.tv_p133_wlfitemid);
        rvWuLiao.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Both adapters are built on mPersons, so one notify pass after a reload updates the list
        // and the popup together.
        adapter = new SellOutAdapter(R.layout.sell_out_edit_item_layout, mPersons);
        rvWuLiao.setAdapter(adapter);
        jiaXinLuYang = UIUtils.isJiaXinLuYang();
        rvPopWl.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter1 = new WlPopAdapter(R.layout.wl_item_layout, mPersons);
        rvPopWl.setAdapter(adapter1);
    }

    private void initData() {
        Intent intent = getIntent();
        fromIndex = intent.getIntExtra(FROM_INDEX, -1);
        // Only SELL_OUT_LIST is handled; any other value leaves the screen empty until the user
        // picks an order.
        switch (fromIndex) {
            case SELL_OUT_LIST:
                String extra = intent.getStringExtra(FROM_BEAN);
                fillOrderNum(extra);
                break;
        }
    }

    private void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llOrderNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen order comes back under SELECT_ORDER_NUM and is handled in the
                // ORDER_NUM_REQUEST_CODE case.
                Intent intent = new Intent(SellOutEditActivity.this, OrderNumSellOutActivity.class);
                intent.putExtra("FROM_INDEX_NAME", OrderNumSellOutActivity.FROM_SELL_OUT);
                baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellOutEditActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", ScanerCodeActivity.FROM_SELL_OUT_SCAN);
                baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE);
            }
        });
        llHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellOutEditActivity.this, WareHouseListActivity.class);
                intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.SELL_OUT_RELATION);
                baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE);
            }
        });
        llPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellOutEditActivity.this, PlanListActivity.class);
                intent.putExtra("FROM_INDEX_WORKER", 5);
                baseStartActivityForResult(intent, PLAN_SELECT_REQUEST_CODE);
            }
        });

        llClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked client fills tvClientName and supplierID through the
                // SUPPLIER_SELECT_REQUEST_CODE case.
                Intent intent = new Intent(SellOutEditActivity.this, ClientActivity.class);
                intent.putExtra("SELECT_CONTACT_FROM", ClientActivity.INDEX_SELL_OUT);
                baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE);
            }
        });
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addWLCommitHttp();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The editor opens only when both the shown order number and this row's item
                // number are present; it receives both values, and its result is handled under
                // EDIT_ITEM_REQUEST_CODE.
                String billNumber = tvOrderNum.getText().toString().trim();
                String itemNumber = mPersons.get(position).fitemidnumber;
                if (UIUtils.isNull(billNumber) || UIUtils.isNull(itemNumber)) {
                    return;
                }
                Intent intent = new Intent(SellOutEditActivity.this, EditItemEditActivity.class);
                intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_SELL_OUT);
                intent.putExtra("EDIT_ITEM_ITEM_NUMBER", itemNumber);
                intent.putExtra("EDIT_ITEM_BEAN", billNumber);
                baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE);
            }
        });
        llWLFitemID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });
        adapter1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mPersons directly, which is correct because adapter1
                // displays that same list; a row without an item number is ignored and the popup
                // stays open.
                OrderNumBean.ResultBean bean = mPersons.get(position);
                if (UIUtils.isNull(bean.fitemidnumber)) {
                    return;
                }
                tvWLFitemID.setText(bean.fitemidnumber);
                dismissPop();
            }
        });
        // A click that lands on the popup's root layout closes the popup without changing the
        // selection.
        llPopRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent, for example when the user backs out, ends handling here;
        // resultCode is not checked, so only the presence of data matters.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case PLAN_SELECT_REQUEST_CODE:
                // The list from the plan picker is expected to hold the name at index 0 and the ID
                // at index 1.
                ArrayList<String> planName = data.getStringArrayListExtra(DEPARTMENT_NAME);
                if (planName == null || planName.isEmpty()) {
                    return;
                }
                tvPlan.setText(planName.get(0));
                planID = planName.get(1);
                break;
            case CAMERA_SAANER_REQUEST_CODE:
                String code = data.getStringExtra(CODE_REQUEST_BEAN);
                if (UIUtils.isNull(code)) {
                    return;
                }
                // The code is shown before the query runs, so it stays visible even if
                // queryCodeInfoHttp refuses because no source order is set.
                tvCodeNum.setText(code);
                queryCodeInfoHttp(code);
                break;
            case ORDER_NUM_REQUEST_CODE:
                ArrayList<String> selectSourceNum = data.getStringArrayListExtra(SELECT_ORDER_NUM);
                if (selectSourceNum == null || selectSourceNum.isEmpty()) {
                    return;
                }
                fillOrderNum(selectSourceNum);
                break;
            case SUPPLIER_SELECT_REQUEST_CODE:
                ArrayList<String> supplierName = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN);
                if (supplierName == null || supplierName.isEmpty()) {
                    return;
                }
                tvClientName.setText(supplierName.get(0));
                supplierID = supplierName.get(1);
                break;
            case WAREHOUSE_SELECT_REQUEST_CODE:
                ArrayList<String> wareHouseName = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN);
                if (wareHouseName == null || wareHouseName.isEmpty()) {
                    return;
                }
                tvWareHouse.setText(wareHouseName.get(0));
                warehouseID = wareHouseName.get(1);
                break;
            case EDIT_ITEM_REQUEST_CODE:
                String edit_result = data.getStringExtra(EDIT_ITEM_EDIT_AFTER);
                if (UIUtils.isNull(edit_result)) {
                    return;
                }
                // Any other non-empty value is ignored and the list is left as it was.
                if ("RESULT_OK".equals(edit_result)) {
                    String trim = tvOrderNum.getText().toString().trim();
                    getCodeInfo(trim);
                }
                break;
        }
    }

    /**
     * Expects at least three entries; the client code at index 1 becomes supplierID, which is
     * later sent as "custid" on submit.
     */
    private void fillOrderNum(ArrayList<String> selectSourceNum) {
        String clientName = selectSourceNum.get(0);
        String clientCode = selectSourceNum.get(1);
        String orderNum = selectSourceNum.get(2);
        tvClientName.setText(clientName);
        supplierID = clientCode;
        fillOrderNum(orderNum);
    }

    /**
     * A null or empty argument means "re-query the order already shown". For example,
     * fillOrderNum("") with tvOrderNum showing "A1" calls getCodeInfo("A1"); a non-empty argument
     * replaces the displayed order first.
     */
    private void fillOrderNum(String orderNum) {
        if (UIUtils.isNull(orderNum)) {
            orderNum = tvOrderNum.getText().toString().trim();
        } else {
            tvOrderNum.setText(orderNum);
        }
        getCodeInfo(orderNum);
    }

    //获取物料详情
    private void queryCodeInfoHttp(String code) {
        // The request combines the shown order number as sourceid, planID as fid, the scanned code
        // and the currently selected material number.
        String WLFitemID = tvWLFitemID.getText().toString().trim();
        String trim = tvOrderNum.getText().toString().trim();
        // Outside jiaXinLuYang mode a source order is required; without one a toast is shown and
        // no request is sent.
        if (!jiaXinLuYang && UIUtils.isNull(trim)) {
            UIUtils.showToastDefault("请选择源单");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("nodd", "1");
        params.put("sourceid", trim);
        params.put("fid", planID);
        params.put("codestr", code);
        params.put("wlfitemid", UIUtils.nullClear(WLFitemID));
        params.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        params.put("Fsid", UIUtils.getUserBean().strPsd);
        params.put("Fname", UIUtils.getUserBean().strUser);
        params.put("db", UIUtils.getUserBean().strFDBNumber);
        if(jiaXinLuYang){
            params.put("wlhao", UIUtils.nullClear(WLFitemID));
        }
        // Every value in the map is a String, so the JSON body is a flat object of string fields.
        JSONObject jsonObject = new JSONObject(params);
        // log the request without the password
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("Fsid");
        KLog.e(getClass(), "exception", String.format("%s-", new JSONObject(logParams).toString()));

        // RxLife.toMain delivers both callbacks on the main thread and binds the subscription to
        // this activity, so the handlers can update views directly.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getbarcode"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(SellOutEditActivity.this))
                .subscribe(s -> {
                    KLog.e(getClass(), "exception", s);
                    succSellOrder(s);
                }, throwable -> {
                    KLog.e(getClass(), "exception", throwable.getMessage());
                    erroSellOrder(throwable);
                });
    }

    //出库提交
    private void addWLCommitHttp() {
        String houseName = tvWareHouse.getText().toString().trim();
        String clientName = tvClientName.getText().toString().trim();
        String trim = tvOrderNum.getText().toString().trim();
        // The checks run in a fixed order (warehouse, then client, then source order), and the
        // first one that fails shows its toast and returns, so the user sees one message at a
        // time.
        if (UIUtils.isNull(houseName) || UIUtils.isNull(warehouseID)) {
            UIUtils.showToastDefault("请设置仓库");
            return;
        }
        if (UIUtils.isNull(clientName) || UIUtils.isNull(supplierID)) {
            UIUtils.showToastDefault("请设置供应商");
            return;
        }
        if (!jiaXinLuYang && UIUtils.isNull(trim)) {
            UIUtils.showToastDefault("请选择源单");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("nodd", "1");
        params.put("stockid", warehouseID);
        params.put("custid", supplierID);
        // fbillnogs carries the shown order number, which can be empty in jiaXinLuYang mode
        // because the check above is skipped there.
        params.put("fbillnogs", trim);
        params.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        params.put("Fsid", UIUtils.getUserBean().strPsd);
        params.put("Fname", UIUtils.getUserBean().strUser);
        params.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(params);
        // log the request without the password
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("Fsid");
        KLog.e(getClass(), "exception", String.format("%s-", new JSONObject(logParams).toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/submit"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(SellOutEditActivity.this))
                .subscribe(s -> {
                    KLog.e(getClass(), "exception", s);
                    succCommit(s);
                }, throwable -> {
                    KLog.e(getClass(), "exception", throwable.getMessage());
                    erroCommit(throwable);
                });
    }

    private void erroCommit(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * Parses the response as a generic map and reads "code" as an Integer. On 200 the current
     * order's lines are reloaded so the submitted state shows. The server's "message" is shown
     * whatever the code.
     */
    private void succCommit(String s) {
        Map map;
        Integer code;
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        map = JSON.parseObject(s);
        code = (Integer) map.get("code");
        if (code == 200) {
            String trim = tvOrderNum.getText().toString().trim();
            getCodeInfo(trim);
        }
        UIUtils.showToastDefault((String) map.get("message"));
    }

    private void erroSellOrder(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * On a non-200 code only the server message is shown. On 200, jiaXinLuYang mode re-queries the
     * order already shown. Otherwise the "result" field is treated as a bill number and passed to
     * getCodeInfo as sourceid, while tvOrderNum is left unchanged.
     */
    private void succSellOrder(String s) {
        Map map;
        Integer code;
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        map = JSON.parseObject(s);
        code = (Integer) map.get("code");
        if (code != 200) {
            UIUtils.showToastDefault(map.get("message").toString());
        } else {
            if (jiaXinLuYang) {
                fillOrderNum("");
            } else {
                String billnumber = (String) map.get("result");
                getCodeInfo(billnumber);
            }
        }
    }


    //查询销售订单
    private void getCodeInfo(String billnumber) {
        // The material number from tvWLFitemID goes out as wlfitemid (and as wlhao in jiaXinLuYang
        // mode), so the reload reflects the current popup selection.
        String WLFitemID = tvWLFitemID.getText().toString().trim();
        String trim = tvOrderNum.getText().toString().trim();
        if (!jiaXinLuYang) {
            UIUtils.isNull(trim);
        }
        HashMap<String, String> params = new HashMap<>();
        // The bill number comes from the argument, not from tvOrderNum, which lets succSellOrder
        // query a bill returned by the server; fbillno is sent empty.
        params.put("sourceid", billnumber);
        params.put("fbillno", "");
        params.put("nodd", "1");
        params.put("type", "1");
        params.put("wsm", "1");
        params.put("wlfitemid", UIUtils.nullClear(WLFitemID));
        params.put("custparam", String.valueOf(UIUtils.getCompanyShortName()));
        params.put("Fsid", UIUtils.getUserBean().strPsd);
        params.put("Fname", UIUtils.getUserBean().strUser);
        params.put("db", UIUtils.getUserBean().strFDBNumber);
        if(jiaXinLuYang){
            params.put("wlhao", UIUtils.nullClear(WLFitemID));
        }
        JSONObject jsonObject = new JSONObject(params);
        // log the request without the password
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("Fsid");
        KLog.e(getClass(), "exception", String.format("%s-", new JSONObject(logParams).toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getsource"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(SellOutEditActivity.this))
                .subscribe(s -> {
                    KLog.e(getClass(), "exception", s);
                    succCode(s);
                }, throwable -> {
                    KLog.e(getClass(), "exception", throwable.getMessage());
                    erroCode(throwable);
                });
    }

    private void erroCode(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * On code 200 the rows replace the contents of mPersons and both adapters are notified. The
     * message is shown whenever it is non-empty, success included. Last comes the material
     * selection: it is cleared if the list is empty, and it takes the first row's number if
     * nothing was chosen yet.
     */
    private void succCode(String s) {
        if (s == null || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        OrderNumBean orderNumBean = JSON.parseObject(s, OrderNumBean.class);
        if (orderNumBean.code == 200) {
            List<OrderNumBean.ResultBean> result = orderNumBean.result;
            mPersons.clear();
            mPersons.addAll(result);
            adapter.notifyDataSetChanged();

            adapter1.notifyDataSetChanged();
        }
        if (!UIUtils.isNull(orderNumBean.message)) {
            UIUtils.showToastDefault(orderNumBean.message);
        }
        boolean empty = mPersons == null || mPersons.isEmpty();
        // Example: after a reload with rows A and B and an empty selection, tvWLFitemID becomes A,
        // and the next scan sends wlfitemid A. A non-200 reply leaves mPersons unchanged, and this
        // step then works on the old rows.
        if (empty) {
            tvWLFitemID.setText("");
        } else if (UIUtils.isNull(tvWLFitemID.getText().toString().trim())) {
            tvWLFitemID.setText(UIUtils.nullClear(mPersons.get(0).fitemidnumber));
        }


    }

    //获取单号
    private void getQueryOrderNumHttp() {
        // Posts only the user credentials, with no screen state, to /api/outbound/getdisplay and
        // passes the response to succOrderNum.
        HashMap<String, String> params = new HashMap<>();
        params.put("Fsid", UIUtils.getUserBean().strPsd);
        params.put("Fname", UIUtils.getUserBean().strUser);
        params.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(params);
        // log the request without the password
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("Fsid");
        KLog.e(getClass(), "exception", String.format("%s-", new JSONObject(logParams).toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/outbound/getdisplay"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(SellOutEditActivity.this))
                .subscribe(s -> {
                    KLog.e(getClass(), "exception", s);
                    succOrderNum(s);
                }, throwable -> {
                    KLog.e(getClass(), "exception", throwable.getMessage());
                    erroOrderNum(throwable);
                });
    }

    private void erroOrderNum(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succOrderNum(String s) {

    }

    /**
     * The PopupWindow is created on first use at full screen size and reused after that; ivBack
     * serves only as the parent view for showAtLocation, since centre gravity with zero offsets
     * fixes the position.
     */
    private void showPop() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(inflate, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Does nothing when the popup was never created or is already hidden, so any path can call it.
     */
    private void dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so that its window is removed while the
        // activity's window still exists.
        dismissPop();
        super.onDestroy();
    }
}
