/*
 * Gives every screen one shared setup and a set of helpers for permissions, navigation, speech,
 * notifications and locally cached settings. onCreate styles the status bar and sets the screen
 * density before the superclass runs, registers the screen with AppManager and keeps the screen
 * on. It then prepares text-to-speech and seeds the stored server, user and function-type lists
 * through initLocalData, setFunctionDivisionParams and initFunctionDivisionParams. The field
 * hasPermis is shared by both hasPermission overloads and onRequestPermissionsResult, so a request
 * made in one is settled in the other. onResume sends the user to the login screen when needed,
 * and onDestroy releases the speech engine.
 */
package com.MibeNex.app.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.MibeNex.app.R
import com.MibeNex.app.application.MyApplication
import com.MibeNex.app.bean.QueryTypeSettingBean
import com.MibeNex.app.service.NotificationService
import com.MibeNex.app.ui.activity.GestLoginActivity
import com.MibeNex.app.ui.activity.ImageViewPagerActivity
import com.MibeNex.app.ui.activity.LoginActivity
import com.MibeNex.app.ui.activity.Main03Activity
import com.MibeNex.app.ui.activity.ShareActivity
import com.MibeNex.app.ui.activity.SplashActivity
import com.MibeNex.app.ui.activity.WebPagerActivity
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.StatusBarUtil
import com.MibeNex.app.utils.UIUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.Locale

/**
 * 基类活动
 */
open class BaseActivity : AppCompatActivity() {

    /** 是否有权限 */
    private var hasPermis = false
    /**
     * Stays null unless the speech setting was 2 when the screen was created, so the later speech
     * calls through ?. do nothing in that case.
     */
    private var textToSpeech: TextToSpeech? = null

    /**
     * REQUESTCODEPERMISSION is the request code sent by both hasPermission overloads and the only
     * code that onRequestPermissionsResult acts on.
     */
    companion object {
        /** 权限回调 */
        const val REQUESTCODEPERMISSION = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Main03Activity gets a transparent full-screen bar with default icons. Every other screen
        // gets a solid bar with dark icons.
        if (this is Main03Activity) {
            // Each subclass inherits this branch, so a subclass changes its own bar style only by
            // calling setStatusBar again after super.onCreate.
            setStatusBar(this, true, false)
        } else {
            setStatusBar(this, false, true)
        }
        // Runs before super.onCreate so the density already applies when views are inflated; it
        // fails with a NullPointerException if MyApplication.instance has not been set yet.
        UIUtils.setCustomDensity(this, MyApplication.instance!!)
        super.onCreate(savedInstanceState)
        AppManager.getAppManager()?.addActivity(this)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initPlaySpeech()
        initLocalData()
    }

