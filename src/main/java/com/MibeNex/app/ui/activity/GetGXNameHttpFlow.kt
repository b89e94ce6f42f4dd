/*
 * Turns an Await<String> request into one String emission, into an existing collector or a new
 * cold Flow.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

class GetGXNameHttpFlow(val await: Await<String>) {
    suspend fun emitTo(collector: FlowCollector<String>) {
        collector.emit(await.await())
    }
}

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.getGXNameHttpFlow(): Flow<String> = flow { emit(await()) }

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitGetGXNameHttp(await: Await<String>) =
    emit(await.await())

/**
 * Shares its name with the Await extension, but emits into the calling collector instead of
 * building a Flow.
 */
suspend fun FlowCollector<String>.getGXNameHttpFlow(await: Await<String>) = emit(await.await())
