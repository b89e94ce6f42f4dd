/*
 * Calls await() first and emits its String result only after it returns, so each call yields at
 * most one value and a failed await emits nothing.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.getFlowOrderInfoToFlow4(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
