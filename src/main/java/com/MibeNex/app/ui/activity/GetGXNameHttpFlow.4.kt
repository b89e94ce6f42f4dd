package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * Emits exactly one value; if await() throws, nothing is emitted.
 */
suspend fun FlowCollector<String>.getGXNameHttpFlow(await: Await<String>) = emit(await.await())
