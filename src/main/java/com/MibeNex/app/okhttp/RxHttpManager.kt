/*
 * Sets up the app-wide HTTP stack. init builds an OkHttpClient with a file-backed cookie store,
 * 10-second connect, read and write timeouts and a TokenInterceptor, then hands it to
 * RxHttpPlugins. It also registers a hook that runs on each assembled request and appends company,
 * user and database form parameters. init has to run before any RxHttp request so that the client
 * and the hook apply to it.
 */
package com.MibeNex.app.okhttp

import android.app.Application
import com.MibeNex.app.utils.UIUtils
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cookie.CookieStore
import rxhttp.wrapper.param.Param

object RxHttpManager {

    /**
     * A default-configured client, kept apart from the one built in init.
     */
    var simpleClient: OkHttpClient = OkHttpClient.Builder().build()

    fun init(context: Application){
        //初始化
        val cacheFile = File(context.externalCacheDir, "RxHttpCache")
        val cookieFile = File(context.externalCacheDir, "RxHttpCookie")
        val okHttpClient = OkHttpClient.Builder()
            //设置cookie缓存
            .cookieJar(CookieStore(cookieFile))
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())

            .build()

        RxHttpPlugins.init(okHttpClient)
            .setDebug(false)
            .setOnParamAssembly { p: Param<*>? ->
                if (p != null) {
                    // 除登录外的请求都附带公司、用户和账套参数
                    val formParam = if (p.simpleUrl.contains("/api/app2/updateClientMessage", ignoreCase = true)){
                        p.add("custparam", UIUtils.getCompanyShortName())
                            .add("loginid", UIUtils.getUserBean().getFuserid())
                            .add("db", "APP_NEED")
                    }else if (p.simpleUrl.contains("/api/app2/login", ignoreCase = true)){
                        p
                    }else{
                        p.add("custparam", UIUtils.getCompanyShortName())
                            .add("loginid", UIUtils.getUserBean().getFuserid())
                            .add("db", UIUtils.getUserBean().strFDBNumber)
                    }

                    formParam
                } else {
                    null
                }
            }
    }
}
