// Stand-in for RxHttp's rxhttp.RxHttpPlugins (library not served): the shared OkHttpClient, debug logging and
// the hook every request's param passes before it is sent.
package rxhttp

import android.util.Log
import io.reactivex.rxjava3.functions.Function
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.Param

object RxHttpPlugins {
    private var okClient: OkHttpClient? = null
    private var debug = false
    private var onParamAssembly: Function<Param<*>?, Param<*>?>? = null

    internal val client: OkHttpClient
        get() = okClient ?: OkHttpClient().also { okClient = it }

    @JvmStatic
    fun init(client: OkHttpClient): RxHttpPlugins = apply { okClient = client }

    fun setDebug(debug: Boolean): RxHttpPlugins = apply { this.debug = debug }

    fun setOnParamAssembly(onParamAssembly: Function<Param<*>?, Param<*>?>?): RxHttpPlugins =
        apply { this.onParamAssembly = onParamAssembly }

    internal fun onParamAssembly(param: Param<*>): Param<*> = onParamAssembly?.apply(param) ?: param

    internal fun log(message: String) {
        if (debug) Log.d("RxHttp", message)
    }
}
