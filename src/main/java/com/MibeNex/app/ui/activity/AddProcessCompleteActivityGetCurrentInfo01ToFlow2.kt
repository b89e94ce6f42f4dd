/*
 * Bridges an Await<String> into a flow: it suspends until the value is ready, then emits it
 * exactly once, or emits nothing if await() throws.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.getCurrentInfo01ToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
