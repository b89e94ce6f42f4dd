/*
 * Adapts an Await<String> to Flow, either as a cold Flow that calls await() on each collection or
 * through collector helpers that emit the awaited string.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.getCurrentInfo01Flow(): Flow<String> = flow { emit(await()) }

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitGetCurrentInfo01(await: Await<String>) =
    emit(await.await())

/**
 * Inside flow {}, the FlowCollector receiver selects this overload; unlike emitGetCurrentInfo01,
 * it is not inlined.
 */
suspend fun FlowCollector<String>.getCurrentInfo01Flow(await: Await<String>) = emit(await.await())
