/*
 * Creates a sales order. On start it requests a system bill number from the server. The user then
 * picks a client, a sales person and goods through other activities started for result, and can
 * edit or remove single goods lines. onActivityResult writes each returned choice into the shared
 * fields and mGoods, then recomputes the total price. Saving is a chain of steps: local checks,
 * then a permission request to isCheckAccess, and only on code 200 the saleOrderSave post carrying
 * the header and one entry per good. A 200 reply to that post finishes the screen.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.AddNew02SellOutBean;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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

public class AddSellOutActivity extends BaseActivity {

    /**
     * Extra key under which the goods picker returns the chosen list; onActivityResult reads it.
     */
    public static final String ADD_SELL_OUT_BEAN = "ADD_SELL_OUT_BEAN";
    /**
     * Extra key for the caller's title text, which is shown after the "增加" prefix.
     */
    public static final String ADD_SELL_OUT_TITLE = "ADD_SELL_OUT_TITLE";
    /**
     * The same list instance is handed to the adapter. It is therefore changed in place with
     * clear, addAll, set and remove, followed by notifyDataSetChanged, and is never reassigned.
     */
    private List<AddNew02SellOutBean> mGoods = new ArrayList<>();
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvNum;
    private LinearLayout llSelectClient;
    private TextView tvClient;
    private LinearLayout llSelectGood;
    private LinearLayout llShow;
    private RecyclerView rvSelectGoods;
    private TextView tvTotalPrice;
    private LinearLayout llSelectSellPerson;
    private TextView tvSellPerson;
    private EditText etOther;
    private TextView tvSave;
    private TextView tvCheck;
    private TextView tvUncheck;
    private TextView tvClose;
    private AddSelectedGoodsOutAdapter adapter;
    private AddNew02SellOutBean good;
    /**
     * Extra key under which the client picker returns a string list holding the name at index 0
     * and the number at index 1.
     */
    public static final String CLIENT_REQUEST_BEAN_ADD = "CLIENT_REQUEST_BEAN_ADD";
    /**
     * Each request code routes its result to its own case in onActivityResult.
     */
    private static final int ADD_SELL_OUT_REQUEST_CODE = 11;
    private static final int CLIENT_REQUEST_CODE_ADD = 10;
    public static final String SELL_PERSON_REQUEST_BEAN = "SELL_PERSON_REQUEST_BEAN";
    private static final int SELL_PERSON_REQUEST_CODE = 16;
    private static final int ADD_SELL_OUT_SINGLE_GOODS_REQUEST_CODE = 12;
    private ArrayList<String> resultList;
    /**
     * Stays empty until a client is chosen; it is sent as customerid even when empty.
     */
    private String selectClientNumber = "";
    /**
     * Set from element 0 of the returned list, the same value shown in tvSellPerson, and sent as
     * fempidname.
     */
    private String sellPerosnNumber = "";
    /**
     * Index of the last tapped row. When the single-goods screen returns, it tells
     * onActivityResult which entry of mGoods to replace or remove.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_out1_order);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        String addSellOutTitle = getIntent().getStringExtra(ADD_SELL_OUT_TITLE);
        ivBack = (ImageView) findViewById(R.id.iv_add_back);
        tvTitle = (TextView) findViewById(R.id.tv_add_title);
        tvNum = (TextView) findViewById(R.id.tv_add_num);
        llSelectClient = (LinearLayout) findViewById(R.id.ll_add_select_client);
        tvClient = (TextView) findViewById(R.id.tv_add_client);
        llSelectGood = (LinearLayout) findViewById(R.id.ll_add_select_good);
        llShow = (LinearLayout) findViewById(R.id.ll_add_select_after_show);
        rvSelectGoods = (RecyclerView) findViewById(R.id.rv_add_select_goods);
        tvTotalPrice = (TextView) findViewById(R.id.tv_add_total_price);
        llSelectSellPerson = (LinearLayout) findViewById(R.id.ll_add_select_sell_person);
        tvSellPerson = (TextView) findViewById(R.id.tv_add_select_sell_person);
        etOther = (EditText) findViewById(R.id.et_order_detail_other);
        tvSave = (TextView) findViewById(R.id.tv_add_save);
        tvCheck = (TextView) findViewById(R.id.tv_add_check);
        tvUncheck = (TextView) findViewById(R.id.tv_add_uncheck);
        tvClose = (TextView) findViewById(R.id.tv_add_close);

        tvTitle.setText(String.format("增加%s", addSellOutTitle));
        //recycler
        rvSelectGoods.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter shares mGoods, so every later change to that list appears in the
        // RecyclerView once the adapter is notified.
        adapter = new AddSelectedGoodsOutAdapter(R.layout.select_goods_item_out_layout, mGoods);
        rvSelectGoods.setAdapter(adapter);

    }

    private void initData() {
        // The bill number is fetched at once. Save stays blocked until succSellOut has filled
        // tvNum.
        getSellOutID();
    }

    private void initListener() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选取客户
        llSelectClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSellOutActivity.this, ClientActivity.class);
                intent.putExtra("SELECT_CONTACT_FROM", ClientActivity.SELECT_CONTACT_FROM_ADD_SELL_OUT);
                baseStartActivityForResult(intent, CLIENT_REQUEST_CODE_ADD);
            }
        });
        //选取销售员
        llSelectSellPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSellOutActivity.this, SellPersonActivity.class);
                intent.putExtra("SELL_PERSON_FROM_INDEX", SellPersonActivity.SELL_PERSON_FROM_ADD_SELL_OUT_INDEX);
                baseStartActivityForResult(intent, SELL_PERSON_REQUEST_CODE);
            }
        });
        //选取商品
        llSelectGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddSellOutActivity.this, GoodsListActivity.class);
                // The current selection goes to the picker as a Serializable extra; the picker's
                // reply replaces mGoods as a whole.
                intent.putExtra("ADD_GOOD_SELECT_LIST", (Serializable) mGoods);
                baseStartActivityForResult(intent, ADD_SELL_OUT_REQUEST_CODE);
            }
        });
        //save
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run before any request: at least one good must be selected, and a
                // bill number must have been received.
                if (mGoods.isEmpty()) {
                    UIUtils.showToastDefault("请选取商品");
                    return;
                }
                String sysBillNo = tvNum.getText().toString().trim();
                if (null == sysBillNo || sysBillNo.isEmpty()) {
                    UIUtils.showToastDefault("请先获取系统单号");
                    return;
                }

                // Save does not post the order directly; the permission check decides whether
                // newSellOutCommit runs.
                getAddSellPermission();
            }
        });
        //审核
        tvCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check and uncheck only remind the user to save first, since the order does not
                // yet exist on the server.
                UIUtils.showToastDefault("请先保存");
            }
        });
        //反审核
        tvUncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showToastDefault("请先保存");
            }
        });
        //关闭
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //recycler
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored so that the result of the single-goods screen can be applied to this row.
                currentPosition = position;
                AddNew02SellOutBean addNew02SellOutBean = mGoods.get(position);
                Intent intent = new Intent(AddSellOutActivity.this, SelectedGoodsSingleDetailActivity.class);
                intent.putExtra("START_FROM_ADD_SELL_OUT_SINGLE_GOODS", SelectedGoodsSingleDetailActivity.START_OF_ADD_SELL_OUT_ACTIVITY);
                intent.putExtra("ADD_SELL_OUT_SINGLE_GOODS_BEAN", addNew02SellOutBean);
                baseStartActivityForResult(intent, ADD_SELL_OUT_SINGLE_GOODS_REQUEST_CODE);
            }
        });
    }

    private void getSellOutID() {
        Map<String, String> map = new HashMap<>();
        map.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(this.getClass(), "exception", jsonObject.toString());
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/createFbillno"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(this.getClass(), "exception", s);
                    succSellOut(s);
                }, throwable -> {
                    KLog.e(this.getClass(), "exception", throwable.getMessage());
                    erroSellOut(throwable);
                });
    }

    private void erroSellOut(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * An empty reply shows a toast. Code 200 puts the result string into tvNum as the bill number;
     * any other code shows the server message.
     */
    private void succSellOut(String s) {
        if (null == s || s.isEmpty()) {
            UIUtils.showToastDefault("null of responses");
            return;
        }
        Map map = JSON.parseObject(s);
        int code = (int) map.get("code");
        if (code == 200) {
            String sysNum = (String) map.get("result");
            tvNum.setText(sysNum);
        } else {
            UIUtils.showToastDefault((String) map.get("message"));
        }
    }

    /**
     * Builds one JSON object per good in mGoods order; fnumber_wl and fqty are sent as strings.
     * For example, two selected goods give a param array with two objects. The header carries the
     * bill number from tvNum, the client and sales person codes, and the current user as both
     * checker and biller.
     */
    private void newSellOutCommit() {
        JSONArray jsonArray = new JSONArray();
        for (AddNew02SellOutBean addNew02SellOutBean : mGoods) {
            Map<String, Object> map = new HashMap<>();
            map.put("fnumber_wl", "" + addNew02SellOutBean.fnumber_wl);
            map.put("fqty", "" + addNew02SellOutBean.fqty);
            map.put("fprice", addNew02SellOutBean.fprice);
            map.put("funitidname", addNew02SellOutBean.funitidname);
            map.put("fnote", addNew02SellOutBean.fnote);
            map.put("fstockid", addNew02SellOutBean.Fdefaultloc);
            jsonArray.put(new JSONObject(map));
        }

        Map<String, Object> map = new HashMap<>();
        map.put("fbillno", tvNum.getText().toString().trim());
        map.put("fempidname", sellPerosnNumber);
        map.put("customerid", selectClientNumber);
        map.put("fcheckeridname", UIUtils.getUserBean().strUser);
        map.put("fbilleridname", UIUtils.getUserBean().strUser);
        map.put("fexplanation", etOther.getText().toString().trim());
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        map.put("param", jsonArray);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(this.getClass(), "exception", String.format("%s-", jsonObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/saleOrderSave"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(this.getClass(), "exception", s);
                    succCommitOut(s);
                }, throwable -> {
                    KLog.e(this.getClass(), "exception", throwable.getMessage());
                    erroCommitOut(throwable);
                });
    }

    private void erroCommitOut(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * On 200 the screen finishes; the server message is shown in either case.
     */
    private void succCommitOut(String s) {
        Map map = JSON.parseObject(s);
        int code = (int) map.get("code");
        if (code == 200) {
            finish();
        }
        UIUtils.showToastDefault((String) map.get("message"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning without data changes nothing and also skips the total recomputation below.
        if (null == data) {
            return;
        }

        switch (requestCode) {
            case CLIENT_REQUEST_CODE_ADD:
                resultList = data.getStringArrayListExtra(CLIENT_REQUEST_BEAN_ADD);
                if (null == resultList || resultList.isEmpty()) {
                    return;
                }
                // Relies on the client list holding at least two elements, with the name first and
                // the number second.
                tvClient.setText(resultList.get(0));
                selectClientNumber = resultList.get(1);
                break;
            //选取商品种类
            case ADD_SELL_OUT_REQUEST_CODE:
                List<AddNew02SellOutBean> goodsList = (List<AddNew02SellOutBean>) data.getSerializableExtra(ADD_SELL_OUT_BEAN);
                if (goodsList.isEmpty()) {
                    UIUtils.showToastDefault("未选择商品");
                    return;
                }
                // The picker's list replaces the current goods rather than merging with them.
                mGoods.clear();
                mGoods.addAll(goodsList);
                adapter.notifyDataSetChanged();
                // The goods section stays hidden until a non-empty list has been returned once.
                llShow.setVisibility(View.VISIBLE);
                break;
            case SELL_PERSON_REQUEST_CODE:
                ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(SELL_PERSON_REQUEST_BEAN);
                if (null == stringArrayListExtra || stringArrayListExtra.isEmpty()) {
                    return;
                }
                tvSellPerson.setText(stringArrayListExtra.get(0));
                sellPerosnNumber = stringArrayListExtra.get(0);
                break;
            case ADD_SELL_OUT_SINGLE_GOODS_REQUEST_CODE:
                String deleteFlag = data.getStringExtra("ADD_SELL_OUT_SELECTED_GOODS_BEAN_DELETE");
                //删除商品
                if ("delete".equals(deleteFlag)) {
                    // The row is changed only if currentPosition still lies inside mGoods;
                    // otherwise a toast is shown and the handler returns early.
                    if (currentPosition > mGoods.size() - 1) {
                        UIUtils.showToastDefault("②下标越界");
                        return;
                    }
                    mGoods.remove(currentPosition);
                    adapter.notifyDataSetChanged();
                } else {
                    AddNew02SellOutBean bean = (AddNew02SellOutBean) data.getSerializableExtra("ADD_SELL_OUT_SELECTED_GOODS_BEAN");
                    if (null == bean) {
                        UIUtils.showToastDefault("null of Bean②");
                        return;
                    }
                    if (currentPosition > mGoods.size() - 1) {
                        UIUtils.showToastDefault("③下标越界");
                        return;
                    }
                    mGoods.set(currentPosition, bean);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        //总价
        BigDecimal goodsTotalPrice = new BigDecimal("0");
        for (AddNew02SellOutBean addNew02SellOutBean : mGoods) {
            //单个商品金额
            BigDecimal goodsAmount = addNew02SellOutBean.fqty.multiply(new BigDecimal(addNew02SellOutBean.fprice));
            goodsTotalPrice = goodsTotalPrice.add(goodsAmount);
        }
        tvTotalPrice.setText(UIUtils.getTotalBigDecimal(goodsTotalPrice));
    }

    /**
     * Asks the server whether the current user may create this kind of bill, using fixed app, form
     * and function codes together with the user name and database key.
     */
    private void getAddSellPermission() {
        Map<String, String> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("ffrm", "81");
        map.put("ffunc", "New");
        map.put("db", UIUtils.getUserBean().strFDBNumber);

        JSONObject jsonObject = new JSONObject(map);
        KLog.e(this.getClass(), "exception", String.format("%s-", jsonObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(this.getClass(), "exception", s);
                    succPermissionOut(s);
                }, throwable -> {
                    KLog.e(this.getClass(), "exception", throwable.getMessage());
                    erroPermissionOut(throwable);
                });
    }

    private void erroPermissionOut(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * Only code 200 goes on to newSellOutCommit; any other code stops the save and shows the
     * server message.
     */
    private void succPermissionOut(String s) {
        Map map = JSON.parseObject(s);
        int code = (int) map.get("code");
        if (code == 200) {
            newSellOutCommit();
        } else {
            UIUtils.showToastDefault((String) map.get("message"));
        }
    }
}
