// Stand-in for RxHttp's request params rxhttp.wrapper.param.* (library not served): Param, AbstractBodyParam and
// the JSON, multipart-form and no-body (GET) params.
package rxhttp.wrapper.param

import com.alibaba.fastjson.JSON
import java.io.File
import java.net.URLConnection
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import rxhttp.wrapper.callback.ProgressCallback

abstract class Param<P : Param<P>>(val url: String) {
    /** The url without its query string. */
    val simpleUrl: String get() = url.substringBefore('?')

    protected val params = LinkedHashMap<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun add(key: String, value: Any?): P {
        params[key] = value
        return this as P
    }

    @Suppress("UNCHECKED_CAST")
    /** Adds each entry with a non-null key. */
    fun addAll(map: Map<out String?, *>): P {
        map.forEach { (k, v) -> if (k != null) params[k] = v }
        return this as P
    }

    abstract fun buildRequest(): Request
}

/** GET: the params go into the query string. */
class NoBodyParam(url: String) : Param<NoBodyParam>(url) {
    override fun buildRequest(): Request {
        val httpUrl = url.toHttpUrl().newBuilder()
        params.forEach { (k, v) -> if (v != null) httpUrl.addQueryParameter(k, v.toString()) }
        return Request.Builder().url(httpUrl.build()).get().build()
    }
}

/** POST with a body; reports upload progress to the callback, when one is set. */
abstract class AbstractBodyParam<P : AbstractBodyParam<P>>(url: String) : Param<P>(url) {
    private var callback: ProgressCallback? = null

    @Suppress("UNCHECKED_CAST")
    fun setProgressCallback(callback: ProgressCallback): P {
        this.callback = callback
        return this as P
    }

    protected abstract fun requestBody(): RequestBody

    override fun buildRequest(): Request {
        val body = requestBody()
        val cb = callback
        return Request.Builder().url(url).post(if (cb == null) body else ProgressRequestBody(body, cb)).build()
    }
}

/** The params as one JSON object. */
class JsonParam(url: String) : AbstractBodyParam<JsonParam>(url) {
    /** Adds every member of a JSON object text. */
    fun addAll(json: String): JsonParam = addAll(JSON.parseObject(json) ?: emptyMap<String, Any?>())

    /**
     * The body is always made with fastjson here. RxHttp's JsonParam goes through the configured
     * converter instead, which is Gson unless another is set.
     */
    override fun requestBody(): RequestBody =
        JSON.toJSONString(params).toRequestBody("application/json; charset=utf-8".toMediaType())
}

/** multipart/form-data: one part per param (null values are left out) and per file. */
class FormParam(url: String) : AbstractBodyParam<FormParam>(url) {
    private val files = ArrayList<Triple<String, File, String>>()

    fun addFile(key: String, file: File, filename: String): FormParam {
        files.add(Triple(key, file, filename))
        return this
    }

    override fun requestBody(): RequestBody {
        // The body is always multipart here. RxHttp's FormParam sends a url-encoded form unless
        // files are added or multipart is asked for.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (k, v) -> if (v != null) builder.addFormDataPart(k, v.toString()) }
        files.forEach { (key, file, name) ->
            val type = (URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream").toMediaType()
            builder.addFormDataPart(key, name, file.asRequestBody(type))
        }
        return builder.build()
    }
}

private class ProgressRequestBody(private val body: RequestBody, private val callback: ProgressCallback) : RequestBody() {
    override fun contentType() = body.contentType()
    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var done = 0L
        var last = -1
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                done += byteCount
                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                if (percent != last) {
                    last = percent
                    callback.onProgress(percent, done, total)
                }
            }
        }.buffer()
        body.writeTo(counting)
        counting.flush()
    }
}
