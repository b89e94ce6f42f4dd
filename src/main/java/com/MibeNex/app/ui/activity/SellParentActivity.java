/*
 * Hosts the sales-order list as three ViewPager pages (all, unchecked, checked) switched by a
 * bottom bar, and runs the server calls that guard adding and deleting orders. Each page reloads
 * itself when selected, and a filter screen's result is pushed into the all-orders page. Deleting
 * takes two chained POSTs, a permission check and then the delete, with the originating tab kept
 * in a field between them. Adding first asks the server for the "New" right and only then opens
 * the order editor. Callers can pass a scroll delta to changeArea to slide the bottom navigation
 * out or back in.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.MainVPAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.base.BaseFragment;
import com.MibeNex.app.ui.fragment.AllSellFragment;
import com.MibeNex.app.ui.fragment.CheckSellFragment;
import com.MibeNex.app.ui.fragment.UnCheckSellFragment;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.MibeNex.app.view.BottomBarLayout2;
import com.MibeNex.app.view.ViewpagerNoAnimation;
import com.alibaba.fastjson.JSON;
import com.chaychan.library.BottomBarItem;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

/**
 * 描    述：销售订单父类
 */
public class SellParentActivity extends BaseActivity {
    /**
     * Intent extra key under which the filter screen returns its condition list; onActivityResult
     * reads it back under this same key.
     */
    public static final String REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE";
    private static final int MOVE_DISTANCE = 0;

    private ImageView ivBack, ivFiltration;
    private BottomBarLayout2 bottomBar;
    private BottomBarItem bottomBarAll, bottomBarUncheck, bottomBarCheck;
    private ViewpagerNoAnimation vpParent;
    private CheckSellFragment checkFragment;
    private UnCheckSellFragment unCheckFragment;
    private AllSellFragment allFragment;


    private MainVPAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments;
    private ImageView ivAdd;
    private LinearLayout llNavigation;

