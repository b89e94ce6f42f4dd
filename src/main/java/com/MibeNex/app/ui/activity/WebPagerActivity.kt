/*
 * Hosts a full-screen X5WebView that is built in code and added to a FrameLayout, plus an editable
 * address bar that loads its text when the Done action is pressed. The start URL comes from the
 * KEY_URL extra, with a fixed page used when the extra is absent. A custom WebViewClient routes
 * navigation: two app-specific prefixes and any other non-web scheme go to the system as VIEW
 * intents, while http and https links are reloaded in place with a Referer header. Lifecycle
 * callbacks pause and resume the view and its timers, and the back key walks web history first.
 * onDestroy detaches and tears down the view before calling super.
 */
package com.MibeNex.app.ui.activity

import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.MibeNex.app.R
import com.MibeNex.app.base.BaseActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.MibeNex.app.view.X5WebView
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebPagerActivity : BaseActivity(), OnEditorActionListener {
    private var webUrl: String? = null
    private var webView: X5WebView? = null

    /**
     * 与JS交互的类
     */
    private inner class JS2Android {

        /**
         * Exposed to page scripts through addJavascriptInterface, and the annotation is what makes
         * this method callable from JavaScript; it logs the call and returns a fixed string.
         */
        @JavascriptInterface
        fun loginByApp(): String {
            KLog.e(javaClass,"exception", "===loginByApp===loginByApp===")
            return "hello kit"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent window format is set before the content view is inflated.
        getWindow().setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_detail_web)
        /**
         * 开启硬件加速
         */
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val url = intent.getStringExtra(KEY_URL)
        // UIUtils.isNull decides whether the extra counts as missing, and in that case a fixed
        // default page is loaded instead.
        webUrl = if (UIUtils.isNull(url)) "https://www.baidu.com/" else url
        findViewById<EditText>(R.id.et_p56_text).setOnEditorActionListener(this)
        // The address bar starts out showing the URL that is about to load.
        findViewById<EditText>(R.id.et_p56_text).setText(webUrl)
        initWebView()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_p56_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_p56_delete)
            .setOnClickListener { findViewById<EditText>(R.id.et_p56_text).setText("") }
    }

    private fun initData() {}
    /**
     * 监听系统返回键：网页可以后退时调用goBack()，否则交给系统处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView == null) {
                return super.onKeyDown(keyCode, event)
            }
            // Back first walks the page's history; only with no history, or no web view, does the
            // activity handle the key itself.
            if (webView?.canGoBack()!!) {
                webView?.goBack()
                // From JELLY_BEAN on, the key is consumed after goBack; on older versions it is
                // still passed to super.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    true
                } else{
                    super.onKeyDown(keyCode, event)
                }
            } else {
                return super.onKeyDown(keyCode, event)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reloads webUrl, the URL captured in initView when the activity was created.
        webView?.loadUrl(webUrl)
    }

    /**
     * 恢复
     */
    override fun onResume() {
        super.onResume()
        // Restarts the JavaScript timers that onPause stopped, then resumes the view itself.
        webView?.resumeTimers()
        webView?.onResume()
    }

    /**
     * 暂停
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
        webView?.pauseTimers()
        // Hides the soft keyboard, passing the back button as the view to work from.
        UIUtils.hideInput(findViewById<ImageView>(R.id.iv_p56_back))
    }


    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the address bar loads the trimmed text exactly as typed, with no scheme added,
        // and returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val url = findViewById<EditText>(R.id.et_p56_text).text.toString().trim()
            webView?.loadUrl(url)
            return true
        }
        return false
    }

    override fun onDestroy() {
        // Teardown runs in a fixed order before super.onDestroy: detach from the parent so the
        // view leaves the layout, stop any load, turn JavaScript off, clear history and content,
        // then destroy.
        if (webView != null) {
            val parent = webView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView!!.stopLoading()
            val settings = webView!!.settings
            if (settings != null) {
                settings.javaScriptEnabled = false
            }
            webView!!.clearHistory()
            webView!!.clearView()
            webView!!.removeAllViews()
            webView!!.destroy()
        }
        super.onDestroy()
    }

    private fun initWebView() {
        // Created in code rather than inflated, so onDestroy can remove and destroy it on its own.
        webView = X5WebView(this, null)
        findViewById<FrameLayout>(R.id.fl_p56_webview).addView(
            webView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        webView!!.webChromeClient = WebChromeClient()
        webView!!.webViewClient = object : WebViewClient() {
            // Returning true tells the view this method handled the URL, while false lets the view
            // load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                KLog.e(
                    javaClass,"exception",
                    "===shouldOverrideUrlLoading===url===", url
                )
                // URLs with these prefixes are handed to an external app through a VIEW intent. If
                // nothing can open them, a toast is shown, and true still keeps the view from
                // loading them.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        this@WebPagerActivity.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(
                                    url
                                )
                            )
                        )
                    } catch (e: Exception) {
                        UIUtils.showToastDefault("未安装客户端   ！！！")
                    }

                    return true
                }

                try {
                    if (url.startsWith("weixin://")) {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        intent.data = Uri.parse(url)
                        this@WebPagerActivity.startActivity(intent)
                        return true
                    }
                } catch (e2: Exception) {
                    return false
                }

                // Web links are reloaded by hand so each navigation carries a Referer header, and
                // the final true stops the view from also loading the URL itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    val extraHeaders = HashMap<String, String>()
                    //添加Referer
                    extraHeaders["Referer"] = "http://www.webapp.example"
                    view.loadUrl(url, extraHeaders)
                } else {
                    // Any other scheme, such as tel: or mailto:, is offered to the system; if no
                    // activity handles it, false lets the view try.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@WebPagerActivity.startActivity(intent)
                    } catch (e: Exception) {
                        return false
                    }
                }
                return true
            }

            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {
                // Cancelling makes the view refuse the page on any certificate error instead of
                // proceeding to it.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }
        }
        // The value is a percentage, so 100 shows the page at its natural size on first display.
        webView!!.setInitialScale(100)//放大缩小的级别
        // Page scripts reach JS2Android as window.androidwebviewjavascriptinterface.
        webView!!.addJavascriptInterface(JS2Android(), "androidwebviewjavascriptinterface")

        /*        自定义userAgent    */
        webView!!.settings.setUserAgent("androidwebviewjavascriptinterface")

        /*设置加载属性  */
        webView!!.settings.apply {
            // JavaScript is enabled for page scripts and the bridge, and file URLs may not read
            // other file or universal origins, while general file access stays allowed.
            javaScriptEnabled = true/*开启js支持  */
            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)
            javaScriptCanOpenWindowsAutomatically = true
            setAllowFileAccess(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setAppCacheEnabled(true);
            domStorageEnabled = true;
            setGeolocationEnabled(true);
            // Long.MAX_VALUE removes any practical size limit on the app cache.
            setAppCacheMaxSize(java.lang.Long.MAX_VALUE);
            pluginState = WebSettings.PluginState.ON_DEMAND;
            // LOAD_NO_CACHE fetches resources from the network even though the app cache and DOM
            // storage are enabled in this block.
            cacheMode = WebSettings.LOAD_NO_CACHE;
            loadWithOverviewMode = true;
            displayZoomControls = false;
            defaultTextEncodingName = "UTF-8";
            setSaveFormData(true);
            setDatabaseEnabled(true);
        }
        // Wall-clock milliseconds around loadUrl; since loadUrl returns before the page finishes,
        // the logged cost covers only starting the load.
        val str = System.currentTimeMillis()
        webView!!.loadUrl(webUrl)
        KLog.e(javaClass,"exception","===cost-time===", System.currentTimeMillis() - str)

        // createInstance must run before getInstance, and sync then flushes the cookie store.
        CookieSyncManager.createInstance(this@WebPagerActivity)
        CookieSyncManager.getInstance().sync()

    }

    companion object {
        /**
         * Intent extra key for the starting URL, read in initView.
         */
        const val KEY_URL = "KEY_URL"
    }
}
