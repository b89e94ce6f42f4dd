package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * Awaits the request and emits its result.
 */
suspend inline fun FlowCollector<String>.emitGetFlowOrderInfo(await: Await<String>) =
    emit(await.await())

/**
 * Suspends until the request finishes, then emits its single result.
 */
suspend fun FlowCollector<String>.getFlowOrderInfoFlow(await: Await<String>) = emit(await.await())
