/*
 * Runs one-time setup when the process starts. It stores itself in a static holder, then
 * initializes MMKV, preloads the X5 web kernel, and sets up the HTTP manager, crash handler and
 * night mode. It also gives the picture selector and CameraX their context, engine and Camera2
 * configuration.
 */
package com.MibeNex.app.application

import android.app.Application
import android.content.Context
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.MibeNex.app.camera.listener.PictureSelectorEngineImp
import com.MibeNex.app.okhttp.RxHttpManager
import com.MibeNex.app.utils.CrashHandler
import com.MibeNex.app.utils.KLog
import com.MibeNex.app.utils.UIUtils
import com.luck.picture.lib.app.IApp
import com.luck.picture.lib.app.PictureAppMaster
import com.luck.picture.lib.engine.PictureSelectorEngine
import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk

class MyApplication : Application(), IApp, CameraXConfig.Provider {

    /**
     * Process-wide holder for the application. It stays null until onCreate assigns it, so
     * getInstance can return null before then.
     */
    companion object {
        @JvmField
        var instance: Application? = null
        fun getInstance(): Application? = instance
        fun setInstance(application: Application?) {
            this.instance = application
        }

        /**
         * Non-null shortcut for code that runs after onCreate; reading it earlier throws a
         * NullPointerException.
         */
        val instanceContext : Context
            get() = getInstance()!!
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so later steps that unwrap instance with !! find it set.
        instance = this
        MMKV.initialize(this)
        initX5WebView()   //腾讯X5内核预加载

        RxHttpManager.init(this)
        PictureAppMaster.getInstance().app = this//相机

        val crashHandler = CrashHandler.getInstance()

        crashHandler.init(instance!!)

        UIUtils.initNightMode(
            UIUtils.getIntValue("KEY_DAY_NIGHT_MODEL"),
            null
        )
    }

    private fun initX5WebView() {
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5: Boolean) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                KLog.e(this.javaClass, "exception", " onViewInitFinished is $isX5")
            }

            override fun onCoreInitFinished() {}
        }
        // The callback only logs whether X5 loaded, and its core-finished hook does nothing.
        QbSdk.initX5Environment(instance, cb)
    }

    override fun getAppContext(): Context {
        return instance!!
    }

    override fun getPictureSelectorEngine(): PictureSelectorEngine {
        return PictureSelectorEngineImp()
    }

    /**
     * CameraX asks this provider for its setup and gets the default Camera2 configuration.
     */
    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

}
