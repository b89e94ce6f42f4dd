/*
 * Shows one goods line (name, spec, stock, warehouse, quantity, price and note) and lets the user
 * edit it, pick a warehouse, save it or remove it, handing the outcome back to the screen that
 * launched it. The launcher's source code in fromIndex decides which bean is read in initData,
 * whether the save and remove buttons show, and which extra keys carry the result. The views must
 * be found before initData runs, because initData sets their visibility and fills them through
 * setDetailInfo. A warehouse picked through WareHouseListActivity arrives in onActivityResult and
 * is written into the same bean that save later returns.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.bean.AddNew02SellOrderBean;
import com.MibeNex.app.bean.GoodsBean;
import com.MibeNex.app.bean.WareHouseBean;
import com.MibeNex.app.utils.UIUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述 ：详情 - 填写数量
 */

public class SelectedGoodsSingleDetailActivity extends BaseActivity {

    /**
     * Extra keys the launcher uses to pass its source code and the goods bean; 29 carries the
     * source code for every caller, not only the sell-order one.
     */
    public static final String START_FROM_ADD_SELL_ORDER_SINGLE_GOODS = "START_FROM_ADD_SELL_ORDER_SINGLE_GOODS";
    public static final String ADD_SELL_ORDER_SINGLE_GOODS_BEAN = "ADD_SELL_ORDER_SINGLE_GOODS_BEAN";
    public static final String START_FROM_ADD_SELL_OUT_SINGLE_GOODS = "START_FROM_ADD_SELL_OUT_SINGLE_GOODS";
    public static final String ADD_SELL_OUT_SINGLE_GOODS_BEAN = "ADD_SELL_OUT_SINGLE_GOODS_BEAN";
    public static final String SELECT_SINGLE_GOODS_BEAN = "SELECT_SINGLE_GOODS_BEAN";

    public static final int START_GOODS_ACTIVITY = 16;
    public static final String START_GOODS_ACTIVITY_GOODS_BEAN = "START_GOODS_ACTIVITY_GOODS_BEAN";

    /**
     * Request code for the warehouse picker; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_WAREHOUSE_LIST = 0x0012;
    public static final String WAREHOUSE_REQUEST_BEAN = "WAREHOUSE_REQUEST_BEAN";
    
    private List<WareHouseBean.ResultBean> mHouse = new ArrayList<>();

    private ImageView ivBack;
    private ImageView ivImg;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvStock;
    private LinearLayout llWarehouse;
    private TextView tvWarehouse;
    private EditText etNum;
    private EditText etPrice;
    private EditText etOther;
    private TextView tvRemove;

    /**
     * Source code read from the launching intent; -1 when absent, which selects the default branch
     * in initData.
     */
    private int fromIndex = -1;

    /**
     * Editable line bean, set for every source except goods query, where it stays null.
     */
    private AddNew02SellOrderBean goodsBean;
    /**
     * Read-only goods bean, set only when opened from goods query.
     */
    private GoodsBean.ResultBean goodsBean02;
    private TextView tvSave;

    /**
     * Source codes compared against fromIndex; 13 and 15 share the same incoming and outgoing bean
     * keys.
     */
    public static final int START_OF_ADD_SELL_ORDER_ACTIVITY = 13;
    public static final String ADD_SELL_ORDER_SELECTED_GOODS_BEAN =  "ADD_SELL_ORDER_SELECTED_GOODS_BEAN";
    public static final String ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE =  "ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE";

    public static final int START_OF_ADD_PURCHASE_ORDER_ACTIVITY = 15;

    public static final int START_OF_ADD_SELL_OUT_ACTIVITY = 17;
    public static final String ADD_SELL_OUT_SELECTED_GOODS_BEAN =  "ADD_SELL_OUT_SELECTED_GOODS_BEAN";
    public static final String ADD_SELL_OUT_SELECTED_GOODS_BEAN_DELETE =  "ADD_SELL_OUT_SELECTED_GOODS_BEAN_DELETE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_goods_single_detail);


