package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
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

class StartTypeHttpFlow(val await: Await<String>) {
    /**
     * Emits exactly one value; if await fails, the exception propagates and nothing is emitted.
     */
    suspend fun emitTo(collector: FlowCollector<String>) {
        collector.emit(await.await())
    }
}

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.startTypeHttpFlow(): Flow<String> = flow { emit(await()) }

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitStartTypeHttp(await: Await<String>) =
    emit(await.await())
