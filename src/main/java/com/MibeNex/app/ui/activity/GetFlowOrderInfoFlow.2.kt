package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * Suspends until the request finishes, then emits its single result.
 */
suspend fun FlowCollector<String>.getFlowOrderInfoFlow(await: Await<String>) = emit(await.await())
