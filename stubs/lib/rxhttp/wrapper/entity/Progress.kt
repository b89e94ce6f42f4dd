// Stand-in for RxHttp's rxhttp.wrapper.entity.Progress / ProgressT (library not served).
package rxhttp.wrapper.entity

/** progress in percent (0..100), bytes done, total bytes (-1 when unknown). */
open class Progress(val progress: Int, val currentSize: Long, val totalSize: Long)

/** Either a progress step, or (made from a result) the request's final result. */
class ProgressT<T> private constructor(
    progress: Int, currentSize: Long, totalSize: Long, val result: T?, internal val isResult: Boolean,
) : Progress(progress, currentSize, totalSize) {
    constructor(result: T) : this(100, -1L, -1L, result, true)
    constructor(progress: Int, currentSize: Long, totalSize: Long) : this(progress, currentSize, totalSize, null, false)
}
