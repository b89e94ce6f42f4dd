// Stand-in for RxHttp's generated class rxhttp.RxHttp and its RxHttpJsonParam / RxHttpFormParam /
// RxHttpNoBodyParam (library and its compiler not served). Sends real requests through OkHttp.
package rxhttp

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import okhttp3.Call
import okhttp3.OkHttpClient
import rxhttp.wrapper.BodyParamFactory
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.param.FormParam
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.NoBodyParam
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.parse.SimpleParser

/**
 * One request: its param, and the client that sends it (RxHttpPlugins' unless given). Each call
 * passes the param through RxHttpPlugins' assembly hook before the request is built.
 */
abstract class RxHttp<P : Param<P>, R : RxHttp<P, R>>(open val param: P, private val okClient: OkHttpClient? = null) :
    CallFactory {

    /** When > 0, asks for the body from this byte on (resumed download). */
    internal var rangeStart = 0L

    @Suppress("UNCHECKED_CAST")
    private val self: R get() = this as R

    fun add(key: String, value: Any?): R = self.also { param.add(key, value) }

    fun addAll(map: Map<out String?, *>): R = self.also { param.addAll(map) }

    override fun newCall(): Call {
        var request = RxHttpPlugins.onParamAssembly(param).buildRequest()
        if (rangeStart > 0) request = request.newBuilder().header("Range", "bytes=$rangeStart-").build()
        RxHttpPlugins.log(request.toString())
        return (okClient ?: RxHttpPlugins.client).newCall(request)
    }

    /** Runs the request on the IO scheduler and emits the body of a 2xx response. */
    fun asString(): Observable<String> =
        Observable.fromCallable { newCall().execute().use { StringParser.onParse(it) } }.subscribeOn(Schedulers.io())

    private object StringParser : SimpleParser<String>()

    companion object {
        @JvmStatic
        fun postJson(url: String) = RxHttpJsonParam(JsonParam(url))

        @JvmStatic
        fun postForm(url: String) = RxHttpFormParam(FormParam(url))
    }
}

class RxHttpJsonParam(override val param: JsonParam) : RxHttp<JsonParam, RxHttpJsonParam>(param), BodyParamFactory {
    /** Adds every member of a JSON object text. */
    fun addAll(json: String): RxHttpJsonParam = also { param.addAll(json) }
}

class RxHttpFormParam(override val param: FormParam) : RxHttp<FormParam, RxHttpFormParam>(param), BodyParamFactory {
    fun addFile(key: String, file: File, filename: String): RxHttpFormParam = also { param.addFile(key, file, filename) }
}

class RxHttpNoBodyParam(param: NoBodyParam, client: OkHttpClient? = null) :
    RxHttp<NoBodyParam, RxHttpNoBodyParam>(param, client)
