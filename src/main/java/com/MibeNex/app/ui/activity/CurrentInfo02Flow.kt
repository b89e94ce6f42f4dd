/*
 * Turns an Await<String> into a cold Flow, or emits its awaited result into an existing collector.
 */
package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import rxhttp.wrapper.coroutines.Await

/** 返回 Flow<String> 类型的返回值 */
fun Await<String>.currentInfo02Flow(): Flow<String> = flow { emit(await()) }

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitCurrentInfo02(await: Await<String>) =
    emit(await.await())

/**
 * Shares its name with the Await extension above; inside a flow builder, the FlowCollector
 * receiver selects this overload.
 */
suspend fun FlowCollector<String>.currentInfo02Flow(await: Await<String>) = emit(await.await())
