/*
 * Waits for the awaited String and passes it downstream as one emission; an exception from await()
 * skips emit.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

internal suspend fun FlowCollector<String>.currentInfo02ToFlow2(await: Await<String>) {
    emit(await.await())  // 将结果发送到 Flow 中
}
