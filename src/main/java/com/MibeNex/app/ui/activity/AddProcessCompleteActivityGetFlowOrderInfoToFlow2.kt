/*
 * Emits a single String taken from the Await after it resumes; because emit runs only after
 * await() returns, an exception from await() means the collector receives no value.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.getFlowOrderInfoToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
