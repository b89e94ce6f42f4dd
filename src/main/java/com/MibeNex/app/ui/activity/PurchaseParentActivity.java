/*
 * Hosts three purchase-order list pages (all, unchecked, checked) in a ViewPager linked to a
 * bottom bar, and refreshes whichever page becomes selected. The filter button opens a condition
 * screen, and a non-empty result is applied to the all-orders page. Adding and deleting orders
 * each start with a permission request; only a 200 code moves on to opening the add screen or
 * sending the delete request. The page index passed to deletePermissionHttp is kept in a field
 * until the delete reply decides which pages to update. changeArea hides or shows the navigation
 * strip while content scrolls, throttled by the shared timestamp field.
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
import com.MibeNex.app.ui.fragment.AllPurchaseFragment;
import com.MibeNex.app.ui.fragment.CheckPurchaseFragment;
import com.MibeNex.app.ui.fragment.UnCheckPurchaseFragment;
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
 * title: 采购订单的主页面
 */

public class PurchaseParentActivity extends BaseActivity {
    private static final int MOVE_DISTANCE = 0;
    private ImageView ivBack, ivFiltration;
    private BottomBarLayout2 bottomBar;
    private BottomBarItem bottomBarAll, bottomBarUncheck, bottomBarCheck;
    private ViewpagerNoAnimation vpParent;
    private MainVPAdapter pagerAdapter;
    private ImageView ivAdd;
    private LinearLayout llNavigation;
    /**
     * Time of the most recent setAnimation call in milliseconds, used by its 500 ms throttle;
     * starting at 0 lets the first call run.
     */
    private long currentTimeMillis = 0;

    //筛选结果集合
    private ArrayList<String> listResult = new ArrayList<>();


