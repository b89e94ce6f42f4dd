/*
 * Suspends on the request's String result, then emits it once; if await() throws, nothing is
 * emitted.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.addWorkerHttpToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
