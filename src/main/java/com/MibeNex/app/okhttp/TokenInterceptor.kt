/*
 * Pass-through OkHttp interceptor: each request goes on unchanged and its response is returned as
 * it comes.
 */
package com.MibeNex.app.okhttp

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求拦截：应用没有令牌，会话参数由 RxHttpManager 的参数组装统一附带，这里原样放行请求
 */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
