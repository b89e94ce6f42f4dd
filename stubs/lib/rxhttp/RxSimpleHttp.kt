// Stand-in for RxHttp's generated class rxhttp.RxSimpleHttp (library not served): requests sent through a plain
// OkHttpClient (no cookie store, timeouts or interceptors), still passing the param-assembly hook.
package rxhttp

import okhttp3.OkHttpClient
import rxhttp.wrapper.param.NoBodyParam

object RxSimpleHttp {
    private val client by lazy { OkHttpClient.Builder().build() }

    @JvmStatic
    fun get(url: String) = RxHttpNoBodyParam(NoBodyParam(url), client)
}
