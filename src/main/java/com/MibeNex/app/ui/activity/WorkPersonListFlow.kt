/*
 * Turns a pending string request into Flow output: each helper suspends on await() and emits the
 * one result, so a failed request throws to the collector instead of emitting.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * 等待请求结果，并将结果发送到Flow
 * 需知道此类方法只能在协程或其他挂起函数中调用
 *  @param await Await<String> 请求结果
 */
suspend fun FlowCollector<String>.workPersonListFlow(await:Await<String>) {
     emit(await.await())
}

/**
 * Keeps the request so emitTo can be called later with whichever collector needs the result.
 */
class WorkPersonListFlow(val await: Await<String>) {
    suspend fun emitTo(collector: FlowCollector<String>) {
        collector.emit(await.await())
    }
}

/**
 * 以flow形式发射，字符串类型数据
 */
suspend fun FlowCollector<String>.emitWorkPersonList(await: Await<String>) {
    emit(await.await())
}
