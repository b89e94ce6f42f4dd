package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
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

class WorkProcess01Flow(val await: Await<String>) {
    /**
     * Emits exactly one value; if await fails, the exception propagates and nothing is emitted.
     */
    suspend fun emitTo(collector: FlowCollector<String>) {
        collector.emit(await.await())
    }
}

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.workProcess01Flow(): Flow<String> = flow { emit(await()) }

/**
 * 以flow形式发射，字符串类型数据
 */
suspend fun FlowCollector<String>.emitWorkProcess01(await: Await<String>) {
    // Emits exactly one string per call; request errors reach the flow's collector.
    emit(await.await())
}
