/*
 * Suspends until the awaited String is available and emits it to the collector; an exception from
 * await() stops the call before emit.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.getGXNameHttpToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