    //三个Fragment
    private AllPurchaseFragment allFragment;
    private UnCheckPurchaseFragment unCheckFragment;
    private CheckPurchaseFragment checkFragment;
    /**
     * List order sets the page position: index 0 is all, 1 unchecked and 2 checked, matching the
     * switch cases in onPageSelected and succDelete.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_parent);
        // Views must be bound before initListener attaches click and page listeners to them.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_p185_back);
        ivFiltration = (ImageView) findViewById(R.id.iv_p185_filtration);
        bottomBar = findViewById(R.id.bottom_p185_bar);
        bottomBarAll = findViewById(R.id.bottom_p185_bar_all);
        bottomBarUncheck = findViewById(R.id.bottom_p185_bar_uncheck);
        bottomBarCheck = findViewById(R.id.bottom_p185_bar_check);
        vpParent = findViewById(R.id.vp_p185_parent);
        ivAdd = (ImageView) findViewById(R.id.iv_p185_add);
        llNavigation = (LinearLayout) findViewById(R.id.ll_p185_navigation);
        // Clearing first means a repeated call cannot add the three pages twice.
        fragments.clear();
        allFragment = new AllPurchaseFragment();
        unCheckFragment = new UnCheckPurchaseFragment();
        checkFragment = new CheckPurchaseFragment();
        fragments.add(allFragment);
        fragments.add(unCheckFragment);
        fragments.add(checkFragment);
        pagerAdapter = new MainVPAdapter(getSupportFragmentManager(), fragments, 1);
        // A limit equal to the page count keeps all three pages retained when they are off screen
        // instead of destroying them.
        vpParent.setOffscreenPageLimit(fragments.size());
        vpParent.setAdapter(pagerAdapter);
        // The bottom bar follows and drives the pager, so tapping an item changes the page and
        // fires onPageSelected.
        bottomBar.setViewPager(vpParent);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initData() {

    }

    private void initListener() {
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddSellPermission();
            }
        });
        //点击返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击筛选
        ivFiltration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseParentActivity.this, PurchaseOrderFiltConditionActivity.class);
                intent.putExtra("FILT_CONDITION_FROM", PurchaseOrderFiltConditionActivity.PURCHASE_ORDER);
                // The request code is checked again in onActivityResult to pick out this screen's
                // result.
                baseStartActivityForResult(intent, REQUEST_CODE_FILT_CONDITION);
            }
        });
        vpParent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection reloads the chosen page, so it shows current data even though all
                // pages stay retained.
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
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private static final int REQUEST_CODE_FILT_CONDITION = 7;
    public static final String REQUEST_CODE_FILT_CONDITION_RETURE = "REQUEST_CODE_FILT_CONDITION_RETURE";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or result-less return gives null data and changes nothing.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_FILT_CONDITION && resultCode == RESULT_OK) {
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra(REQUEST_CODE_FILT_CONDITION_RETURE);
            // A missing or empty filter list leaves the current page and the earlier filter as
            // they were.
            if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
                return;
            }
            //打开全部
            vpParent.setCurrentItem(0);
            // The result is copied into the field and passed to the all-orders page, which is
            // first made the current page.
            listResult.clear();
            listResult.addAll(stringArrayListExtra);
            allFragment.refreshData(listResult);
        }
    }

    private int currentFragment;

    public void deletePermissionHttp(int currentFragment, String id) {
        // Stored for succDelete, which runs after two network replies; a second delete started
        // before then replaces this index.
        this.currentFragment = currentFragment;
        HashMap<String, String> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("ffrm", "71");
        map.put("ffunc", "Delete");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        // The map becomes the JSON body of the permission request.
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(PurchaseParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        // RxLife.toMain delivers the callbacks on the main thread and ties the request to this
        // activity's lifecycle, so the toast and fragment updates can touch views.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(PurchaseParentActivity.class, "exception", s);
                    // The order id is carried through so the delete request can be sent only after
                    // access is granted.
                    succDeletePermission(s, id);
                }, throwable -> {
                    KLog.e(PurchaseParentActivity.class, "exception", throwable.getMessage());
                    errorDeletePermission(throwable);
                });

    }

    private void errorDeletePermission(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succDeletePermission(String s, String id) {
        Map maps = JSON.parseObject(s);
        // Any code other than 200 shows the server's message and stops before the delete request.
        if (((Integer) maps.get("code")).intValue() != 200) {
            UIUtils.showToastDefault((String) maps.get("message"));
            return;
        }
        deleteItemHttp(id);
    }

    private void deleteItemHttp(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("objid", "70000071");
        // The order id from the caller is sent as finterid together with the user's database
        // number.
        map.put("finterid", id);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(PurchaseParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));

        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/CommonDel"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(PurchaseParentActivity.class, "exception", s);
                    succDelete(s);
                }, throwable -> {
                    KLog.e(PurchaseParentActivity.class, "exception", throwable.getMessage());
                    erroDelete(throwable);
                });

    }


    private void succDelete(String jsonData) {
        Map maps = JSON.parseObject(jsonData);
        // For example, with currentFragment 1 a 200 reply removes the item from the unchecked page
        // and reloads the all-orders page; the checked page only removes the item.
        if (((Integer) maps.get("code")).intValue() == 200) {
            switch (currentFragment) {
                case 0:
                    allFragment.removeData();
                    unCheckFragment.refreshData();
                    break;
                case 1:
                    unCheckFragment.removeData();
                    allFragment.refreshData();
                    break;
                case 2:
                    checkFragment.removeData();
                    break;
                default:
                    break;
            }
        }
        // The server's message is shown whether or not the delete worked.
        UIUtils.showToastDefault((String) maps.get("message"));
    }

    private void erroDelete(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    /**
     * 获取添加采购订单的权限
     */
    private void getAddSellPermission() {
        // Same permission request as the delete path, with different ffrm and ffunc values; a 200
        // reply leads to the add screen.
        HashMap<String, String> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("ffrm", "81");
        map.put("ffunc", "New");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonObject = new JSONObject(map);
        KLog.e(PurchaseParentActivity.class, "exception", String.format("%s-", jsonObject.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonObject.toString())
                .asString()
                .to(RxLife.toMain(this))
                .subscribe(s -> {
                    KLog.e(PurchaseParentActivity.class, "exception", s);
                    succPermissionOrder(s);
                }, throwable -> {
                    KLog.e(PurchaseParentActivity.class, "exception", throwable.getMessage());
                    erroPermissionOrder(throwable);
                });
    }

    private void erroPermissionOrder(Throwable throwable) {
        UIUtils.showToastDefault(throwable.getMessage());
    }

    private void succPermissionOrder(String s) {
        Map maps = JSON.parseObject(s);
        // Without a 200 code the add screen is not opened and the server's message is shown
        // instead.
        if (((Integer) maps.get("code")).intValue() != 200) {
            UIUtils.showToastDefault((String) maps.get("message"));
            return;
        }
        Intent intent = new Intent(PurchaseParentActivity.this, AddPurchaseOrderActivity.class);
        // The add screen reads its title from this extra.
        intent.putExtra("ADD_SELL_ORDER_TITLE", "采购单");
        baseStartActivity(intent);
    }

    /**
     * 渐进式导航栏显示
     */
    public void changeArea(int dy) {
        // A positive dy hides the strip and a negative one shows it; dy of 0 does nothing. The
        // visibility checks skip starting the animation again while the strip is already in the
        // target state.
        if (dy > 0) {
            KLog.e(SellParentActivity.class, "exception", "===up===");
            if (llNavigation.getVisibility() != View.GONE) {
                setAnimation(1, llNavigation);
            }
        }
        if (dy < 0) {
            KLog.e(SellParentActivity.class, "exception", "===down===");
            if (llNavigation.getVisibility() != View.VISIBLE) {
                setAnimation(2, llNavigation);
            }
        }
    }

    /**
     * orientation 1 hides the strip with the out animation and 2 shows it with the in animation;
     * other values only update the timestamp.
     */
    private void setAnimation(int orientation, LinearLayout llView) {
        long time = System.currentTimeMillis();
        // A skipped call still moves the timestamp forward, so steady calls keep the strip
        // unchanged. For example, with calls at 0, 300, 700 and 1300 ms where the first runs, 300
        // and 700 are skipped (gaps of 300 and 400), and 1300 runs (gap 600).
        if ((time - currentTimeMillis) < 500) {
            currentTimeMillis = time;
            return;
        }
        currentTimeMillis = time;
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_navigation_out);
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_navigation_in);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        switch (orientation) {
            case 1:
                // Visibility is changed on llNavigation but the animation is set on llView;
                // changeArea, the only caller shown, passes llNavigation for both.
                llNavigation.setVisibility(View.GONE);
                llView.setAnimation(outAnimation);
                break;
            case 2:
                llView.setAnimation(inAnimation);
                llNavigation.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
