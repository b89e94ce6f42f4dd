package com.MibeNex.app.ui.activity

import kotlinx.coroutines.flow.FlowCollector
import rxhttp.wrapper.coroutines.Await

/**
 * Emits exactly one value; an await() failure propagates to the collector.
 */
suspend fun FlowCollector<String>.getCurrentInfo01Flow(await: Await<String>) = emit(await.await())
