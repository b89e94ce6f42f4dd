/*
 * Runs a purchase-in screen where the user picks a source order, supplier, warehouse and plan,
 * scans codes against the chosen order, and submits the result. Each picker is a separate activity
 * launched for a result, and onActivityResult routes the reply by request code into on-screen
 * fields or into supplierID, warehouseID and planID. The order number held in tvOrderNum is the
 * shared key. getCodeInfo posts it to the getsource endpoint and refills mPersons, and that one
 * list backs both the main list and the material popup. A scan through queryCodeInfoHttp and a
 * submit through addWLCommitHttp each reload that list through getCodeInfo when the server answers
 * with code 200.
 */
package com.MibeNex.app.ui.activity;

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
import com.MibeNex.app.adapter.PurchaseInAdapter;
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

/**
 * State lives in the views and a few fields rather than a model object, so every request reads the
 * current text of tvOrderNum and tvWLFitemID at call time instead of a cached value.
 */
public class PurchaseInEditActivity extends BaseActivity {

    /**
     * Each request code below must stay distinct, because onActivityResult tells the returning
     * picker apart only by this number.
     */
    private static final int CAMERA_SAANER_REQUEST_CODE = 9;
    private ImageView ivBack;

    /**
     * Shared by adapter and popAdapter; succCode clears and refills it in place so both adapters
     * keep pointing at the same instance.
     */
    private ArrayList<OrderNumBean.ResultBean> mPersons = new ArrayList<>();
    private PurchaseInAdapter adapter;
    private static final int WAREHOUSE_SELECT_REQUEST_CODE = 5;
    private static final int PLAN_SELECT_REQUEST_CODE = 3;
    public static final String DEPARTMENT_NAME = "DEPARTMENT_NAME";
    public static final String FROM_BEAN = "FROM_BEAN";
    public static final String SELECT_ORDER_NUM = "SELECT_ORDER_NUM";
    public static final String FROM_INDEX = "FROM_INDEX";
    /**
     * Value 12 is compared with the FROM_INDEX extra in initData; only this value triggers an
     * initial load from FROM_BEAN.
     */
    public static final int PURCHASE_IN_LIST = 0x000c;
    /**
     * Defaults to -1 when the launching intent has no FROM_INDEX, which matches no case, so the
     * screen starts empty.
     */
    private int fromIndex;
    private RecyclerView rvWuLiao;
    private LinearLayout llScanCode, llHouse, llPlan, llSupplier, llOrderNum,llWLFitemID;
    private TextView tvWareHouse, tvCommit, tvSupplierName, tvPlan, tvCodeNum, tvOrderNum, tvWLFitemID;
    /**
     * Both are set only from picker results or from fillOrderNum(ArrayList), and addWLCommitHttp
     * refuses to submit while either is blank.
     */
    private String supplierID, warehouseID;
    private static final int ORDER_NUM_REQUEST_CODE = 10;
    public static final String SUPPLIER_REQUEST_BEAN = "SUPPLIER_REQUEST_BEAN";
    public static final String WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN";
    public static final String CODE_REQUEST_BEAN = "CODE_REQUEST_BEAN";
    /**
     * Popup content view, inflated once in initView and reused by every showPop call.
     */
    private View inflate;
    private PopupWindow popupWindow;
    private LinearLayout llPopRoot;
    public static final String EDIT_ITEM_EDIT_AFTER = "EDIT_ITEM_EDIT_AFTER";
    private RecyclerView rvPopWl;
    private WlPopAdapter popAdapter;
    /**
     * Sent as the fid field when scanning; it stays "0" until a plan is picked.
     */
    private String planID = "0";
    private static final int EDIT_ITEM_REQUEST_CODE = 11;
    private static final int SUPPLIER_SELECT_REQUEST_CODE = 7;
    /**
     * Read once in initView from UIUtils. When true, a source order is optional for scans and
     * submits, and the material number is also sent as wlhao.
     */
    private boolean jiaXinLuYang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData can call getCodeInfo, which reads tvWLFitemID
        // and tvOrderNum, and initListener attaches to adapter and popAdapter, which initView
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_in_edit);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // Inflated with a null parent because the view is later handed to a PopupWindow rather
        // than added to this layout.
        inflate = View.inflate(this, R.layout.select_wl_pop_layout, null);
        llPopRoot = inflate.findViewById(R.id.ll_p181_root);
        rvPopWl = inflate.findViewById(R.id.rv_p181_goods);
        ivBack = findViewById(R.id.iv_p101_back);
        llScanCode = findViewById(R.id.ll_p101_camera);
        llHouse = findViewById(R.id.ll_p101_house);
        tvWareHouse = findViewById(R.id.tv_p101_house);
        llPlan = findViewById(R.id.ll_p101_plan);

        tvPlan = findViewById(R.id.tv_p101_plan);

        llSupplier = findViewById(R.id.ll_p101_supplier);
        tvSupplierName = findViewById(R.id.tv_p101_supplier_name);

        tvCommit = findViewById(R.id.tv_p101_commit);
        llOrderNum = findViewById(R.id.ll_p101_query_order);
        tvOrderNum = findViewById(R.id.tv_p101_order_num);
        tvCodeNum = findViewById(R.id.tv_p101_code_num);
        rvWuLiao = findViewById(R.id.rv_p101_list);
        llWLFitemID = findViewById(R.id.ll_p101_wlfitemid);
        tvWLFitemID = findViewById(R.id.tv_p101_wlfitemid);
        rvWuLiao.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Both this adapter and popAdapter are given mPersons, so one notify call on each is
        // enough after the list changes.
        adapter = new PurchaseInAdapter(R.layout.purchase_in_item_layout, mPersons);
        rvWuLiao.setAdapter(adapter);
        jiaXinLuYang = UIUtils.isJiaXinLuYang();

        rvPopWl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        popAdapter = new WlPopAdapter(R.layout.wl_item_layout, mPersons);
        rvPopWl.setAdapter(popAdapter);

    }

    private void initData() {
        Intent intent = getIntent();
        fromIndex = intent.getIntExtra(FROM_INDEX, -1);
        // Only PURCHASE_IN_LIST is handled; any other origin leaves the list empty until the user
        // picks an order.
        switch (fromIndex) {

            case PURCHASE_IN_LIST:
                String fromBean = intent.getStringExtra(FROM_BEAN);
                // Goes to the String overload; a blank extra falls back to tvOrderNum, which is
                // still empty at this point, so getCodeInfo is sent an empty sourceid.
                fillOrderNum(fromBean);
                break;

        }
    }

    private void initListener() {
        llOrderNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PurchaseInEditActivity.this, OrderNumPurchaseInActivity.class);
                // The source-order picker returns supplier name, supplier id and order number
                // under SELECT_ORDER_NUM, handled by the ORDER_NUM_REQUEST_CODE case.
                intent.putExtra("FROM_INDEX_NAME", OrderNumPurchaseInActivity.FROM_PURCHASE_IN);
                baseStartActivityForResult(intent, ORDER_NUM_REQUEST_CODE);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        llScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseInEditActivity.this, ScanerCodeActivity.class);
                intent.putExtra("FROM_INDEX_NAME", ScanerCodeActivity.FROM_PURCHASE_IN_SCAN);
                baseStartActivityForResult(intent, CAMERA_SAANER_REQUEST_CODE);
            }
        });
        llHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseInEditActivity.this, WareHouseListActivity.class);
                intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.PURCHASE_IN_RELATION);
                baseStartActivityForResult(intent, WAREHOUSE_SELECT_REQUEST_CODE);
            }
        });
        llPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPlan = new Intent(PurchaseInEditActivity.this, PlanListActivity.class);
                // The literal 3 is a mode value read by PlanListActivity; the reply arrives under
                // DEPARTMENT_NAME as name then id.
                intentPlan.putExtra("FROM_INDEX_WORKER", 3);
                baseStartActivityForResult(intentPlan, PLAN_SELECT_REQUEST_CODE);
            }
        });
        llSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseInEditActivity.this, SupplierActivity.class);
                intent.putExtra("SELECT_CONTACT_FROM", SupplierActivity.INDEX_SUPPLIER_PURCHASE);
                baseStartActivityForResult(intent, SUPPLIER_SELECT_REQUEST_CODE);
            }
        });

        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWLCommitHttp();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Editing needs both the current order number and the tapped row's material
                // number; if either is blank the tap is ignored.
                String trim = tvOrderNum.getText().toString().trim();

                String wlNo = mPersons.get(position).fitemidnumber;
                if (UIUtils.isNull(trim) || UIUtils.isNull(wlNo)) {
                    return;
                }

                Intent intent = new Intent(PurchaseInEditActivity.this, EditItemEditActivity.class);
                intent.putExtra("EDIT_ITEM_FROM_INDEX", EditItemEditActivity.FROM_PURCHASE_IN);
                intent.putExtra("EDIT_ITEM_ITEM_NUMBER", wlNo);
                intent.putExtra("EDIT_ITEM_BEAN", trim);
                // On return, EDIT_ITEM_EDIT_AFTER equal to "RESULT_OK" makes onActivityResult
                // reload the list for the same order.
                baseStartActivityForResult(intent, EDIT_ITEM_REQUEST_CODE);
            }
        });
        llWLFitemID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPop();
            }
        });
        popAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The popup reads from mPersons because popAdapter shows the same list; rows
                // without a material number cannot be chosen.
                OrderNumBean.ResultBean resultBean =  mPersons.get(position);
                if (UIUtils.isNull(resultBean.fitemidnumber)) {
                    return;
                }
                // The chosen number is then sent as wlfitemid, and in jiaXinLuYang mode also as
                // wlhao, by the next scan or list reload.
                tvWLFitemID.setText(resultBean.fitemidnumber);
                dismissPop();
            }
        });
       // A tap on the popup's root layout outside the rows dismisses it, acting as a backdrop.
       llPopRoot.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               dismissPop();
           }
       });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without setting a result delivers null data, which leaves every field
        // unchanged.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case CAMERA_SAANER_REQUEST_CODE:
                String stringExtra = data.getStringExtra(CODE_REQUEST_BEAN);
                if (UIUtils.isNull(stringExtra)) {
                    return;
                }
                tvCodeNum.setText(stringExtra);
                queryCodeInfoHttp(stringExtra);
                break;
            case WAREHOUSE_SELECT_REQUEST_CODE:
                // Warehouse and supplier replies are two-element lists, name first and id second;
                // the name goes on screen and the id is kept for submit.
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN);
                if (null == stringArrayListExtra || stringArrayListExtra.isEmpty()) {
                    return;
                }
                String name = stringArrayListExtra.get(0);
                String id = stringArrayListExtra.get(1);
                tvWareHouse.setText(name);
                warehouseID = id;
                break;
            case SUPPLIER_SELECT_REQUEST_CODE:
                ArrayList<String> stringArrayListExtra1 = data.getStringArrayListExtra(SUPPLIER_REQUEST_BEAN);
                if (null == stringArrayListExtra1 || stringArrayListExtra1.isEmpty()) {
                    return;
                }
                String supplierName = stringArrayListExtra1.get(0);
                String code = stringArrayListExtra1.get(1);
                tvSupplierName.setText(supplierName);
                supplierID = code;
                break;
            case ORDER_NUM_REQUEST_CODE:
                ArrayList<String> stringArrayListExtra2 = data.getStringArrayListExtra(SELECT_ORDER_NUM);
                if (null == stringArrayListExtra2 || stringArrayListExtra2.isEmpty()) {
                    return;
                }
                // Unlike the single-value pickers, this reply also sets the supplier and reloads
                // the list for the new order.
                fillOrderNum(stringArrayListExtra2);

                break;
            case PLAN_SELECT_REQUEST_CODE:
                ArrayList<String> stringArrayListExtra3 = data.getStringArrayListExtra(DEPARTMENT_NAME);
                if (null == stringArrayListExtra3 || stringArrayListExtra3.isEmpty()) {
                    return;
                }
                tvPlan.setText(stringArrayListExtra3.get(0));
                planID = stringArrayListExtra3.get(1);
                break;
            case EDIT_ITEM_REQUEST_CODE:
                String editAfter = data.getStringExtra(EDIT_ITEM_EDIT_AFTER);
                if (UIUtils.isNull(editAfter)) {
                    return;
                }
                // Any other value of EDIT_ITEM_EDIT_AFTER is accepted silently, with no reload.
                if ("RESULT_OK".equals(editAfter)) {
                    String sourceID = tvOrderNum.getText().toString().trim();
                    getCodeInfo(sourceID);
                }

                break;

        }
    }

    /**
     * Expects at least three elements, supplier name, supplier id and order number, in that order.
     */
    private void fillOrderNum(ArrayList<String> selectOrderNum) {
        String name1 = selectOrderNum.get(0);
        String id1 = selectOrderNum.get(1);
        String number = selectOrderNum.get(2);
        tvSupplierName.setText(name1);
        supplierID = id1;
        fillOrderNum(number);
    }

    /**
     * A non-blank number replaces the displayed order; a blank one reuses whatever is already
     * shown. For example, fillOrderNum("") with "PO-7" on screen reloads "PO-7".
     */
    private void fillOrderNum(String number) {
        if (!UIUtils.isNull(number)){
            tvOrderNum.setText(number);

        }else {
            number = tvOrderNum.getText().toString().trim();
        }
        getCodeInfo(number);
    }

    private void queryCodeInfoHttp(String codeStr) {
        String xinHao = tvWLFitemID.getText().toString().trim();
        String trim = tvOrderNum.getText().toString().trim();

        // Outside jiaXinLuYang mode a scan without a source order is rejected before any request
        // is built.
        if (!jiaXinLuYang && UIUtils.isNull(trim)) {
            UIUtils.showToastDefault("请选择源单");
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nodd", "1");
        hashMap.put("sourceid", trim);
        // Defaults to "0" when no plan was picked.
        hashMap.put("fid",planID);
        hashMap.put("codestr", codeStr);
        hashMap.put("wlfitemid", UIUtils.nullClear(xinHao));
        hashMap.put("custparam", UIUtils.getCompanyShortName());
        hashMap.put("Fsid", UIUtils.getUserBean().strPsd);
        hashMap.put("Fname", UIUtils.getUserBean().strUser);
        hashMap.put("db", UIUtils.getUserBean().strFDBNumber);


        // In this mode the material number goes out twice, as wlfitemid and as wlhao.
        if (jiaXinLuYang) {
            hashMap.put("wlhao", UIUtils.nullClear(xinHao));
        }
        JSONObject jsonObject = new JSONObject(hashMap);
        // the logged copy leaves out the password
        JSONObject logObject = new JSONObject(hashMap);
        logObject.remove("Fsid");
        KLog.e(PurchaseInEditActivity.class, "exception", String.format("%s-",logObject.toString()));
        // RxLife.toMain delivers callbacks on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks can touch views directly.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getbarcode"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(v -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", v);
                    // The raw response is logged before parsing; handling of empty bodies and
                    // non-200 codes happens in succSellOrder.
                    succSellOrder(v);
                }, t -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", t.getMessage());
                    erroSellOrder(t);
                });
    }

    private void addWLCommitHttp() {
        String wareHouseName = tvWareHouse.getText().toString().trim();
        String supplierName = tvSupplierName.getText().toString().trim();
        String trim = tvOrderNum.getText().toString().trim();

        // Checks run in order warehouse, supplier, source order, and the first failure shows its
        // toast and stops the submit.
        if (UIUtils.isNull(wareHouseName)||UIUtils.isNull(warehouseID)) {
            UIUtils.showToastDefault("请设置仓库");
            return;
        }
        if (UIUtils.isNull(supplierName)||UIUtils.isNull(supplierID)) {
            UIUtils.showToastDefault("请设置供应商");
            return;
        }
        if (!jiaXinLuYang && UIUtils.isNull(trim)) {
            UIUtils.showToastDefault("请选择源单");
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        // Sent as the fixed value 20 whatever mPersons holds; the list itself is not sent with the
        // submit.
        hashMap.put("fqty",20);
        hashMap.put("nodd", "1");

        hashMap.put("stockid",warehouseID);
        hashMap.put("custid",supplierID);
        // The order number goes out as fbillnogs here, not as sourceid as in the scan and list
        // requests.
        hashMap.put("fbillnogs",trim);
        hashMap.put("custparam", UIUtils.getCompanyShortName());
        hashMap.put("Fsid", UIUtils.getUserBean().strPsd);
        hashMap.put("Fname", UIUtils.getUserBean().strUser);
        hashMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(hashMap);
        // the logged copy leaves out the password
        JSONObject logObject = new JSONObject(hashMap);
        logObject.remove("Fsid");
        KLog.e(PurchaseInEditActivity.class, "exception", String.format("%s-",logObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/submit"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(v -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", v);
                    succCommit(v);
                }, t -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", t.getMessage());
                    erroCommit(t);
                });
    }

    private void erroCommit(Throwable t) {
        UIUtils.showToastDefault(t.getMessage());
    }

    private void succCommit(String v) {
        // An empty body yields a generic toast with no list reload.
        if (null == v || v.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        Map<String, Object> bean = JSON.parseObject(v);
        // Only code 200 reloads the list for the current order; the server message is toasted in
        // every parsed case, success or not.
        if ((Integer) bean.get("code") == 200) {//success
            String sourceID = tvOrderNum.getText().toString().trim();


            getCodeInfo(sourceID);

        }
        String message = (String) bean.get("message");
        UIUtils.showToastDefault(message);
    }

    private void erroSellOrder(Throwable t) {
        UIUtils.showToastDefault(t.getMessage());
    }

    private void succSellOrder(String v) {
        if (null == v || v.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        Map<String, Object> bean = JSON.parseObject(v);
        // A non-200 reply only shows the server message; the list is left as it was.
        if ((Integer) bean.get("code") != 200) {//fail
            UIUtils.showToastDefault(bean.get("message").toString());

        } else {

            // In this mode the list reloads for the order already shown, and result is not read.
            if (jiaXinLuYang) {
                fillOrderNum("");
                return;
            }
            // Otherwise the server's result field becomes the sourceid of the reload, which may
            // differ from tvOrderNum.
            String sourceID = (String) bean.get("result");
            getCodeInfo(sourceID);
        }

    }

    /**
     * Loads the rows for a source order. sourceID is sent as given while the material filter is
     * read from tvWLFitemID, so a previously chosen material narrows the reload.
     */
    private void getCodeInfo(String sourceID) {
        String xinhao = tvWLFitemID.getText().toString().trim();
        String orderNum = tvOrderNum.getText().toString().trim();
        if (!jiaXinLuYang) {
            UIUtils.isNull(orderNum);
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sourceid", sourceID);
        // fbillno is always sent empty; the order is identified only by sourceid.
        hashMap.put("fbillno", "");
        hashMap.put("nodd", "1");
        hashMap.put("type", "1");
        hashMap.put("wsm", "1");
        hashMap.put("wlfitemid", UIUtils.nullClear(xinhao));
        hashMap.put("custparam", UIUtils.getCompanyShortName());
        hashMap.put("Fsid", UIUtils.getUserBean().strPsd);
        hashMap.put("Fname", UIUtils.getUserBean().strUser);
        hashMap.put("db", UIUtils.getUserBean().strFDBNumber);

        //物料号
        if (jiaXinLuYang) {
            hashMap.put("wlhao", UIUtils.nullClear(xinhao));
        }
        JSONObject jsonObject = new JSONObject(hashMap);
        // the logged copy leaves out the password
        JSONObject logObject = new JSONObject(hashMap);
        logObject.remove("Fsid");
        KLog.e(PurchaseInEditActivity.class, "exception", String.format("%s-", logObject.toString()));
        // The reply is parsed into OrderNumBean by succCode, which replaces mPersons.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getsource"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(v -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", v);
                    succCode(v);
                }, t -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", t.getMessage());
                    erroCode(t);
                });
    }

    private void erroCode(Throwable t) {
        UIUtils.showToastDefault(t.getMessage());
    }

    private void succCode(String v) {
        if (null == v || v.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        // The list is replaced only when code is 200, so a failed reload keeps the previous rows
        // on screen.
        OrderNumBean bean = JSON.parseObject(v, OrderNumBean.class);
        if (bean.code == 200) {//success
            List<OrderNumBean.ResultBean> result = bean.result;
            mPersons.clear();
            mPersons.addAll(result);
            adapter.notifyDataSetChanged();
            popAdapter.notifyDataSetChanged();
        }
        // The server message is shown whenever present, including on success.
        if (!UIUtils.isNull(bean.message)) {
            UIUtils.showToastDefault(bean.message);
        }
        // With an empty list the material filter is cleared. Otherwise a blank filter takes the
        // first row's number, so rows [X1, X2] with no filter set display "X1", while a filter the
        // user already chose is kept.
        if (mPersons==null||mPersons.isEmpty()) {
            tvWLFitemID.setText("");
        }else {
            String trim = tvWLFitemID.getText().toString().trim();
            if(UIUtils.isNull(trim)){
                tvWLFitemID.setText(UIUtils.nullClear(mPersons.get(0).fitemidnumber));
            }
        }
    }

    private void getQueryOrderNumHttp() {
        // Sends only the login and company fields and no order data; the success handler below
        // does nothing with the reply.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("custparam", UIUtils.getCompanyShortName());
        hashMap.put("Fsid", UIUtils.getUserBean().strPsd);
        hashMap.put("Fname", UIUtils.getUserBean().strUser);
        hashMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(hashMap);
        // the logged copy leaves out the password
        JSONObject logObject = new JSONObject(hashMap);
        logObject.remove("Fsid");
        KLog.e(PurchaseInEditActivity.class,"exception",String.format("%s-",logObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/saoma/getdisplay"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(v -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", v);
                    succOrderNum(v);
                }, t -> {
                    KLog.e(PurchaseInEditActivity.class, "exception", t.getMessage());
                    erroOrderNum(t);
                });
    }

    private void  succOrderNum(String v) {
    }

    private void erroOrderNum(Throwable t) {
        UIUtils.showToastDefault(t.getMessage());
    }

    private void showPop() {
        // Created once and reused; MATCH_PARENT in both directions makes the popup cover the
        // screen so its root can act as a backdrop.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (!popupWindow.isShowing()) {
            // ivBack only supplies the window token for showAtLocation; Gravity.CENTER with zero
            // offsets centres the popup in the window.
            popupWindow.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
        }
    }

    private void dismissPop() {
        // Safe to call when the popup was never created or is already hidden, which is why
        // onDestroy and the click handlers can call it without checks.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the popup window from staying attached after the
        // activity is gone.
        dismissPop();
        super.onDestroy();
    }
}