    private fun initPlaySpeech() {
        // 语音设置为 2 时才启用语音播报
        if (2 != UIUtils.speechSetting) {
            return
        }
        if (textToSpeech == null) {
            // The engine starts asynchronously, and the callback only reports failure with a
            // toast; until it succeeds, speak calls may produce no sound.
            textToSpeech = TextToSpeech(this
            ) { state ->
                if (state != TextToSpeech.SUCCESS) {
                    UIUtils.showToastDefault("语音初始化异常")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its first result are checked, and only for storage or
        // camera requests, so the result for any other permission leaves hasPermis unchanged.
        if (REQUESTCODEPERMISSION == requestCode) {
            if (permissions.isEmpty()) {
                return
            }
            val permission = permissions[0]
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE == permission || Manifest.permission.CAMERA == permission) {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    UIUtils.showToastLong("为保证用户体验，请允许权限请求")
                    hasPermis = false
                } else {
                    hasPermis = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from another screen, so the login check is
        // repeated each time the screen comes back.
        unLogin2LoginActivity()
        checkUpdateVersion()
    }

    override fun onDestroy() {
        // Shutting down releases the engine's connection, and setting the field to null keeps
        // later speech calls on this instance harmless.
        textToSpeech?.shutdown()
        textToSpeech = null
        super.onDestroy()
    }

    fun setStatusBar(
        activity: Activity,
        isFullScreen: Boolean,
        isUseBlackFontWithStatusBar: Boolean
    ) {
        // Below API 23 the bar is left unchanged, because light status bar icons are only
        // available from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFullScreen) {
                StatusBarUtil.transparencyBar(activity)
            } else {
                var color = UIUtils.getColor(R.color.white)
                // The colour is picked by the type of this activity, not the activity passed in,
                // so the two should be the same object.
                if (this is LoginActivity) {
                    color = UIUtils.getColor(R.color.color_FED428)
                }
                StatusBarUtil.setStatusBarColor(activity, color)
            }
            if (isUseBlackFontWithStatusBar) {
                StatusBarUtil.setLightStatusBar(activity, true, true)
            }
        }
    }

    fun baseStartActivity(intent: Intent?) {
        if (intent == null) {
            return
        }
        startActivity(intent)
    }

    fun baseStartActivityForResult(intent: Intent?, requestCode: Int) {
        if (intent == null) {
            return
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * 双重判断 判断指定权限是否打开
     *
     * @param permission
     * @return
     */
    fun hasPermission(permission: String): Boolean {
        // Returns true only when the permission is already granted, or the device is below API 23.
        // When a request has to be made it returns false at once, and the user's answer arrives
        // later in onRequestPermissionsResult, which then sets hasPermis.
        hasPermis = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(permission), REQUESTCODEPERMISSION)
            } else {
                hasPermis = true
            }
        } else {
            hasPermis = true
        }
        return hasPermis
    }

    /**
     * Returns false for an empty array. Returns true only when every permission is granted.
     */
    fun hasPermission(permission: Array<String>): Boolean {
        // An empty array returns before hasPermis is reset, so the field keeps whatever value it
        // had.
        if (permission.isEmpty()) {
            return false
        }
        hasPermis = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permission.any { ContextCompat.checkSelfPermission(this,
                    it) != PackageManager.PERMISSION_GRANTED }
            ) {
                // When any permission is missing, the whole array is requested, but the
                // result handler only reads the first entry.
                requestPermissions(permission, REQUESTCODEPERMISSION)
            } else {
                hasPermis = true
            }
        } else {
            hasPermis = true
        }
        return hasPermis
    }

    /**
     * 初始化本地数据
     */
    private fun initLocalData() {
        // Both keys hold JSON arrays of strings, read with fastjson; a missing or empty list is
        // replaced by a new ArrayList before the defaults are checked.
        val localServerStr = UIUtils.getStrValue("KEY_SERVER")
        val localUserStr = UIUtils.getStrValue("KEY_USER")
        var localServerList: MutableList<String>? = JSON.parseArray(localServerStr, String::class.java)
        var localUserList: MutableList<String>? = JSON.parseArray(localUserStr, String::class.java)
        if (localServerList == null || localServerList.isEmpty()) {
            localServerList = ArrayList()
        }
        if (localUserList == null || localUserList.isEmpty()) {
            localUserList = ArrayList()
        }
        // The list is written back only when at least one default server was missing. For example,
        // a stored list holding just the first default gains the second and is saved once, while a
        // list holding both is not rewritten.
        if (!localServerList.contains("https://demo.example") || !localServerList.contains("http://erp.example:7072")) {
            if (!localServerList.contains("https://demo.example")) {
                localServerList.add("https://demo.example")
            }
            if (!localServerList.contains("http://erp.example:7072")) {
                localServerList.add("http://erp.example:7072")
            }
            UIUtils.setValue("KEY_SERVER", JSON.toJSONString(localServerList))
        }
        // The default user name is appended at the end, and the list is saved only when it was
        // added.
        if (!localUserList.contains("manager")) {
            localUserList.add("manager")
            UIUtils.setValue("KEY_USER", JSON.toJSONString(localUserList))
        }
        //放在初始化功能分类参数的缓存中
        setFunctionDivisionParams()
    }

    /**
     * 启动QQ
     *
     * @param qq qq号码
     */
    fun launchQQ(qq: String) {
        if (UIUtils.isQQClientAvailable(this)) {
            val qqUri = "mqqwpa://im/chat?chat_type=wpa&uin=$qq"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(qqUri))
            if (UIUtils.isValidIntent(this, intent)) {
                startActivity(intent)
            }
        } else {
            UIUtils.showToastLong("未检测到QQ")
        }
    }

    /**
     * 判断是否需要登录活动
     */
    private fun unLogin2LoginActivity() {
        // Login, splash and web pages are excluded, so the login screen cannot reopen itself and
        // the splash and web flows are not interrupted.
        val loginAct = this !is LoginActivity && this !is SplashActivity && this !is WebPagerActivity
        if (loginAct) {
            if (UIUtils.isFirstLogin) {
                baseStartActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    /**
     * 分享到微信活动
     *
     * @param bitmapShare 分享的图片
     */
    fun shareWXActive(bitmapShare: String?) {
        if (UIUtils.isNull(bitmapShare)) {
            UIUtils.showToastLong("bitmap null exception")
            return
        }
        // Logs the length and the full content of the string before passing it on as the
        // BITMAP_BYTE extra.
        KLog.e(javaClass, "exception", "length-" + bitmapShare?.length, "info-$bitmapShare")
        val intent = Intent(UIUtils.getContext(), ShareActivity::class.java)
        intent.putExtra("BITMAP_BYTE", bitmapShare)
        baseStartActivity(intent)
    }

    fun shareMediaFile(
        title: String?,
        text: String?,
        describe: String?,
        filePath: String?,
        urlStr: String
    ) {
    }

    /**
     * 分享bitmap
     *
     * @param title
     * @param text
     * @param describe
     * @param bitmapPath
     * @param urlStr
     */
    fun shareMediaBitmap(
        title: String?,
        text: String?,
        describe: String?,
        bitmapPath: String?,
        urlStr: String
    ) {
    }

    /**
     * 是否开启通知
     *
     * @return true开启false没有开启
     */
    fun isNotificationEnabled(): Boolean {
        val context = UIUtils.getContext()
        val notificationCompat = NotificationManagerCompat.from(context)
        return notificationCompat.areNotificationsEnabled()
    }

    /**
     * 打开通知设置界面
     */
    fun openPush() {
        UIUtils.showToastLong("请打开应用通知权限")
        // API 26 and above opens this app's notification settings page directly. API 22 and below
        // goes straight to the per-manufacturer app page. API 23 to 25 tries that page and falls
        // back to the general settings screen if it throws.
        if (Build.VERSION.SDK_INT >= 26) {
            KLog.e(javaClass, "exception", "keyCode: 1")
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            startActivity(intent)
        } else if (Build.VERSION.SDK_INT <= 22) {
            KLog.e(javaClass, "exception", "keyCode: 2")
            toApplicationInfo(this)
        } else {
            try {
                KLog.e(javaClass, "exception", "keyCode: 3")
                toApplicationInfo(this)
            } catch (e: Exception) {
                e.printStackTrace()
                KLog.e(javaClass, "exception", "keyCode: 4")
                toSystemConfig()
            }
        }
    }

    //到应用信息
    fun toApplicationInfo(activity: Activity) {
        // Build.MANUFACTURER is matched exactly and case-sensitively against a fixed set of names.
        // Any other value opens the standard app details page, and if that throws the system
        // config helper is used instead.
        when (Build.MANUFACTURER) {
            "Huawei" -> UIUtils.Huawei(activity)
            "Meizu" -> UIUtils.Meizu(activity)
            "Xiaomi" -> UIUtils.Xiaomi(activity)
            "Sony" -> UIUtils.Sony(activity)
            "OPPO" -> UIUtils.OPPO(activity)
            "LG" -> UIUtils.LG(activity)
            "Letv" -> UIUtils.Letv(activity)
            else -> try {
                UIUtils.openAppDetailSetting(activity)
            } catch (e: Exception) {
                UIUtils.SystemConfig(activity)
            }
        }
    }

    //系统设置
    fun toSystemConfig() {
        val mIntent = Intent(Settings.ACTION_SETTINGS)
        try {
            // The exception is only printed, so a device without a settings activity does nothing
            // here.
            startActivity(mIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭加载中弹窗
     */
    fun dismissHttpPop() {
        UIUtils.loadingHint()
    }

    /**
     * 显示加载中弹窗
     */
    fun showHttpPop() {
        UIUtils.loadingShow(this)
    }

    /**
     * 判断是否开启了GPS或网络定位开关
     *
     * @return true 表示开启
     */
    fun isLocServiceEnable(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // 获取GPS是否可用
        val isGPSOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // 获取网络定位是否可用
        val isNetWorkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Returns true when either GPS or network location is enabled; it does not check whether
        // the app holds location permission.
        return (isGPSOpen || isNetWorkOpen)
    }

    /**
     * 启动图片浏览界面
     *
     * @param urlStr
     */
    fun baseStartBigImageActivity(urlStr: String) {
        val imgList = ArrayList<String>()
        if (urlStr.contains(",")) {
            val splitImgs = urlStr.split(",")
            for (str in splitImgs) {
                imgList.add("http://$str")
            }
        } else {
            imgList.add("http://$urlStr")
        }

        val intent = Intent(UIUtils.getContext(), ImageViewPagerActivity::class.java)
        // The activity is started from the context returned by UIUtils.getContext, not from this
        // activity, so FLAG_ACTIVITY_NEW_TASK is set for that start.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putStringArrayListExtra("imgUrls", imgList)
        intent.putExtra("position", 0)
        UIUtils.getContext().startActivity(intent)
    }

    fun baseStartBigImageActivity(urls: ArrayList<String>, position: Int) {
        val intent = Intent(UIUtils.getContext(), ImageViewPagerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putStringArrayListExtra("imgUrls", urls)
        intent.putExtra("position", position)
        UIUtils.getContext().startActivity(intent)
    }

    /**
     * 跳转邮箱
     *
     * @param emailAddress 邮箱地址
     * @param content      内容
     */
    open fun sendEmail(emailAddress: String, content: String) {
        if (!UIUtils.isEmail(emailAddress)) {
            UIUtils.showToastLong("请输入正确的邮箱")
            return
        }
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail, and the
        // address is checked by UIUtils.isEmail first.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$emailAddress")
        intent.putExtra(Intent.EXTRA_TEXT, content)
        baseStartActivity(intent)
    }

    /**
     * 播放声音并提示
     *
     * @param speachString 文本内容
     * @param isShow 是否提示
     */
    open fun playTextSpeachAndShowToast(speachString: String?, isShow: Boolean) {
        if (isShow) {
            UIUtils.showToastLong(speachString)
        }
        playTextSpeach(speachString)
    }

    /**
     * 播放声音
     *
     * @param speachString 文本内容
     */
    open fun playTextSpeach(speachString: String?) {
        if (UIUtils.isNull(speachString)) {
            return
        }
        if (2 != UIUtils.speechSetting) {
            return
        }
        // Language, pitch and rate are set again before every utterance. A pitch of 1.0 is the
        // normal pitch and 0.9 is slightly slower than normal speech. QUEUE_FLUSH drops any speech
        // still queued, so only the newest text is spoken.
        textToSpeech?.language = Locale.CHINA
        textToSpeech?.setPitch(1.toFloat()) //设置音调
        textToSpeech?.setSpeechRate(0.9f)
        textToSpeech?.speak(speachString, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /**
     * 设置功能分类和如果获取不到数据的话
     * 默认初始化
     */
    fun setFunctionDivisionParams(): String {
        // On GestLoginActivity the stored function types are overwritten with the defaults on
        // every call, so the value returned below is always the default JSON there.
        if (this is GestLoginActivity) {
            initFunctionDivisionParams("")
        }
        var jsonStr = UIUtils.getStrValue("KEY_QUERY_TYPE_SETTING")
        if (!UIUtils.isNull(jsonStr)) {
            return jsonStr!!
        }
        // On first use this stores the defaults and returns the JSON that was just written.
        jsonStr = ""
        initFunctionDivisionParams(jsonStr)
        return UIUtils.getStrValue("KEY_QUERY_TYPE_SETTING") ?: ""
    }

    /**
     * 获取功能分类
     *
     * @param subjectIndex 主题号
     */
    fun getQueryType(subjectIndex: String): String {
        // Returns an empty string when nothing is stored or no entry matches. When several entries
        // share the same index, the last one in the array wins.
        val jsonStr = UIUtils.getStrValue("KEY_QUERY_TYPE_SETTING")
        if (UIUtils.isNull(jsonStr)) {
            return ""
        }
        val beanList = JSON.parseArray(jsonStr, QueryTypeSettingBean::class.java)
        var typeNo = ""
        if (beanList != null && !beanList.isEmpty()) {
            for (bean in beanList) {
                if (subjectIndex == bean.index) {
                    typeNo = bean.ismerge
                }
            }
        }
        return typeNo
    }

    /**
     * 获取功能分类
     *
     * @param index 主题号
     */
    fun getQueryFunctionType(index: String): String {
        val jsonStr = UIUtils.getStrValue("KEY_QUERY_TYPE_SETTING")
        KLog.e(javaClass, "exception", jsonStr)
        if (UIUtils.isNull(jsonStr)) {
            // Unlike getQueryType, this seeds the defaults when nothing is stored, but it still
            // returns an empty string on that call; the defaults are only read on a later call.
            initFunctionDivisionParams("")
        } else {
            val beanList = JSON.parseArray(jsonStr, QueryTypeSettingBean::class.java)
            var typeNo = ""
            if (beanList != null && !beanList.isEmpty()) {
                for (bean in beanList) {
                    if (index == bean.index) {
                        typeNo = bean.ismerge
                    }
                }
            }
            return typeNo
        }
        return ""
    }

    /**
     * 启动服务
     */
    fun startServiceBase() {
        // 通知设置为 2 时才启动通知服务
        if (2 == UIUtils.getNotificationSetting()) {
            // From API 26 a service started this way must call startForeground soon after it
            // starts, or the system stops it.
            if (Build.VERSION.SDK_INT >= 26) {
                startForegroundService(Intent(this, NotificationService::class.java))
            } else {
                startService(Intent(this, NotificationService::class.java))
            }
        }
    }

    /**
     * 关闭服务
     */
    fun stopServiceBase() {
        stopService(Intent(this, NotificationService::class.java))
    }

    /**
     *  初始化功能分类参数
     *  @param updateJsonStr 功能分类参数，为空时使用默认值
     */
    fun initFunctionDivisionParams(updateJsonStr: String) {
        var updateJsonStr = updateJsonStr
        // An empty or null argument stores twelve default entries, each with fname, index and
        // isMerge set to "1". For example, the first entry has fname 采购入库 and index "1", and the
        // last has index "206". A non-empty string is stored as given, without being checked.
        if (UIUtils.isNull(updateJsonStr)) {
            val jsonArray = JSONArray()
            var map = HashMap<String, Any>()
            map["fname"] = "采购入库"
            map["index"] = "1"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "产品入库"
            map["index"] = "2"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "其他入库"
            map["index"] = "10"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "销售出库"
            map["index"] = "21"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "生产领料"
            map["index"] = "24"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "其他出库"
            map["index"] = "29"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "仓库调拨"
            map["index"] = "41"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "收货待验"
            map["index"] = "56"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "采购询价"
            map["index"] = "60"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "采购订单"
            map["index"] = "71"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "销售订单"
            map["index"] = "81"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))
            map = HashMap()
            map["fname"] = "费用申请"
            map["index"] = "206"
            map["isMerge"] = "1"
            jsonArray.add(JSONObject(map))

            updateJsonStr = jsonArray.toString()
        }
        UIUtils.setValue("KEY_QUERY_TYPE_SETTING", updateJsonStr)
    }

    /**
     * 校验更新版本
     */
    private fun checkUpdateVersion() {
    }

}
