package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * 以flow形式发射，字符串类型数据
 */
suspend fun FlowCollector<String>.emitWorkPersonList(await: Await<String>) {
    // Suspends until the request completes; a failure throws rather than emitting anything.
    emit(await.await())
}