        initView();
        initData();
        initListener();

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_single_back);//返回
        ivImg = (ImageView) findViewById(R.id.iv_single_img);
        tvName = (TextView) findViewById(R.id.tv_single_name);
        tvSize = (TextView) findViewById(R.id.tv_single_size);
        tvStock = (TextView) findViewById(R.id.tv_single_stock);
        llWarehouse = (LinearLayout) findViewById(R.id.ll_single_warehouse);//选仓库
        tvWarehouse = (TextView) findViewById(R.id.tv_single_warehouse);
        etNum = (EditText) findViewById(R.id.et_single_num);//数量
        etPrice = (EditText) findViewById(R.id.et_single_price);//价格
        etOther = (EditText) findViewById(R.id.et_single_other);
        tvRemove = (TextView) findViewById(R.id.tv_single_remove);//移除
        tvSave = (TextView) findViewById(R.id.tv_single_save);
    }

    /**
     * Only one of goodsBean and goodsBean02 is assigned per launch, so setDetailInfo fills the
     * views from exactly that one.
     */
    private void initData() {
        Intent intent = getIntent();
        fromIndex = intent.getIntExtra(START_FROM_ADD_SELL_ORDER_SINGLE_GOODS,-1);

        switch (fromIndex){
            case START_OF_ADD_SELL_ORDER_ACTIVITY:
                //从添加销售订单
                goodsBean = (AddNew02SellOrderBean) intent.getSerializableExtra(ADD_SELL_ORDER_SINGLE_GOODS_BEAN);
                tvSave.setVisibility(View.VISIBLE);
                tvRemove.setVisibility(View.VISIBLE);
                break;
            case START_OF_ADD_PURCHASE_ORDER_ACTIVITY:
                //从添加采购订单
                goodsBean = (AddNew02SellOrderBean) intent.getSerializableExtra(ADD_SELL_ORDER_SINGLE_GOODS_BEAN);
                tvSave.setVisibility(View.VISIBLE);
                tvRemove.setVisibility(View.VISIBLE);
                break;
            case START_GOODS_ACTIVITY:
                //从商品查询
                goodsBean02 = (GoodsBean.ResultBean) intent.getSerializableExtra(START_GOODS_ACTIVITY_GOODS_BEAN);
                tvSave.setVisibility(View.GONE);
                tvRemove.setVisibility(View.GONE);
                break;
            // Any other source code, including 17, lands here and reads the bean from
            // SELECT_SINGLE_GOODS_BEAN.
            default:
                //从销售开单已选商品列表
                goodsBean = (AddNew02SellOrderBean) intent.getSerializableExtra(SELECT_SINGLE_GOODS_BEAN);//已选商品列表页面过来的
                tvSave.setVisibility(View.VISIBLE);
                tvRemove.setVisibility(View.VISIBLE);
                break;
        }

        setDetailInfo();
    }

    private void initListener() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选仓库
        llWarehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods query loads goodsBean02 and leaves goodsBean null, so a warehouse result
                // would have no bean to write into; returning here keeps the picker closed for
                // that source.
                if (START_GOODS_ACTIVITY == fromIndex){
                    //从商品查询页面过来的  不让选择
                    return;
                }
                Intent intent = new Intent(SelectedGoodsSingleDetailActivity.this, WareHouseListActivity.class);
                intent.putExtra("FROM_STOCK_FILT_CINDITION", WareHouseListActivity.FROM_SELECTED_GOODS_SINGLE_DETAIL);
                baseStartActivityForResult(intent, REQUEST_CODE_WAREHOUSE_LIST);
            }
        });

        //移除
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Only source 13 gets its own delete key; 15 and the default sources get the
                // shared key, and the caller sees the value "delete".
                if (fromIndex == START_OF_ADD_SELL_ORDER_ACTIVITY){
                    //从添加销售订单 移除
                    intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN_DELETE,"delete");
                } else {
                    //其他来源 移除
                    intent.putExtra("SINGLE_SELECTED_GOODS_BEAN_DELETE","delete");
                }

                setResult(RESULT_OK,intent);
                finish();
            }
        });

        //保存
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming also drops the leading space setDetailInfo adds to the note, so a note
                // "abc" shown as " abc" is saved back as "abc".
                String num = etNum.getText().toString().trim();
                String price = etPrice.getText().toString().trim();
                String other = etOther.getText().toString().trim();
                // The price is stored as free text, and it is assigned before the quantity is
                // parsed, so if parsing fails the new price is already on the bean while the
                // screen stays open.
                goodsBean.fprice = price;
                try {
                    // BigDecimal parses strictly: "12.50" gives 12.50, while "" or "1,5" throws
                    // and the save stops with an error on the field.
                    goodsBean.fqty = new BigDecimal(num);
                } catch (NumberFormatException e) {
                    etNum.setError("请输入正确的数量");
                    return;
                }
                goodsBean.fnote = other;

                Intent intent = new Intent();

                // The outgoing key mirrors the source: 13 and 15 use
                // ADD_SELL_ORDER_SELECTED_GOODS_BEAN, every other source uses
                // "SINGLE_SELECTED_GOODS_BEAN".
                switch (fromIndex){
                    case START_OF_ADD_SELL_ORDER_ACTIVITY:
                        intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN,goodsBean);
                        break;
                    case START_OF_ADD_PURCHASE_ORDER_ACTIVITY:
                        intent.putExtra(ADD_SELL_ORDER_SELECTED_GOODS_BEAN,goodsBean);
                        break;

                    default:
                        intent.putExtra("SINGLE_SELECTED_GOODS_BEAN",goodsBean);
                        break;
                }

                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    /**
     * Fills the same views from whichever bean initData loaded; the two blocks differ in what they
     * put in the quantity and price fields.
     */
    private void setDetailInfo() {
        if (goodsBean != null){
            String fname = goodsBean.fname;
            tvName.setText(UIUtils.nullClear(fname));
            String size = goodsBean.fmodel;//规格
            tvSize.setText("规格："+UIUtils.nullClear(size));
            String stock = goodsBean.stkQty;//库存
            // Stock arrives as a string and is formatted through UIUtils.getNumBigDecimal before
            // display.
            tvStock.setText("库存："+UIUtils.getNumBigDecimal(stock));
            String warehouseName = goodsBean.fdefaultlocname;//仓库名
            tvWarehouse.setText(UIUtils.nullClear(warehouseName));
            BigDecimal number = goodsBean.fqty;//数量
            etNum.setText(UIUtils.getNumBigDecimal(number));
            etPrice.setText(String.valueOf(UIUtils.nullClear(goodsBean.fprice)));//价格
            // The note is shown with a leading space, which the save handler's trim removes again.
            etOther.setText(" "+UIUtils.nullClear(goodsBean.fnote));
        }

        if (goodsBean02 != null){
            String fname = goodsBean02.fname;
            tvName.setText(UIUtils.nullClear(fname));
            String size = goodsBean02.fmodel;
            tvSize.setText("规格："+UIUtils.nullClear(size));
            String stock = goodsBean02.stkQty;
            tvStock.setText("库存："+UIUtils.getNumBigDecimal(stock));
            String warehouseName = goodsBean02.fdefaultlocname;
            tvWarehouse.setText(UIUtils.nullClear(warehouseName));
            // For goods query there is no ordered quantity, so the quantity field shows the stock
            // figure instead of fqty.
            String number = goodsBean02.stkQty;
            etNum.setText(UIUtils.getNumBigDecimal(number));
            // Goods query shows the bean's forderprice, while the editable path shows fprice.
            etPrice.setText(String.valueOf(UIUtils.nullClear(goodsBean02.forderprice)));
            etOther.setText(" "+UIUtils.nullClear(goodsBean02.fnote));
        }

       
   }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker can return with no data; leaving early keeps the current warehouse
        // unchanged.
        if (data == null) return;
        switch (requestCode) {
            case REQUEST_CODE_WAREHOUSE_LIST:
                /** 接收返回的 仓库名称（0）和仓库编号（1） */
               
                ArrayList<String> resultBean = data.getStringArrayListExtra(WAREHOUSE_REQUEST_BEAN);
                // The picker's list is read as name at index 0 and warehouse code at index 1; the
                // name updates both the label and fdefaultlocname, and the code goes into
                // Fdefaultloc, so the next save returns the new warehouse with the bean.
                if (resultBean != null && !resultBean.isEmpty()) {
                    tvWarehouse.setText(resultBean.get(0));
                    goodsBean.Fdefaultloc = resultBean.get(1);
                    goodsBean.fdefaultlocname = resultBean.get(0);

                }
                break;
        }
    }

}