    /**
     * Last filter conditions returned by the filter screen, replaced as a whole on each non-empty
     * result and handed to the all-orders page.
     */
    private ArrayList<String> listResult = new ArrayList<>();
    private final static int REQUEST_CODE_FILT_CONDITION = 0x007;
    /**
     * Time of the last setAnimation call, whether or not that call animated; starting at 0 lets
     * the first call run.
     */
    private long currentTimeMillis = 0;//避免连续多次执行动画逻辑


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_parent);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_p189_back);
        ivFiltration = (ImageView) findViewById(R.id.iv_p189_filtration);
        bottomBar = (BottomBarLayout2) findViewById(R.id.bottom_p189_bar);
        bottomBarAll = (BottomBarItem) findViewById(R.id.bottom_p189_bar_all);
        bottomBarUncheck = (BottomBarItem) findViewById(R.id.bottom_p189_bar_uncheck);
        bottomBarCheck = (BottomBarItem) findViewById(R.id.bottom_p189_bar_check);
        vpParent = (ViewpagerNoAnimation) findViewById(R.id.vp_p189_parent);
        ivAdd = (ImageView) findViewById(R.id.iv_p189_add);
        llNavigation = (LinearLayout) findViewById(R.id.ll_p189_navigation);
        // The list is rebuilt from scratch, so it holds exactly three pages in the order all,
        // unchecked, checked; the indexes switched on in onPageSelected and succDelete depend on
        // this order.
        if (fragments == null) fragments = new ArrayList<>();
        fragments.clear();
        allFragment = new AllSellFragment();
        unCheckFragment = new UnCheckSellFragment();
        checkFragment = new CheckSellFragment();
        fragments.add(allFragment);
        fragments.add(unCheckFragment);
        fragments.add(checkFragment);

        pagerAdapter = new MainVPAdapter(getSupportFragmentManager(), fragments, 1);

        // A limit equal to the page count keeps all three fragments attached, so the direct
        // references to them stay usable when another tab calls their refreshData or removeData.
        vpParent.setOffscreenPageLimit(fragments.size());
        vpParent.setAdapter(pagerAdapter);
        // Binding the bar to the pager makes a tap on a bar item change the page, which in turn
        // fires onPageSelected below.
        bottomBar.setViewPager(vpParent);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initListener() {
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddSellPermission();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivFiltration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SellParentActivity.this, SellOrderFiltConditionActivity.class);
                // The filter screen's reply comes back through onActivityResult under this request
                // code.
                baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION);
            }
        });


        vpParent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection reloads the chosen page with the no-argument refreshData, so
                // returning to page 0 after filtering reloads it without the saved conditions.
                switch (position) {
                    case 0:
                        allFragment.refreshData();
                        break;
                    case 1:
                        unCheckFragment.refreshData();
                        break;
                    case 2:
                        checkFragment.refreshData();

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press from the filter screen delivers null data, so nothing is applied.
        if (data == null) return;
        if (requestCode == REQUEST_CODE_FILT_CONDITION && resultCode == RESULT_OK) {
            //取出筛选条件返回数据
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE);
            if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                // Moving to the all-orders tab from another tab fires onPageSelected(0), whose
                // plain reload comes before the filtered refresh below.
                vpParent.setCurrentItem(0);
                //保存筛选条件
                listResult.clear();
                listResult.addAll(stringArrayListExtra);
                //刷新数据
                allFragment.refreshData(listResult);

            }
        }
    }

    /**
     * Tab index of the pending delete, written by deletePermissionHttp and read by succDelete once
     * both requests finish; a second delete started before the first completes overwrites it.
     */
    private int currentFragment = 0;


    /**
     * 删除前权限判定
     */
    public void deletePermissionHttp(int currentFragment, String item_id) {
        // The tab (0 all, 1 unchecked, 2 checked) is stored because the delete reply only arrives
        // two requests later.
        this.currentFragment = currentFragment;
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fapp", "SYERP");//模块代码
        paramsMap.put("ffrm", "81");//功能代码
        paramsMap.put("ffunc", "Delete");//权限代码（删除权限）
        paramsMap.put("fname", UIUtils.getUserBean().strUser);
        paramsMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(paramsMap);

        KLog.e(SellParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle, so the toasts and fragment calls run on the UI thread.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(SellParentActivity.class, "exception", s);
                    // item_id travels through this closure and reaches the real delete only if the
                    // permission check passes.
                    succDeletePermission(s, item_id);
                }, throwable -> {
                    KLog.e(SellParentActivity.class, "exception", throwable.getMessage());
                    errorDeletePermission(throwable);
                });


    }

    /**
     * A failed permission request ends the flow here, and the delete request is never sent.
     */
    private void errorDeletePermission(Throwable throwable) {

        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succDeletePermission(String s, String item_id) {
        // The reply is read as a JSON object with an integer code and a message; 200 means the
        // user holds the Delete right.
        Map jsobjcet = JSON.parseObject(s);
        int code = (int) jsobjcet.get("code");
        if (code != 200) {//判断权限
            UIUtils.showToastDefault((String) jsobjcet.get("message"));
        } else {//有权限
            deleteItemHttp(item_id);
        }
    }


    /**
     * 真正删除订单
     *
     * @param item_id 单据内码
     */
    private void deleteItemHttp(String item_id) {


        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("objid", "70000081");//凭证代码
        // item_id is the order's internal id, passed through unchanged from deletePermissionHttp.
        paramsMap.put("finterid", item_id);
        paramsMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(paramsMap);

        KLog.e(SellParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/CommonDel"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(SellParentActivity.class, "exception", s);
                    succDelete(s);
                }, throwable -> {
                    KLog.e(SellParentActivity.class, "exception", throwable.getMessage());
                    erroDelete(throwable);
                });


    }

    private void succDelete(String s) {
        Map jsobjcet = JSON.parseObject(s);
        int code = (int) jsobjcet.get("code");
        // On success the row leaves the tab it was deleted from and another tab that can show it
        // is reloaded: from tab 0 the unchecked tab reloads, from tab 1 the all tab reloads, and
        // from tab 2 only the checked tab changes.
        if (code == 200) {
            switch (currentFragment) {
                case 0:
                    allFragment.removeData();
                    unCheckFragment.refreshData();//只刷新就好了
                    break;
                case 1:
                    unCheckFragment.removeData();
                    allFragment.refreshData();
                    break;
                case 2:
                    checkFragment.removeData();
                    break;
            }
        }

        // The server's message is shown for success and failure codes alike.
        UIUtils.showToastDefault((String) jsobjcet.get("message"));
    }

    private void erroDelete(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());

    }

    private void initData() {


    }

    /**
     * 添加单据权限确认
     */

    private void getAddSellPermission() {
        // Same permission endpoint as deletion, asking for the "New" right instead of "Delete".
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fapp", "SYERP");//模块代码
        paramsMap.put("fname", UIUtils.getUserBean().strUser);
        paramsMap.put("ffrm", "81");//功能代码
        paramsMap.put("ffunc", "New");//权限代码（新增权限）
        paramsMap.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(paramsMap);

        KLog.e(SellParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(SellParentActivity.class, "exception", s);
                    succPermissionOrder(s);

                }, throwable -> {
                    KLog.e(SellParentActivity.class, "exception", throwable.getMessage());
                    erroPermissionOrder(throwable);


                });


    }

    /**
     * 判断是否可添加单据
     *
     * @param throwable
     */
    private void erroPermissionOrder(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());


    }

    private void succPermissionOrder(String s) {
        Map jsobjcet = JSON.parseObject(s);
        // A 200 code opens the add-order screen with its title extra; any other code only shows
        // the server message.
        int code = (int) jsobjcet.get("code");

        if (code != 200) {//判断权限
            UIUtils.showToastDefault((String) jsobjcet.get("message"));
        } else {//有权限
            Intent intent = new Intent(SellParentActivity.this, AddSellOrderActivity.class);
            intent.putExtra("ADD_SELL_ORDER_TITLE", "销售单");
            baseStartActivity(intent);
        }


    }


    /**
     * 根据滑动方向显示或隐藏底部导航
     *
     * @param dy
     */
    public void changeArea(int dy) {
        // Positive dy hides the bar, negative dy shows it and zero does nothing; the visibility
        // checks keep an animation from running on a bar already in the target state.
        if (dy > 0) {
            if (llNavigation.getVisibility() != View.GONE) {
                //影藏
                setAnimation(1, llNavigation);
            }
        }
        if (dy < 0) {
            if (llNavigation.getVisibility() != View.VISIBLE) {
                //显示
                setAnimation(2, llNavigation);
            }
        }

    }

    /**
     * 设置动画
     *
     * @param direction
     * @param view,需要执行的关联布局
     */
    private void setAnimation(int direction, LinearLayout view) {
        long time = System.currentTimeMillis();
        // Calls closer than 500 ms are dropped but still move the timestamp, so a steady stream
        // keeps suppressing: calls at t, t+300, t+700 and t+1300 ms animate only at t and t+1300,
        // since t+700 is just 400 ms after t+300.
        if ((time - currentTimeMillis) < 500) {
            this.currentTimeMillis = time;
            return;
        }
        this.currentTimeMillis = time;

        //获得对应的动画布局
        Animation translate_out = AnimationUtils.loadAnimation(this, R.anim.animation_navigation_out);
        Animation translate_int = AnimationUtils.loadAnimation(this, R.anim.animation_navigation_in);
        translate_out.setInterpolator(new AccelerateDecelerateInterpolator());
        translate_int.setInterpolator(new AccelerateDecelerateInterpolator());

        // Hiding sets GONE before attaching the out animation, while showing attaches the in
        // animation before making the bar visible; direction 1 hides, 2 shows, and any other value
        // only updates the timestamp.
        switch (direction) {
            case 1:
                llNavigation.setVisibility(View.GONE);
                view.setAnimation(translate_out);
                break;
            case 2:
                view.setAnimation(translate_int);
                llNavigation.setVisibility(View.VISIBLE);
                break;
        }

    }


}
