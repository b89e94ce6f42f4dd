package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * 等待请求结果，并将结果发送到Flow
 * 需知道此类方法只能在协程或其他挂起函数中调用
 * Suspends until the request finishes, then emits its single result.
 *  @param await Await<String> 请求结果
 */
suspend fun FlowCollector<String>.startTypeHttpFlow(await:Await<String>) {
     // Suspends until the response arrives; if await throws, nothing is emitted.
     emit(await.await())
}
