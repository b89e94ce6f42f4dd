/*
 * Hosts the main screen: a view pager of business tabs with a matching bottom bar, plus a side
 * drawer menu. onCreate builds empty views and then requests the company configuration.
 * succSellOrder parses the reply, stores decimal-place settings and rebuilds the tabs from a
 * comma-separated module list. When the request fails, errorClearPage falls back to the last
 * cached reply or sends the user to login. onResume re-queries the sell-price and purchase-price
 * permissions and stores them as flags. The fragments list, bottom bar items and pager adapter are
 * shared state that each rebuild clears and refills together, and the last reply string is kept so
 * a recreated activity can rebuild its tabs.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.MibeNex.app.R;
import com.MibeNex.app.adapter.LeftAdapter;
import com.MibeNex.app.adapter.MainVPAdapter;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.base.BaseFragment;
import com.MibeNex.app.bean.ComponyBean;
import com.MibeNex.app.ui.fragment.BasicsFragment;
import com.MibeNex.app.ui.fragment.ExtendFragment;
import com.MibeNex.app.ui.fragment.OrderFragment;
import com.MibeNex.app.ui.fragment.ProcessFragment;
import com.MibeNex.app.ui.fragment.ReportFormsFragment;
import com.MibeNex.app.ui.fragment.WarehouseFragment;
import com.MibeNex.app.utils.GlideUtils;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.MibeNex.app.view.BottomBarLayout2;
import com.MibeNex.app.view.ViewpagerNoAnimation;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chaychan.library.BottomBarItem;
import com.rxjava.rxlife.RxLife;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rxhttp.RxHttp;

public class MainActivity extends BaseActivity {
    /**
     * Pages shown by the pager. They are filled only in succSellOrder and emptied in clearPage,
     * and each add is paired with an item added to mBottomBar, so tab i matches page i.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Drawer menu labels from a string array resource. Their order must match the position switch
     * in the drawer click listener.
     */
    private List<String> mLeft;
    private ViewpagerNoAnimation vpMain;
    private BottomBarLayout2 mBottomBar;
    private BottomBarItem mBottomBar_01, mBottomBar_02, mBottomBar_03, mBottomBar_05, mBottomBar_06, mBottomBar_07;
    private MainVPAdapter pagerAdapter;
    /**
     * True when the pager is on page 0, and it starts true because the pager opens there. Used
     * with isDragPage to turn an over-drag on the first page into opening the drawer.
     */
    private boolean isFirstPage = true;
    private boolean isDragPage = false;
    private boolean canJumpPage = true;
    /**
     * Mirrors the drawer state reported by drawerListener. onKeyDown and onPause close the drawer
     * only when this is true.
     */
    private boolean isOpen = false;
    private boolean jiaXinLuYang;
    private DrawerLayout drawerLayout;
    private ImageView ivHead;
    private TextView tvVersion;
    private TextView tvCompony;
    private TextView tvClickRefresh;
    private LinearLayout llExit;
    private RecyclerView rvLeft;
    private LeftAdapter leftAdapter;
    private FrameLayout flMessage;
    private ImageView ivMessagePoint;
    private List<ComponyBean.ResultBean> mResultLists = new ArrayList<>();
    /**
     * Default module list, used while no reply has supplied an FAppShowModelList entry. Each token
     * selects one tab, so this default shows all six. Once a reply sets it, the value stays for
     * later rebuilds whose replies lack that entry.
     */
    private String bottomIndex = "1,2,3,4,5,6";//底部导航栏
    /**
     * Last non-empty company reply. onSaveInstanceState writes it to the saved state so
     * onRestoreInstanceState can replay it.
     */
    private String companyJson = "";// 缓存json

    /**
     * Extra key under which the company result list is passed to the drawer's detail screens.
     */
    public static final String COMPONY_INFO = "COMPONY_INFO";
    private static final int REQUEST_CODE_MESSAGE = 5;
    /**
     * Boolean extra returned by the message screen; true means the unread dot should be hidden.
     */
    public static final String RESULT_MESSAGE_RECIVE = "RESULT_MESSAGE_RECIVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        KLog.e(MainActivity.class, "exception", "");
        initView();
        initData();
        initListener();
    }

    /***
     * 静态初始化，组件，背景等
     */
    private void initView() {
        mLeft = Arrays.asList(getResources().getStringArray(R.array.activity_left));
        vpMain = findViewById(R.id.vp_main);
        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar_01 = findViewById(R.id.bottom_bar_01);
        mBottomBar_02 = findViewById(R.id.bottom_bar_02);
        mBottomBar_03 = findViewById(R.id.bottom_bar_03);
        mBottomBar_05 = findViewById(R.id.bottom_bar_05);
        mBottomBar_06 = findViewById(R.id.bottom_bar_06);
        mBottomBar_07 = findViewById(R.id.bottom_bar_07);
        drawerLayout = findViewById(R.id.dl_deawer);
        ivHead = findViewById(R.id.iv_left_head);
        tvVersion = findViewById(R.id.tv_left_version);
        tvCompony = findViewById(R.id.tv_left_compony);
        tvClickRefresh = findViewById(R.id.tv_click_refresh);
        llExit = findViewById(R.id.ll_left_exit);
        rvLeft = findViewById(R.id.rv_left);
        flMessage = findViewById(R.id.fl_recive_message);
        ivMessagePoint = findViewById(R.id.iv_recive_blue_point);
        rvLeft.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        leftAdapter = new LeftAdapter(R.layout.activity_left_item_layout, mLeft);
        rvLeft.setAdapter(leftAdapter);
        //分页/底部菜单
        pagerAdapter = new MainVPAdapter(getSupportFragmentManager(), fragments, 1);
        // fragments is still empty here, so the adapter starts with no pages. The limit is set
        // again after succSellOrder fills the list.
        vpMain.setOffscreenPageLimit(this.fragments.size());
        vpMain.setAdapter(pagerAdapter);
        // Removes anything the layout placed in the bar, so it holds only items added alongside
        // their fragments later.
        mBottomBar.removeAllViews();
        mBottomBar.setViewPager(vpMain);
        drawerLayout.addDrawerListener(drawerListener);
        //加载
        pagerAdapter.notifyDataSetChanged();
        //当前加载动画
        UIUtils.loadingShow(MainActivity.this);
        jiaXinLuYang = UIUtils.isJiaXinLuYang();
    }

    /**
     * 加载缓存数据，或网络加载数据
     */
    private void initData() {
        GlideUtils.load(this, R.mipmap.ic_launcher, ivHead);
        tvVersion.setText(UIUtils.getVersionCompanyName());
        //请求公司信息
        getComponyInfo();
        // The device report is built only when hasPermission reports the phone-state permission;
        // otherwise only a log line is written.
        if (hasPermission("android.permission.READ_PHONE_STATE")) {
            //设备信息
            Map<String, String> map = new HashMap<>();
            map.put("userPhone", UIUtils.getUserPhone());//手机号码
            map.put("userName", UIUtils.getUserBean().strUser);
            map.put("userDB", UIUtils.getUserBean().strFDB);
            map.put("userUrl", UIUtils.getUserBean().strServer);
            map.put("appVersion", UIUtils.getVersionName());//APP版本
            map.put("appSheBeiJiXing", Build.MODEL);//设备机型
            map.put("appXiTongBanBen", String.format("Android-%s,Level-%s", Build.VERSION.RELEASE, Build.VERSION.SDK));//系统版本
            map.put("appROM", Build.DISPLAY);//ROM
            map.put("appCPU", String.format("%s-%s-%s", Build.BRAND, Build.CPU_ABI, Build.CPU_ABI2));//CPU
            JSONObject jsonString = new JSONObject(map);
            KLog.e(MainActivity.class, "exception", jsonString.toString());
            // The JSON is sent to the crash-reporting library as the message of a caught
            // exception, so it is reported without anything being thrown.
            CrashReport.postCatchedException(new IndexOutOfBoundsException("日志内容---" + jsonString.toString()));
        } else {
            KLog.e(MainActivity.class, "exception", "userphone---");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //是否允许售价显示
        getSellPricePermission();
        //获取采购价权限
        getPurchasePricePermission();
        boolean notificationEnabled = isNotificationEnabled();
        KLog.e(MainActivity.class, "exception", "push_permission---" + notificationEnabled);
        //没有通知权限时拉起
        if (!notificationEnabled) {
            //拉起提示开启
            openPush();
        }
    }

    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            //这是滑动中的回调。slideOffset由0逐渐到1，内容随菜单平移
            View mContent = drawerLayout.getChildAt(0);
            mContent.setTranslationX((int) (drawerView.getWidth() * slideOffset));
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            //菜单打开
            KLog.e(MainActivity.class, "exception", "打开");
            isOpen = true;
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            //菜单关闭
            KLog.e(MainActivity.class, "exception", "关闭");
            isOpen = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * 添加监听：滑动分屏监听，
     */
    private void initListener() {
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //首页继续向右拖动时打开侧滑菜单
                if (isFirstPage && isDragPage && positionOffsetPixels == 0) {
                    jumpStartPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                isFirstPage = position == 0;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. The settling and idle states clear
                // the flag, so a fling without an active drag does not open the drawer.
                isDragPage = state == 1;
            }
        });
        llExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击退出
                baseStartActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        leftAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                // Positions follow the order of mLeft. Position 0 only closes the drawer, and
                // positions above 6 do nothing.
                switch (position) {
                    case 0:
                        jumpClosePage();
                        break;
                    case 1:
                        //点击商城
                        intent = new Intent(MainActivity.this, DetailWebActivity.class);
                        intent.putExtra("KEY_URL", "http://www.shop.example/");
                        jumpActivityAndClose(intent);
                        break;
                    case 2:
                        intent = new Intent(MainActivity.this, ConfigActivity.class);
                        // mResultLists is an ArrayList, so the cast to Serializable holds. The
                        // list stays empty until a successful company reply has a non-empty
                        // result.
                        intent.putExtra(COMPONY_INFO, (Serializable) mResultLists);
                        jumpActivityAndClose(intent);
                        break;
                    case 3:
                        //联系我们
                        intent = new Intent(MainActivity.this, ConnectUsActivity.class);
                        intent.putExtra(COMPONY_INFO, (Serializable) mResultLists);
                        jumpActivityAndClose(intent);
                        break;
                    case 4:
                        //实施助手
                        intent = new Intent(MainActivity.this, HelperActivity.class);
                        intent.putExtra(COMPONY_INFO, (Serializable) mResultLists);
                        jumpActivityAndClose(intent);
                        break;
                    case 5:
                        //关于我们
                        intent = new Intent(MainActivity.this, ComponyInfoActivity.class);
                        intent.putExtra(COMPONY_INFO, (Serializable) mResultLists);
                        jumpActivityAndClose(intent);
                        break;
                    case 6:
                        //隐私政策
                        intent = new Intent(MainActivity.this, DetailWebActivity.class);
                        // Loads a page bundled in the app's assets instead of a remote address.
                        intent.putExtra("KEY_URL", "file:///android_asset/privacy_policy.html");
                        jumpActivityAndClose(intent);
                        break;
                }
            }
        });
        tvClickRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新请求公司数据
                tvClickRefresh.setVisibility(View.GONE);
                getComponyInfo();
            }
        });
        flMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MessageReciveActivity.class);
                // The answer is handled in onActivityResult under REQUEST_CODE_MESSAGE.
                baseStartActivityForResult(intent, REQUEST_CODE_MESSAGE);
            }
        });
    }

    /**
     * 监听返回
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //侧滑菜单打开时先关闭菜单
        if (isOpen) {
            // Any key, not only back, is consumed while the drawer is open. The first press closes
            // the drawer, and the next one reaches the default handling.
            jumpClosePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 跳转Activity并关闭侧滑菜单
     */
    private void jumpActivityAndClose(Intent intent) {
        // Starts the screen first and then closes the drawer, so the menu is shut when the user
        // returns.
        baseStartActivity(intent);
        jumpClosePage();
    }

    /**
     * 显示页
     */
    public void jumpStartPage() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * 隐藏页
     */
    public void jumpClosePage() {
        // Closing is animated; isOpen turns false only when drawerListener reports the drawer as
        // closed.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /***
     * 当前页面隐藏
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the drawer when the screen is left, so it is shut when the screen shows again.
        if (isOpen) {
            jumpClosePage();
        }
    }

    /**
     * 请求迭代配置,公司迭代
     */
    private void getComponyInfo() {
        // The user's company number selects which database's configuration the server returns.
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/companyDetail"))
                .add("db", UIUtils.getUserBean().strFDBNumber)
                .asString()
                .to(RxLife.toMain(this))
                .subscribe((s) -> {
                    KLog.e(MainActivity.class, "exception", s);
                    succSellOrder(s);
                }, (e) -> {
                    KLog.e(MainActivity.class, "exception", e.getMessage());
                    erroSellOrder(e);
                });
    }

    /**
     * 请求错误
     *
     * @param e
     */
    private void erroSellOrder(Throwable e) {
        // Before the toast appears, errorClearPage may already have rebuilt the tabs from the
        // cached reply or opened the login screen.
        errorClearPage();
        UIUtils.showToastDefault(e.getMessage());
    }

    /***
     * 请求成功
     */
    private void succSellOrder(String companyJson) {
        // An empty body is handled like a failed request, so the cached-reply or login fallback
        // applies.
        if (companyJson == null || companyJson.isEmpty()) {
            errorClearPage();
        } else {
            // Kept even when the reply's code is not 200, because onSaveInstanceState only checks
            // that the string is non-empty.
            this.companyJson = companyJson;//保存
            // Clearing first lets this method run repeatedly without adding duplicate tabs.
            // Refresh, cache fallback and state restore all call it again.
            succClearPage();
            tvClickRefresh.setVisibility(View.GONE);
            ComponyBean bean = JSON.parseObject(companyJson, ComponyBean.class);
            if (bean.code == 200) {
                // Only replies with code 200 are stored here. errorClearPage replays this stored
                // copy when a later request fails.
                UIUtils.setValue("KEY_LOGIN_INFO_SAVE", companyJson);
                List<ComponyBean.ResultBean> resultLists = bean.result;
                // With an empty result list, the earlier mResultLists and bottomIndex stay in
                // place, so the tabs come from the previous or default module list.
                if (!resultLists.isEmpty()) {
                    mResultLists.clear();
                    mResultLists.addAll(resultLists);
                    //业务规则调整
                    for (int i = 0; i < resultLists.size(); i++) {
                        // Each entry is a key/value pair and unknown keys are ignored. The
                        // decimal-place values are stored as received, for other screens to read.
                        switch (resultLists.get(i).fkey) {
                            case "FOnlineAppComName":
                                //app公司名称
                                break;
                            case "FDecimalQty":
                                //小数位-数量
                                UIUtils.setValue("KEY_NUM_DECIMAL_PLACES", resultLists.get(i).fvalue);
                                break;
                            case "FDecimalPrice":
                                //小数位-单价
                                UIUtils.setValue("KEY_PRICE_DECIMAL_PLACES", resultLists.get(i).fvalue);
                                break;
                            case "FDecimalAmount":
                                //小数位-金额
                                UIUtils.setValue("KEY_TOTAL_PRICE_DECIMAL_PLACES", resultLists.get(i).fvalue);
                                break;
                            case "FAppShowModelList":
                                //底部菜单
                                bottomIndex = resultLists.get(i).fvalue;
                                break;
                        }
                    }
                }
                //底部菜单
                String[] s = bottomIndex.split(",");
                //添加数据
                for (int i = 0; i < s.length; i++) {
                    switch (s[i]) {
                        case "1":
                            //订单
                            fragments.add(new OrderFragment());
                            mBottomBar.addItem(mBottomBar_01);
                            break;
                        case "2":
                            //仓库
                            fragments.add(new WarehouseFragment());
                            mBottomBar.addItem(mBottomBar_02);
                            break;
                        case "3":
                            //生产
                            fragments.add(new ProcessFragment());
                            mBottomBar.addItem(mBottomBar_03);
                            break;
                        case "4":
                            //报表
                            fragments.add(new ReportFormsFragment());
                            // Token 4 maps to item 05; each token is bound to one fixed bar item
                            // field.
                            mBottomBar.addItem(mBottomBar_05);
                            break;
                        case "5":
                            //基础
                            fragments.add(new BasicsFragment());
                            mBottomBar.addItem(mBottomBar_06);
                            break;
                        case "6":
                            //拓展
                            fragments.add(new ExtendFragment());
                            mBottomBar.addItem(mBottomBar_07);
                            break;
                    }
                }
                //更新适配区
                vpMain.setOffscreenPageLimit(fragments.size());
                pagerAdapter.notifyDataSetChanged();
            } else {
                // A non-200 reply only shows the server message. succClearPage has already removed
                // the tabs, so none remain until a later success.
                UIUtils.showToastDefault(bean.message);
            }
        }
    }

    /**
     * 获取价格管控权限
     */
    private void getSellPricePermission() {
        // Builds an access check for the ConsignAmountView function for the current user and
        // database. succSellPricePermissionOrder reads the code in the server's JSON reply.
        Map<String, String> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("ffrm", "Public");
        map.put("ffunc", "ConsignAmountView");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonString = new JSONObject(map);
        KLog.e(MainActivity.class, "exception", String.format("%s-", jsonString.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonString.toString())
                .asString()
                .to(RxLife.to(this))
                .subscribe((s) -> {
                    KLog.e(MainActivity.class, "exception", s);
                    succSellPricePermissionOrder(s);
                }, (e) -> {
                    KLog.e(MainActivity.class, "exception", e.getMessage());
                    erroSellPricePermissionOrder(e);
                });
    }

    /**
     * 获取采购价权限
     */
    private void getPurchasePricePermission() {
        // Same request as getSellPricePermission except for the function name AmountView; its
        // answer sets the purchase-price flag.
        Map<String, String> map = new HashMap<>();
        map.put("fapp", "SYERP");
        map.put("fname", UIUtils.getUserBean().strUser);
        map.put("ffrm", "Public");
        map.put("ffunc", "AmountView");
        map.put("db", UIUtils.getUserBean().strFDBNumber);
        JSONObject jsonString = new JSONObject(map);
        KLog.e(MainActivity.class, "exception", String.format("%s-", jsonString.toString()));
        RxHttp.postJson(UIUtils.getHttpUrl("/api/app2/isCheckAccess"))
                .addAll(jsonString.toString())
                .asString()
                .to(RxLife.to(this))
                .subscribe((s) -> {
                    KLog.e(MainActivity.class, "exception", s);
                    succPurchasePricePermissionOrder(s);
                }, (e) -> {
                    KLog.e(MainActivity.class, "exception", e.getMessage());
                    erroPurchasePricePermissionOrder(e);
                });
    }

    /**
     * A failed request writes nothing, so the flag keeps the value from the last successful check.
     */
    private void erroPurchasePricePermissionOrder(Throwable e) {
    }

    /**
     * 请求价格管控权限
     *
     * @param s
     */
    private void succSellPricePermissionOrder(String s) {
        // The code field is cast to Integer, so the reply must carry it as a JSON integer. A code
        // of 200 stores true, and any other code stores false.
        int code = ((Integer) JSON.parseObject(s).get("code")).intValue();
        if (code != 200) {
            UIUtils.setValue("KEY_SELL_PRICE_VISIABLE", false);
        } else {
            KLog.e(MainActivity.class, "exception", "Constants.KEY_SELL_PRICE_VISIABLE");
            UIUtils.setValue("KEY_SELL_PRICE_VISIABLE", true);
        }
    }

    /**
     * 获取采购价权限
     */
    private void succPurchasePricePermissionOrder(String s) {
        // Same rule as succSellPricePermissionOrder: 200 stores true for the purchase-price flag,
        // and any other code stores false.
        int code = ((Integer) JSON.parseObject(s).get("code")).intValue();
        if (code != 200) {
            UIUtils.setValue("KEY_PURCHASE_PRICE_VISIABLE", false);
        } else {
            KLog.e(MainActivity.class, "exception", "Constants.KEY_PURCHASE_PRICE_VISIABLE");
            UIUtils.setValue("KEY_PURCHASE_PRICE_VISIABLE", true);
        }
    }

    /**
     * Like erroPurchasePricePermissionOrder, a failure leaves the stored sell-price flag
     * unchanged.
     */
    private void erroSellPricePermissionOrder(Throwable e) {
    }


    /***
     * 成功清除页面
     */
    private void succClearPage() {
        //加载动画隐藏
        UIUtils.loadingHint();
        // Hiding the loader and clearing the page are shared with errorClearPage; only the error
        // path adds the cache fallback.
        clearPage();
    }

    /***
     * 清除页面
     */
    private void errorClearPage() {
        //加载动画隐藏
        UIUtils.loadingHint();
        clearPage();
        // The fallback is the last code 200 reply saved by succSellOrder. Replaying it goes
        // through succSellOrder, which clears the page again before rebuilding.
        String json = UIUtils.getStrValue("KEY_LOGIN_INFO_SAVE");
        if (UIUtils.isNull(json)) {
            // With no cached reply there is no configuration to build tabs from, so the login
            // screen is opened.
            baseStartActivity(new Intent(MainActivity.this, LoginActivity.class));
        } else {
            //有缓存，重新加载
            succSellOrder(json);
        }
    }

    /***
     * 清除页面
     */
    private void clearPage() {
        // Fragments and bar items are cleared together and then the adapter is notified, which
        // keeps pager pages and bar items in step.
        fragments.clear();
        mBottomBar.removeAllViews();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 保存缓存数据
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        KLog.e(MainActivity.class, "exception");
        super.onSaveInstanceState(outState);
        // Only a non-empty reply is saved; onRestoreInstanceState reads it back under the same
        // key.
        if (!UIUtils.isNull(companyJson)) {
            outState.putString("MAIN_SAVE_INSTANCE", companyJson);
        }
    }

    /**
     * 恢复数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        KLog.e(MainActivity.class, "exception");
        String companyJson = savedInstanceState.getString("MAIN_SAVE_INSTANCE");
        if (!UIUtils.isNull(companyJson)) {
            // Replays the saved reply to rebuild the tabs without waiting for the network.
            // onCreate has already started a new request, and its reply clears and rebuilds them
            // again.
            succSellOrder(companyJson);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.e(MainActivity.class, "exception");
        mBottomBar.removeAllViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLog.e(MainActivity.class, "exception");
    }

    @Override
    protected void onStart() {
        super.onStart();
        KLog.e(MainActivity.class, "exception");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data there is nothing to read, so the dot keeps its current visibility.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_MESSAGE) {
            //消息
            boolean isRefresh = data.getBooleanExtra(RESULT_MESSAGE_RECIVE, false);
            // Only an explicit true hides the dot; a missing extra defaults to false.
            if (isRefresh) {
                //消除
                ivMessagePoint.setVisibility(View.GONE);
            }
        }
    }
}
