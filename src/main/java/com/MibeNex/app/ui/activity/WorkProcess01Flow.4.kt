package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * 以flow形式发射，字符串类型数据
 */
suspend fun FlowCollector<String>.emitWorkProcess01(await: Await<String>) {
    // Emits exactly one string per call; request errors reach the flow's collector.
    emit(await.await())
}
