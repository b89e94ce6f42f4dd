// Stand-in for RxHttp's rxhttp.wrapper.coroutines.Await (library not served).
package rxhttp.wrapper.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface Await<T> {
    suspend fun await(): T

    /** A flow that runs the request when collected and emits its one result. */
    fun asFlow(): Flow<T> = flow { emit(await()) }
}
