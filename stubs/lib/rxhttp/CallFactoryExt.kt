// Stand-in for RxHttp's Kotlin extensions in package rxhttp (library not served): toParser, toFlow (result and
// download) and onEachProgress. The request runs on OkHttp synchronously when awaited / collected.
package rxhttp

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.coroutines.Await
import rxhttp.wrapper.entity.Progress
import rxhttp.wrapper.entity.ProgressT
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.parse.SimpleParser

fun <T> CallFactory.toParser(parser: Parser<T>): Await<T> = object : Await<T> {
    override suspend fun await(): T = newCall().execute().use { parser.onParse(it) }
}

inline fun <reified T> CallFactory.toParser(): Await<T> = toParser(object : SimpleParser<T>() {})

inline fun <reified T> CallFactory.toFlow(): Flow<T> = toParser<T>().asFlow()

/**
 * Downloads the body to destPath and emits destPath. With append, an existing file is resumed from
 * its length (Range request; appended only when the server answers 206). progress gets the steps,
 * of which at most capacity wait for a slow collector.
 */
fun CallFactory.toFlow(
    destPath: String,
    append: Boolean = false,
    capacity: Int = 1,
    progress: (suspend (Progress) -> Unit)? = null,
): Flow<String> = flow<ProgressT<String>> {
    val file = File(destPath)
    val offset = if (append && file.exists()) file.length() else 0L
    (this@toFlow as? RxHttp<*, *>)?.rangeStart = offset
    newCall().execute().use { response ->
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        val body = response.body ?: throw IOException("response body is null: ${response.request.url}")
        val resumed = offset > 0 && response.code == 206
        var done = if (resumed) offset else 0L
        val total = body.contentLength().let { if (it < 0) -1L else it + done }
        var last = -1
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file, resumed).use { out ->
            val input = body.byteStream()
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
                done += n
                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                if (progress != null && percent != last) {
                    last = percent
                    emit(ProgressT(percent, done, total))
                }
            }
        }
    }
    emit(ProgressT(destPath))
}.buffer(capacity, BufferOverflow.DROP_OLDEST).onEachProgress { progress?.invoke(it) }

/** Passes progress steps to progress and emits the results. */
@Suppress("UNCHECKED_CAST")
fun <T> Flow<ProgressT<T>>.onEachProgress(progress: suspend (Progress) -> Unit): Flow<T> = flow {
    collect { if (it.isResult) emit(it.result as T) else progress(it) }
}
