/*
 * Suspends until an Await<String> request completes, then emits its String result to a
 * FlowCollector.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

class AddWorkerHttpFlow(val await: Await<String>) {
    suspend fun emitTo(collector: FlowCollector<String>) {
        // If await() throws, emit is never reached, so the collector receives nothing.
        collector.emit(await.await())
    }
}

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitAddWorkerHttp(await: Await<String>) =
    emit(await.await())

suspend fun FlowCollector<String>.addWorkerHttpFlow(await: Await<String>) = emit(await.await())
