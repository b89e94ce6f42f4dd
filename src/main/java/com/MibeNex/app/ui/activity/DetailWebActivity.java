/*
 * Shows a web page in a WebView created in code, loading the address passed under KEY_URL or a
 * built-in default when none is given. A typed address can be loaded by tapping the text button,
 * and the back key steps through page history before leaving. Links are routed in
 * shouldOverrideUrlLoading: two payment-app schemes and all other non-web schemes go to outside
 * apps, while http and https pages load in the same view with an added Referer header. The
 * activity forwards pause and resume to the view, detaches and tears it down on destroy, and
 * exposes one JavaScript method to the page.
 */
package com.MibeNex.app.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.MibeNex.app.R;
import com.MibeNex.app.base.BaseActivity;
import com.MibeNex.app.utils.KLog;
import com.MibeNex.app.utils.UIUtils;
import com.MibeNex.app.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class DetailWebActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView  tvText;
    private EditText  etText;
    private X5WebView webView;
    private FrameLayout mWebParent;
    public static final String KEY_URL = "KEY_URL";

    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent window format is set before the content view, and hardware acceleration is
        // asked for below, before the WebView is built.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_detail_web);

        // 硬件加速开启
        try {
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The address is read once here, and later reloads in onNewIntent use the same value.
        String url = getIntent().getStringExtra(KEY_URL);
        if (UIUtils.isNull(url)) {
            webUrl = "https://www.baidu.com/";
        } else {
            webUrl = url;
        }

        ivBack = findViewById(R.id.iv_p56_back);
        tvText = findViewById(R.id.tv_p56_text);
        etText = findViewById(R.id.et_p56_text);

        mWebParent = findViewById(R.id.fl_p56_webview);

        initWebView();
    }

    private void initListener() {
        tvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = etText.getText().toString().trim();
                // Loads the box text as typed after trimming, with no scheme added.
                webView.loadUrl(url);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history the back key steps back; from SDK 16 on the event is
        // consumed, and below that it also reaches the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null
                && webView.canGoBack()) {
            webView.goBack();
            if (Integer.parseInt(Build.VERSION.SDK) >= 16)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads the address held in webUrl; the extras of the new intent are not read.
        super.onNewIntent(intent);
        if (null != webView) {
            webView.loadUrl(webUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            // Timers are resumed together with the view so that page scripts run again after
            // onPause stopped them.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
            webView.pauseTimers();
        }
        UIUtils.hideInput(ivBack);
    }

    @Override
    protected void onDestroy() {
        // The view is taken out of its parent before it is destroyed, so the layout no longer
        // holds a destroyed view; loading is stopped and scripts are switched off before
        // destroy().
        if (null != webView) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    private void initWebView() {
        // The view is built here instead of in the layout and added to the frame so it fills it,
        // which lets onDestroy remove it on its own.
        webView = new X5WebView(DetailWebActivity.this, null);
        mWebParent.addView((View) webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 支付宝、微信及其它非 http 链接交给外部应用处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                KLog.e(getClass(), "exception", "===shouldOverrideUrlLoading===url===", url);

                // Payment-app links are sent to an outside app as browsable VIEW intents with no
                // component or selector. If no app can take them a toast is shown, and true is
                // returned either way so that the WebView never tries to load them.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        UIUtils.showToastDefault("未安装客户端   ！！！");
                    }
                    return true;
                }

                try {
                    // For this scheme a failed launch returns false, so the WebView gets the URL
                    // instead.
                    if (url.startsWith("weixin://")) //自定义的scheme
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Web links are loaded again by hand in this view so that every navigation carries
                // the fixed Referer header; returning true stops the default load.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://www.shop.example");
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // Any other scheme is handed to whatever app can view it, and false is returned if
                // none can.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();//证书错误时终止加载
            }
        });

        webView.setInitialScale(100);//设置 缩放比例


        // The page reaches JS2Android under this name, and the user agent below is set to the same
        // string, which lets the page tell it is running inside this screen.
        webView.addJavascriptInterface(new JS2Android(), "androidwebviewjavascriptinterface");

        WebSettings webSetting = webView.getSettings();
        webSetting.setUserAgent("androidwebviewjavascriptinterface");

        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);

        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the network even though the app cache is on.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);

        webSetting.setDefaultTextEncodingName("UTF-8");//设置字符编码

        webSetting.setSaveFormData(true);
        webSetting.setDatabaseEnabled(true);


        long start = System.currentTimeMillis();
        webView.loadUrl(webUrl);
        KLog.e(getClass(), "exception", "===cost-time===", (System.currentTimeMillis() - start));

        // Cookies are synced once after the first load is started.
        CookieSyncManager.createInstance(DetailWebActivity.this);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Holds the only method exposed to page scripts; loginByApp returns a fixed string.
     */
    private class JS2Android {
        @JavascriptInterface
        public String loginByApp() {
            KLog.e(DetailWebActivity.class, "exception", "===loginByApp===loginByApp===");
            return "hello kit";
        }
    }

    private void initData() {
    }
}
