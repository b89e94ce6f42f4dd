package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * 等待请求结果，并将结果发送到Flow
 * 需知道此类方法只能在协程或其他挂起函数中调用
 * Emits exactly one value; an await() failure propagates to the collector.
 *  @param await Await<String> 请求结果
 */
suspend fun FlowCollector<String>.workProcess01Flow(await:Await<String>) {
     // A failure thrown by await reaches the collector instead of a value.
     emit(await.await())
}
